package unnamed;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;

/**
 * A StateListDrawable whose states each draw their drawable through their own color filter
 * (e.g. a darker tint while pressed).
 */
public class FilterStateListDrawable extends StateListDrawable {

    private final SparseArray<ColorFilter> mFilters = new SparseArray<ColorFilter>();
    private int mCount;

    public void addStateWithFilter(int[] stateSet, Drawable drawable, ColorFilter filter) {
        addState(stateSet, drawable);
        mFilters.put(mCount++, filter);
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean changed = super.onStateChange(stateSet);
        Drawable current = getCurrent();
        if (current != null) {
            int index = -1;
            for (int i = 0; i < mCount; i++) {
                if (getStateDrawable(i) == current) {
                    index = i;
                    break;
                }
            }
            current.setColorFilter(index >= 0 ? mFilters.get(index) : null);
        }
        return changed;
    }
}
