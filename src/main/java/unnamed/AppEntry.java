/*
 * Holds one app's package name, label, icon, package info and flags, plus an integer state and a
 * needsRefresh flag. updateState sets this entry's state from an action code and, usually, from
 * the state of another entry in a shared list. In the same call it can change that other entry's
 * state or mark it for refresh, comparing the two by package name.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import java.util.List;

public class AppEntry implements PackageNameHolder {
    public String packageName, label;
    public Drawable icon;
    public PackageInfo packageInfo;
    /**
     * state starts at -1, a value updateState never assigns, so -1 shows the entry has not yet
     * passed through updateState.
     */
    public int state=-1, flags=0;
    public boolean needsRefresh = false;

    public AppEntry(String pkg, PackageInfo pinfo, String label, Drawable icon, int flags) {
        this.packageName = pkg; this.label=label; this.flags=flags; this.icon=icon;
        packageInfo=pinfo;
    }

    @Override
    public String getPackageName(){
        return packageName;
    }

    /**
     * Only action codes 0, 1 and 2 change anything; a null list, an empty list with an index, or a
     * neighbour state not handled below leave this entry unchanged. Exceptions such as an index
     * past the list end are caught and printed.
     */
    public void updateState(List<AppEntry> l, int ac, int index){
        try {
            if (l == null) {
                return;
            }
            // Without a neighbour (index -1) the state comes from ac alone: 0 gives 0, 1 gives 4,
            // 2 gives 8.
            if ((index == -1)) {
                if (ac == 0) {
                    state = 0;
                } else if (ac == 1) {
                    state = 4;
                } else if (ac == 2) {
                    state = 8;
                }
                return;
            }
            if (l.size() <= 0) {
                return;
            }

            AppEntry ti;
            ti = l.get(index);

            if (ac == 0) {
                state = 1;
            } else if (ac == 1) {
                // From a neighbour at 0 or 1 this entry becomes 4 and the neighbour moves to 3 or
                // 2. A neighbour already at 4 or 5 is left alone and this entry becomes 5.
                if (ti.state == 0) {
                    state = 4;
                    ti.state = 3;
                } else if (ti.state == 1) {
                    state = 4;
                    ti.state = 2;
                } else if (ti.state == 4) {
                    state = 5;
                } else if (ti.state == 5) {
                    state = 5;
                }
            } else if (ac == 2) {
                if (l.size() == 0) {
                    state = 8;
                    return;
                }
                // This entry ends at 8 and the neighbour moves 0 to 3, 1 to 2, 4 to 7 and 5 to 6.
                if (ti.state == 0) {
                    ti.state = 3;
                    state = 8;
                } else if (ti.state == 1) {
                    ti.state = 2;
                    state = 8;
                } else if (ti.state == 4) {
                    ti.state = 7;
                    state = 8;
                } else if (ti.state == 5) {
                    ti.state = 6;
                    state = 8;
                } else if (ti.state == 8) {
                    if (ti.packageName.equals(packageName)) {
                        state = 10;
                    } else {
                        state = 9;
                        ti.needsRefresh = true;
                    }
                } else if (ti.state == 9) {
                    if (ti.packageName.equals(packageName)) {
                        state = 10;
                    } else {
                        state = 9;
                        ti.needsRefresh = true;
                    }
                } else if (ti.state == 10) {
                    if (ti.packageName.equals(packageName)) {
                        state = 10;
                    } else {
                        state = 9;
                        ti.needsRefresh = true;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
