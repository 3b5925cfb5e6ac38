/*
 * A PackageListAdapter that also keeps its own public reference to the entry list it was built
 * with.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public class AppAdListAdapter extends PackageListAdapter {
    public List<AppEntry> items;

    public AppAdListAdapter(Context context, int resource, List<AppEntry> objects, AddAppFragment fragment) {
        super(context, resource, objects, fragment);
        this.items = objects;
    }

}
