/*
 * A full-screen popup with a translucent backdrop and a bottom-aligned sheet offering copy-link,
 * open-in-browser and cancel for one URL. create inflates the sheet and configures the window;
 * show places it at the bottom of the anchor's root view and plays an enter animation on mRoot.
 * Button presses, backdrop taps and the Back key all lead to dismiss, which plays an exit
 * animation and only then removes the window through superDismiss after a 10 ms delay. mDismissing
 * turns repeated dismiss calls into no-ops.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;

public class SettingPopupWindow extends PopupWindow {

    private final Context mContext;

    private final View mAnchor;

    /**
     * The sheet root found in initClick; it runs both the enter and exit animations.
     */
    private View mRoot;

    private ImageView mBtnBrowser;

    private ImageView mBtnLink;

    private Button mBtnCancel;

    private BtnClickListener mListener = new BtnClickListener();

    private final String mUrl;

    /**
     * Set on the first dismiss and never cleared, so each instance runs the exit sequence at most
     * once.
     */
    private boolean mDismissing;

    private static final boolean DEBUG = NewsSDK.isDebug();

    private static final String TAG = SettingPopupWindow.class.getSimpleName();

    /**
     * Bound to the looper of the thread that builds the window; the delayed superDismiss runs on
     * that thread.
     */
    private Handler mHanlder = new Handler();

    /**
     * Wraps the sheet so the Back key goes through the animated dismiss instead of closing the
     * window directly.
     */
    class PopupViewContainer extends FrameLayout {

        public PopupViewContainer(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                KeyEvent.DispatcherState state = getKeyDispatcherState();
                if (state == null) {
                    return super.dispatchKeyEvent(event);
                }
                // Only the first key-down, not auto-repeats, starts tracking, and it is consumed
                // so the up event can be matched to it.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    state = getKeyDispatcherState();
                    if (state != null) {
                        state.startTracking(event, this);
                    }
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    state = getKeyDispatcherState();
                    // Key-up dismisses only when it ends a tracked press that was not cancelled;
                    // otherwise it gets default handling.
                    if (state != null && state.isTracking(event) && !event.isCanceled()) {
                        dismiss();
                        return true;
                    }
                }
                return super.dispatchKeyEvent(event);
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
    }

    private SettingPopupWindow(View contentView, Context context, View anchor, String Url) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.mContext = context;
        this.mAnchor = anchor;
        this.mUrl = Url;

        PopupViewContainer parent = new PopupViewContainer(context);
        // Translucent backdrop behind the sheet; tapping it dismisses the popup.
        parent.setBackgroundColor(Color.parseColor("#4d000000"));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Keeps the sheet at its wrapped height, pinned to the bottom of the full-screen window.
        params.gravity = Gravity.BOTTOM;
        parent.addView(contentView, params);


        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(parent);
        // Must follow setContentView, because initClick looks up the buttons through
        // getContentView.
        initClick();
    }

    public static SettingPopupWindow create(Context context, View anchor, String Url) {
        // Inflated without a parent; the constructor supplies the FrameLayout params when adding
        // it.
        final View contentView = LayoutInflater.from(context).inflate(R.layout.newssdk_setting_dialog_popupwindow, null);

        SettingPopupWindow sdialog = new SettingPopupWindow(contentView, context, anchor, Url);

        sdialog.setTouchable(true);
        // Outside touches are enabled together with a background drawable so touches outside the
        // content can close the window.
        sdialog.setOutsideTouchable(true);
        sdialog.setBackgroundDrawable(new ColorDrawable(0x4d000000));

        return sdialog;
    }

    class BtnClickListener implements View.OnClickListener {
        private BtnClickListener() {
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.newssdk_settingdialog_button_link1) {
                try {
                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Puts the URL on the clipboard as plain text with no label; any failure is
                    // ignored and no toast is shown.
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, mUrl));
                    Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
                } catch (Throwable th) {
                }
            } else if (view.getId() == R.id.newssdk_settingdialog_button_browser1) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(mUrl);
                    intent.setData(content_url);
                    // NEW_TASK lets the view intent start even when mContext is not an activity;
                    // any failure, such as no app handling the URL, is ignored.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } catch (Throwable th) {
                }
            } else if (view.getId() == R.id.newssdk_settingdialog_button_cancelshare1) {// 取消分享
            }
            // Every button, including cancel, ends by closing the popup.
            dismiss();
        }
    }

    private void initClick() {
        mRoot = getContentView().findViewById(R.id.newssdk_settingdialog_popup_root1);
        mBtnLink = (ImageView) getContentView().findViewById(R.id.newssdk_settingdialog_button_link1);
        mBtnBrowser = (ImageView) getContentView().findViewById(R.id.newssdk_settingdialog_button_browser1);
        mBtnCancel = (Button) getContentView().findViewById(R.id.newssdk_settingdialog_button_cancelshare1);

        // Each button is optional, so a layout without one of these ids still works.
        if (mBtnLink != null) {
            mBtnLink.setOnClickListener(mListener);
        }
        if (mBtnBrowser != null) {
            mBtnBrowser.setOnClickListener(mListener);
        }
        if (mBtnCancel != null) {
            mBtnCancel.setOnClickListener(mListener);
        }
    }


    public void show() {
        // The anchor's root view supplies the window token; the sheet sits at the bottom with no
        // offset.
        showAtLocation(mAnchor.getRootView(), Gravity.BOTTOM, 0, 0);

        Animation a = AnimationUtils.loadAnimation(mContext, R.anim.newssdk_share_dialog_in);
        mRoot.startAnimation(a);
    }

    public void superDismiss() {
        // Closes the window at once, without the exit animation and without setting mDismissing.
        super.dismiss();
    }

    @Override
    public void dismiss() {

        if (isDismissing()) {
            return;
        }

        mDismissing = true;

        // The window stays open until the exit animation ends, and only then is the real dismissal
        // posted.
        Animation a = AnimationUtils.loadAnimation(mContext, R.anim.newssdk_share_dialog_out);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        superDismiss();
                    }
                };
                mHanlder.postDelayed(r, 10);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mRoot.startAnimation(a);
    }

    public boolean isDismissing() {
        return mDismissing;
    }
}
