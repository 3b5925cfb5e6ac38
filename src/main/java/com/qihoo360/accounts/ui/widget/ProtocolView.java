/*
 * Turns the HTML text of the agreement label into clickable links and reports whether the user
 * accepted. The label's own text is parsed with a LinkTagHandler that colours links and calls
 * onClick with each link's index. Each click opens a web view page through the hosting page. The
 * agreement counts as accepted unless the box is a real CheckBox left unchecked.
 */
package com.qihoo360.accounts.ui.widget;

import unnamed.ResourceIds2;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import unnamed.BasePage;
import unnamed.LinkTagHandler;
import unnamed.ResourceIds2.ColorIds;
import unnamed.ResourceIds2.StringIds;
import unnamed.ResourceIds2.ViewIds;
import unnamed.ViewThemer;
import unnamed.WebViewArgs;

/**
 * 协议和服务条款的View
 */
public class ProtocolView implements LinkTagHandler.OnLinkClickListener {

    private View mRootView;

    private TextView mProtocolCheckbox;

    private TextView mProtocolInfo;

    private BasePage mContext;

    public ProtocolView(BasePage fragment, View mAppView) {
        mContext = fragment;
        mRootView = mAppView;
        mProtocolCheckbox = (TextView) mRootView.findViewById(ViewIds.protocol_checkbox);
        mProtocolInfo = (TextView) mRootView.findViewById(ViewIds.protocol_content);

        LinkTagHandler listener = new LinkTagHandler();
        listener.setOnLinkClickListener(this);
        int linkColor = ViewThemer.getColorRes(mContext.getAppViewActivity(), ColorIds.qihoo_accounts_protocol_color);
        listener.setLinkColor(linkColor);
        CharSequence htmlText = mProtocolInfo.getText();
        // Html.fromHtml passes tags it does not recognise to the tag handler, and that is how the
        // links are built and numbered.
        CharSequence sequence = Html.fromHtml(htmlText.toString(), null, listener);
        mProtocolInfo.setText(sequence);
        mProtocolInfo.setMovementMethod(new LinkMovementMethod());
        // LinkMovementMethod makes the link spans respond to taps; a highlight colour of 0 keeps
        // the tapped link from being shaded.
        mProtocolInfo.setHighlightColor(0);
    }

    public boolean isProtocolChecked() {
        if (mProtocolCheckbox instanceof CheckBox) {
            return ((CheckBox) mProtocolCheckbox).isChecked();
        }
        // When the view is a plain TextView and not a CheckBox, agreement is assumed.
        return true;
    }

    @Override
    public void onClick(View v, int index) {
        // Index 0 opens the service agreement and any other index opens the privacy page. Both use
        // the same page key, with a title taken from resources.
        if (index == 0) {
            String agreeProtocolUrl = "https://accounts.example/reg/protocol";

            String wv_title = ViewThemer.getResourceString(mContext.getAppViewActivity(), StringIds.qihoo_accounts_webview_lisence);
            Bundle params = WebViewArgs.createArgs(wv_title, agreeProtocolUrl);
            mContext.showView("qihoo_account_web_view", params);
        } else {
            String agreeProtocolUrl = "https://accounts.example/reg/privacy";

            String wv_title = ViewThemer.getResourceString(mContext.getAppViewActivity(), StringIds.qihoo_accounts_webview_privacy);
            Bundle params = WebViewArgs.createArgs(wv_title, agreeProtocolUrl);
            mContext.showView("qihoo_account_web_view", params);
        }

    }
}
