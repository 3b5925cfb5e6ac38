/*
 * Builds one list row from the "other num" item layout and fills it from an AppEntry. Besides the
 * icon, name and add button, the row has a text tag and a bottom divider line. bind writes the
 * entry's packageName into the tag view. It shows or hides the divider from the entry's
 * needsRefresh flag. PackageListAdapter.normalizeItems shortens a packageName that starts with a
 * letter to its uppercase initial, so for those entries the tag shows a single letter.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.magicmutiple.R;

public class OtherNumViewHolder {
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

    public OtherNumViewHolder(Context context, View.OnClickListener listener) {
        clickListener = listener;
        this.context = context;
        // The layout is inflated without a parent, so its root layout params are not applied.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.layout_package_item_view_other_num, null);
        initViews();
    }

    public OtherNumViewHolder initViews() {
        iconView = (ImageView) rootView.findViewById(R.id.img_app_icon);
        nameView = (TextView) rootView.findViewById(R.id.img_app_name);
        addButton = (TextView) rootView.findViewById(R.id.btn_add);
        tagView = (TextView) rootView.findViewById(R.id.tv_other_num_tag);
        bottomLine = rootView.findViewById(R.id.v_bottom_line);
        // The row's tag holds this holder so that a recycled row can be rebound in place.
        rootView.setTag(this);
        return this;
    }

    public OtherNumViewHolder bind(AppEntry appEntry) {
        // For a null entry nothing is rebound, and the row keeps its previous entry's text and
        // divider state.
        if (appEntry != null) {
            nameView.setText(appEntry.label);
            iconView.setBackground(appEntry.icon);
            tagView.setText(appEntry.packageName);
            item = appEntry;
            // INVISIBLE hides the divider but keeps its space, so rows keep the same height
            // whichever way the flag is set.
            if (item.needsRefresh) {
                bottomLine.setVisibility(View.INVISIBLE);
            } else {
                bottomLine.setVisibility(View.VISIBLE);
            }
            addButton.setOnClickListener(this.clickListener);
            // The tagged entry lets the shared listener know which row's button was pressed.
            addButton.setTag(appEntry);
        }
        return this;
    }
}
