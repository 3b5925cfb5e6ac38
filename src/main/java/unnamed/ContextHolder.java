/*
 * Abstract base that fixes a context and a name at construction and leaves a state code and a
 * two-slot dimensions array for subclasses to change.
 */
package unnamed;

import android.content.Context;

public abstract class ContextHolder {
    protected int state = 0;
    protected final int[] dimensions = new int[2];
    private final Context context;
    private final String name;

    public ContextHolder(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Context getContext() {
        return context;
    }
}
