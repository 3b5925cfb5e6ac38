/*
 * Holds one app row for the bottom package list and binds an AppEntry to it. The add button gets
 * the shared click listener and the entry as its tag. Its text depends on the entry's state:
 * states 1 and 2 get one label and every other state gets the common add label.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.magicmutiple.R;

public class PackageItemBottomViewHolder {

    public String holderName = "ContactItemViewHolder";
    public View rootView;
    public ImageView iconView;
    public TextView nameView;
    public View.OnClickListener clickListener;
    public AppEntry item;

    private Context context;

    public TextView addButton;

    public PackageItemBottomViewHolder(Context context, View.OnClickListener clickListener) {

        this.clickListener = clickListener;
        this.context = context;

        // The null parent means parent-dependent root attributes of the layout are dropped.
        this.rootView = LayoutInflater.from(this.context).inflate(R.layout.layout_package_item_view_bottom, null);

        bindViews();
    }

    public PackageItemBottomViewHolder bindViews() {
        iconView = (ImageView) this.rootView.findViewById(R.id.img_app_icon);
        nameView = (TextView) this.rootView.findViewById(R.id.img_app_name);
        addButton = (TextView) this.rootView.findViewById(R.id.btn_add);

        // Setting this holder as the root's tag lets an adapter fetch it from a reused view.
        this.rootView.setTag(this);
        return this;
    }

    public PackageItemBottomViewHolder bind(AppEntry item) {
        if (null != item) {
            // Any exception while binding is printed and swallowed, so a row may end up partly
            // bound, but the caller still gets the holder back.
            try {
                nameView.setText(item.label);

                iconView.setBackground(item.icon);
                this.item = item;

                addButton.setOnClickListener(clickListener);
                addButton.setTag(item);

                // States 1 and 2 show the multiple-account card text; every other state shows the
                // common add text.
                if (this.item.state == 1 || this.item.state ==2) {
                    addButton.setText(R.string.add_detail_multiple_account_card_button);
                } else {
                    addButton.setText(R.string.common_add);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

}
