/*
 * Builds one list row from the "hot" item layout and fills it from an AppEntry. Construction
 * inflates the layout, finds the icon, name and add-button views, and tags the row with this
 * holder. bind writes the entry's label and icon into the row and makes the shared listener handle
 * the add button.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.magicmutiple.R;

public class HotPackageViewHolder {
    public String TAG = "ContactItemViewHolder";
    public View rootView;
    public ImageView iconView;
    public TextView nameView;
    public TextView addButton;
    public View.OnClickListener clickListener;
    public AppEntry item;

    private Context context;

    public HotPackageViewHolder(Context context, View.OnClickListener listener) {
        clickListener = listener;
        this.context = context;
        // The layout has no parent at inflate time, so its root layout params are dropped.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.layout_package_item_view_hot, null);
        initViews();
    }

    public HotPackageViewHolder initViews() {
        iconView = (ImageView) rootView.findViewById(R.id.img_app_icon);
        nameView = (TextView) rootView.findViewById(R.id.img_app_name);
        addButton = (TextView) rootView.findViewById(R.id.btn_add);
        // Tagging the row with its holder lets a recycled row be rebound without looking up its
        // views again.
        rootView.setTag(this);

        return this;
    }

    public HotPackageViewHolder bind(AppEntry appEntry) {
        // Nothing changes on a null entry, so the row keeps its previous contents.
        if (appEntry != null) {
            nameView.setText(appEntry.label);
            iconView.setBackground(appEntry.icon);
            item = appEntry;
            addButton.setOnClickListener(this.clickListener);
            // The listener is shared by every row, so the entry put in the tag is how a click is
            // traced back to its item.
            addButton.setTag(appEntry);
        }
        return this;
    }
}
