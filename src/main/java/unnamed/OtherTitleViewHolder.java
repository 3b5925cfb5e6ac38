/*
 * Builds one list row from the "other title" item layout and fills it from an AppEntry. The
 * constructor inflates the layout and caches the icon, name, add-button, text tag and bottom
 * divider views. bind copies the entry's label, icon and packageName into those views and sets the
 * divider from needsRefresh. It also points the add button at the shared click listener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.magicmutiple.R;

public class OtherTitleViewHolder {
    public String TAG = "ContactItemViewHolder";
    public View rootView;
    public ImageView iconView;
    public TextView nameView;
    public TextView addButton;
    public TextView tagView;
    public View.OnClickListener clickListener;
    public AppEntry item;
    public View bottomLine;

    private Context context;

    public OtherTitleViewHolder(Context context, View.OnClickListener listener) {
        clickListener = listener;
        this.context = context;
        // The layout is inflated with a null parent, so its root layout params are ignored.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.layout_package_item_view_other_title, null);
        initViews();
    }

    public OtherTitleViewHolder initViews() {
        iconView = (ImageView) rootView.findViewById(R.id.img_app_icon);
        nameView = (TextView) rootView.findViewById(R.id.img_app_name);
        addButton = (TextView) rootView.findViewById(R.id.btn_add);
        tagView = (TextView) rootView.findViewById(R.id.tv_other_num_tag);
        bottomLine = rootView.findViewById(R.id.v_bottom_line);
        // The holder rides on the row as its tag so the adapter can rebind a recycled row.
        rootView.setTag(this);
        return this;
    }

    public OtherTitleViewHolder bind(AppEntry appEntry) {
        // A null entry is skipped, so the row keeps the last entry bound to it.
        if (appEntry != null) {
            nameView.setText(appEntry.label);
            iconView.setBackground(appEntry.icon);
            item = appEntry;
            tagView.setText(appEntry.packageName);

            // The divider is made INVISIBLE rather than GONE, so it still takes up its space.
            if (item.needsRefresh) {
                bottomLine.setVisibility(View.INVISIBLE);
            } else {
                bottomLine.setVisibility(View.VISIBLE);
            }
            addButton.setOnClickListener(this.clickListener);
            // The same listener serves every row, and the entry in the button's tag is what
            // identifies the clicked item.
            addButton.setTag(appEntry);
        }
        return this;
    }
}
