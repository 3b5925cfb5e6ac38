/*
 * Compound view that inflates an ad row with icon, title, description and download button; the
 * button forwards its click to the icon, so the icon's click handling does the work. markViewTags
 * puts fixed string tags on the row and its child views. setDismissListener replaces the button's
 * handler with one that forwards the click only when the network is available and shows a toast
 * otherwise. In both cases it then calls the dismiss listener.
 */
package com.qihoo.magic.clean;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qihoo.magicmutiple.R;

import unnamed.PermissionUtils;

public class CleanDialogAdItem extends LinearLayout {
    Button downloadButton;
    ImageView icon;

    View.OnClickListener dismissListener;

    public CleanDialogAdItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.clean_dialog_ad_item, this);
        icon = (ImageView) findViewById(R.id.ad_icon);
        downloadButton = (Button) findViewById(R.id.ad_download_btn);
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick runs whatever listener the icon has; this is the button's whole
                // behaviour until setDismissListener replaces it.
                icon.performClick();
            }
        });
    }

    public void markViewTags() {
        View v = this;
        v.setTag("ad_exp");
        v.findViewById(R.id.ad_icon).setTag("ad_icon");
        v.findViewById(R.id.ad_title).setTag("ad_title");
        v.findViewById(R.id.ad_desc).setTag("ad_dec");
    }

    public void setDismissListener(View.OnClickListener listener) {
        dismissListener = listener;
        // Overwrites the listener installed in initViews rather than adding a second one.
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionUtils.isNetworkAvailable(getContext())) {
                    icon.performClick();
                } else {
                    Toast.makeText(getContext(),
                        R.string.clean_dialog_connect_network_failed,
                        Toast.LENGTH_SHORT).show();
                }

                // Runs after both branches, so the dismiss listener is called even when there is
                // no network and only the toast appears.
                dismissListener.onClick(v);
            }
        });
    }
}
