/*
 * Holds the inflated row for one app entry in the clone list and binds an AppEntry's label and
 * icon to it. bind gives the add button both the shared click listener and a tag holding the
 * entry, so one listener can serve every row and still tell the rows apart.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.magicmutiple.R;

public class PackageCloneItemViewHolder {

    public String holderName = "ContactItemViewHolder";
    public View rootView;
    public ImageView iconView;
    public TextView nameView;
    public View.OnClickListener clickListener;
    public AppEntry item;

    private Context context;

    public TextView addButton;

    public PackageCloneItemViewHolder(Context context, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.context = context;
        // Inflated without a parent, so the row's parent-dependent root attributes are not applied
        // here.
        this.rootView = LayoutInflater.from(this.context).inflate(R.layout.layout_package_item_view_clone, null);

        bindViews();
    }

    public PackageCloneItemViewHolder bindViews() {
        iconView = (ImageView) this.rootView.findViewById(R.id.img_app_icon);
        nameView = (TextView) this.rootView.findViewById(R.id.img_app_name);
        addButton = (TextView) this.rootView.findViewById(R.id.btn_add);

        // The root carries this holder as its tag, so a recycled view leads back to its holder.
        this.rootView.setTag(this);
        return this;
    }

    public PackageCloneItemViewHolder bind(AppEntry item) {
        // A null entry is ignored and the previous binding stays.
        if (null != item) {
            nameView.setText(item.label);
            iconView.setBackground(item.icon);
            this.item = item;

            addButton.setOnClickListener(clickListener);
            addButton.setTag(item);
        }
        return this;
    }

}
