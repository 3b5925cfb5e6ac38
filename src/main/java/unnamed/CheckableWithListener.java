/*
 * Extends Checkable with a listener that receives the view and its new checked state.
 */
package unnamed;

import android.view.View;
import android.widget.Checkable;

public interface CheckableWithListener extends Checkable {
    void setOnCheckedChangedListener(OnCheckedChangedListener listener);

    interface OnCheckedChangedListener {
        void onCheckedChanged(View layout, boolean isChecked);
    }
}
