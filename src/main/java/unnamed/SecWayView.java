/*
 * Inflates one clickable option row with an icon, title and subtitle, and exposes its root view
 * for the caller to add to a parent. bind fills the row and installs the click callback. It can be
 * called again to rebind the row.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class SecWayView {

    private View view;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView iconView;

    public SecWayView(Context context, ViewGroup parent) {
        inflateView(context, parent);
    }

    private void inflateView(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false, so the parent only supplies layout params and the caller must add
        // getView() itself.
        view = inflater.inflate(R.layout.sec_way_view, parent, false);
        iconView = (ImageView) view.findViewById(R.id.qihoo_accounts_sec_way_label);
        titleView = (TextView) view.findViewById(R.id.qihoo_accounts_sec_way_title);
        subtitleView = (TextView) view.findViewById(R.id.qihoo_accounts_sec_way_subtitle);
    }


    public void bind(@DrawableRes final int iconResId, String title, String subtitle,
                     final ClickCallback callback) {

        view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.call();
                        }
                    }
                }
        );

        // -1 means no icon and leaves whatever background the icon view already has. Other ids are
        // resolved through the theme before use.
        if (iconResId != -1) {
            int resId = ViewThemer.getDrawableResId(view.getContext(), iconResId);
            iconView.setBackgroundResource(resId);
        }

        titleView.setText(title);
        subtitleView.setText(subtitle);
    }


    public View getView() {
        return view;
    }
}
