/*
 * Holds one app row for the package list and binds an AppEntry's label, icon, divider and add
 * button to it. The add button gets the shared click listener and the entry as its tag, so the
 * listener can recover which app was tapped. The button text and the bottom divider both depend on
 * fields of the bound entry.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.magicmutiple.R;

public class PackageItemViewHolder {

    public String holderName = "ContactItemViewHolder";
    public View rootView;
    public ImageView iconView;
    public TextView nameView;
    public View.OnClickListener clickListener;
    public AppEntry item;
    public View bottomLine;

    private Context context;

    public TextView addButton;

    public PackageItemViewHolder(Context context, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.context = context;
        this.rootView = LayoutInflater.from(this.context).inflate(R.layout.layout_package_item_view, null);

        bindViews();

    }

    public PackageItemViewHolder bindViews() {
        iconView = (ImageView) this.rootView.findViewById(R.id.img_app_icon);
        nameView = (TextView) this.rootView.findViewById(R.id.img_app_name);
        addButton = (TextView) this.rootView.findViewById(R.id.btn_add);
        // bottomLine is the row's divider, shown or hidden by bind.
        bottomLine = this.rootView.findViewById(R.id.v_bottom_line);

        // The holder is stored as the root's tag so a recycled view leads back to it.
        this.rootView.setTag(this);
        return this;
    }

    public PackageItemViewHolder bind(AppEntry item) {
        if (null != item) {
            nameView.setText(item.label);
            iconView.setBackground(item.icon);

            this.item = item;

            // INVISIBLE hides the divider but keeps its space, so the row keeps the same height
            // whether or not needsRefresh is set.
            if (item.needsRefresh){
                bottomLine.setVisibility(View.INVISIBLE);
            }else{
                bottomLine.setVisibility(View.VISIBLE);
            }

            addButton.setOnClickListener(clickListener);
            addButton.setTag(item);

            // States 1 and 2 get the multiple-account card text, and every other state gets the
            // common add text.
            if (this.item.state == 1 || this.item.state ==2) {
                addButton.setText(R.string.add_detail_multiple_account_card_button);
            } else {
                addButton.setText(R.string.common_add);
            }
        }
        return this;
    }

}
