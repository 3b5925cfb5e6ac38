package unnamed;

import android.content.Context;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Holds the add-app list: it stays disabled until the app scan has filled the adapter.
 */
public class ListHelper {

    public final ListView listView;
    private final Context context;

    public ListHelper(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
        listView.setEnabled(false);
    }

    public void setEnabled(boolean enabled) {
        listView.setEnabled(enabled);
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }
}
