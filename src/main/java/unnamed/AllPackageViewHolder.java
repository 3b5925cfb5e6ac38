/*
 * Builds one list row from the "hot all" item layout and fills it from an AppEntry. The
 * constructor inflates the layout and caches the icon, name and add-button views. bind then copies
 * the entry's label and icon into them and wires the add button to the shared click listener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.magicmutiple.R;

public class AllPackageViewHolder {
    public String TAG = "ContactItemViewHolder";
    public View rootView;
    public ImageView iconView;
    public TextView nameView;
    public TextView addButton;
    public View.OnClickListener clickListener;
    public AppEntry item;

    private Context context;

    public AllPackageViewHolder(Context context, View.OnClickListener listener) {
        clickListener = listener;
        this.context = context;
        // The layout is inflated with no parent, so its root layout params are not applied until
        // the list attaches the row.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.layout_package_item_view_hot_all, null);
        initViews();
    }

    public AllPackageViewHolder initViews() {
        iconView = (ImageView) rootView.findViewById(R.id.img_app_icon);
        nameView = (TextView) rootView.findViewById(R.id.img_app_name);
        addButton = (TextView) rootView.findViewById(R.id.btn_add);
        // The holder is kept as the row's tag so that a recycled row can give it back to the
        // adapter for rebinding.
        rootView.setTag(this);
        return this;
    }

    public AllPackageViewHolder bind(AppEntry appEntry) {
        // A null entry leaves the row showing whatever it was last bound to.
        if (appEntry != null) {
            nameView.setText(appEntry.label);
            iconView.setBackground(appEntry.icon);
            item = appEntry;
            addButton.setOnClickListener(this.clickListener);
            // The button's tag carries the bound entry, so the one listener shared by all rows can
            // tell which entry was clicked.
            addButton.setTag(appEntry);
        }
        return this;
    }

}
