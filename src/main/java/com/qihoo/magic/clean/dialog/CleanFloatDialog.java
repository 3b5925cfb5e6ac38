/*
 * Floating result panel for a clean action: a fixed result strip with a close button, plus one
 * lower section chosen by an integer type. A host creates it from XML, sets the close listener,
 * the optional handler and the clean count, then calls setDialogType. That call shows the ad,
 * white-list guide or deep-clean section, hides the rest and resizes the whole view. The close,
 * deep-clean and white-list buttons all call the shared closeListener first, while the download
 * button hides this view and hands the listener to another dialog. When a handler is set, ad load
 * outcomes are forwarded to it as messages.
 */
package com.qihoo.magic.clean.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralerio.helper.Log;
import com.qihoo.magic.clean.CleanDialogAdItem;
import com.qihoo.magic.clean.CleanDialogWhiteListGuideItem;
import com.qihoo.magicmutiple.R;

import unnamed.AdCallback;
import unnamed.AdStrategy;
import unnamed.DrawableConverter;
import unnamed.NativeAdLoader2;
import unnamed.StatReporter;

public class CleanFloatDialog extends LinearLayout {

    private static final String logTag = CleanFloatDialog.class.getSimpleName();
    /**
     * Shared by every click path and read at click time, except in showAdLayout, which hands the
     * current value to the ad item, so set it before setDialogType(0).
     */
    View.OnClickListener closeListener;

    ViewGroup resultLayout;
    ViewGroup adLayout;
    ViewGroup whiteListLayout;
    ViewGroup deepCleanLayout;
    ImageView closeButton;
    ImageView rocketImage;
    int dialogType;
    TextView resultText;

    /**
     * Optional receiver of ad load results; when it is null, results are only logged.
     */
    private Handler msgHandler;

    public CleanFloatDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.clean_float_dialog, this);
        resultLayout = (ViewGroup) findViewById(R.id.clean_result_layout);
        // Fixes the result strip at 125dp, the same height showCompactResult gives the whole view,
        // so compact mode shows nothing but this strip.
        resultLayout.getLayoutParams().height = DrawableConverter.dip2px(getContext(), 125);
        closeButton = (ImageView) resultLayout.findViewById(R.id.clean_dialog_close_btn);
        resultText = (TextView) resultLayout.findViewById(R.id.clean_result);
        rocketImage = (ImageView) resultLayout.findViewById(R.id.clean_dialog_rocket);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so setCloseListener may come after initViews but
                // must come before the first click.
                closeListener.onClick(v);
            }
        });

        adLayout = (ViewGroup) findViewById(R.id.clean_ad_layout);

        whiteListLayout = (ViewGroup) findViewById(R.id.clean_wl_guide_layout);
        deepCleanLayout = (ViewGroup) findViewById(R.id.deep_clean_layout);


    }

    public void setCleanResult(int cleanCount) {
        // The count is the format argument of the clean_result_hint string resource; for example,
        // 3 fills the resource's placeholder with 3.
        String text = getResources().getString(R.string.clean_result_hint, cleanCount);
        resultText.setText(text);
    }

    /**
     * 根据类型切换浮窗布局
     */
    public void setDialogType(int dialogType) {
        Log.d(logTag, "dialog type: " + dialogType);
        this.dialogType = dialogType;
        // Types 0, 1, 3, 4 and 5 each pick a layout; 2 and any other value fall to default and
        // leave the current layout untouched. Every case calls setHeight, so the view must already
        // have layout params from its parent.
        switch (dialogType) {
            case 0:
                showAdLayout();
                break;
            case 1:
                showWhiteListGuide();
                break;
            case 3:
                showDeepCleanLayout();
                break;
            case 4:
                showCompactResult();
                break;
            case 5:
                showDownloadLayout();
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏了广告
     */
    private void showCompactResult() {
        adLayout.setVisibility(GONE);
        whiteListLayout.setVisibility(GONE);
        deepCleanLayout.setVisibility(GONE);
        // Unlike the other modes, this one also hides the close button.
        closeButton.setVisibility(GONE);
        setHeight(DrawableConverter.dip2px(getContext(), 125));
    }

    /**
     * 显示广告
     */
    private void showAdLayout() {
        adLayout.setVisibility(VISIBLE);
        whiteListLayout.setVisibility(GONE);
        deepCleanLayout.setVisibility(GONE);
        CleanDialogAdItem adItem = (CleanDialogAdItem) adLayout.findViewById(R.id.clean_dialog_ad_1);
        // Passes the listener's current value, so a later setCloseListener does not reach the ad
        // item.
        adItem.setDismissListener(closeListener);
        loadAd(adItem);
        // Whole view is 225dp, with a 98dp ad area under the 125dp result strip.
        setHeight(DrawableConverter.dip2px(getContext(), 225));
        adLayout.getLayoutParams().height = DrawableConverter.dip2px(getContext(), 98);
    }

    /**
     * 显示深度清理
     */
    private void showDeepCleanLayout() {
        adLayout.setVisibility(GONE);
        whiteListLayout.setVisibility(GONE);
        deepCleanLayout.setVisibility(VISIBLE);

        deepCleanLayout.getLayoutParams().height = DrawableConverter.dip2px(getContext(), 65);
        // Switches the result strip to a white background with a purple rocket, a black close icon
        // and darker text, the same styling showDownloadLayout applies.
        resultLayout.setBackgroundColor(getResources().getColor(com.qihoo360.newssdk.R.color.common_bg_white));
        rocketImage.setImageResource(R.drawable.clean_dialog_rocket_purple);
        closeButton.setImageResource(R.drawable.clean_dialog_close_black);
        resultText.setTextColor(getResources().getColor(R.color.common_font_color_2));
        setHeight(DrawableConverter.dip2px(getContext(), 192));

        // Order on click: close the panel through closeListener, open the cleaner through
        // AdStrategy, then report the stat event.
        deepCleanLayout.findViewById(R.id.btn_deep_clean).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeListener.onClick(v);
                AdStrategy.openMobileSafe(getContext());
                StatReporter.reportEventForPackage("show_clean_diaolog_deep_clean_click");
            }
        });

    }

    /**
     * 显示白名单引导
     */
    private void showWhiteListGuide() {
        adLayout.setVisibility(GONE);
        deepCleanLayout.setVisibility(GONE);
        whiteListLayout.setVisibility(VISIBLE);

        CleanDialogWhiteListGuideItem guideItem = (CleanDialogWhiteListGuideItem) whiteListLayout.findViewById(R.id.white_list_guide_item);
        guideItem.setGuideBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeListener.onClick(v);
                AdStrategy.openWhiteList(getContext());
                StatReporter.reportEventForPackage("click_clean_dialog_white_list");
            }
        });

        // 255dp total, leaving 130dp for the guide below the 125dp result strip.
        setHeight(DrawableConverter.dip2px(getContext(), 255));
        whiteListLayout.getLayoutParams().height = DrawableConverter.dip2px(getContext(), 130);
    }

    /**
     * 显示下载
     */
    private void showDownloadLayout() {
        adLayout.setVisibility(GONE);
        whiteListLayout.setVisibility(GONE);
        // Reuses the deep-clean section and its styling; only the button action differs.
        deepCleanLayout.setVisibility(VISIBLE);


        deepCleanLayout.getLayoutParams().height = DrawableConverter.dip2px(getContext(), 65);
        resultLayout.setBackgroundColor(getResources().getColor(com.qihoo360.newssdk.R.color.common_bg_white));
        rocketImage.setImageResource(R.drawable.clean_dialog_rocket_purple);
        closeButton.setImageResource(R.drawable.clean_dialog_close_black);
        resultText.setTextColor(getResources().getColor(R.color.common_font_color_2));
        setHeight(DrawableConverter.dip2px(getContext(), 192));


        deepCleanLayout.findViewById(R.id.btn_deep_clean).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides this panel instead of calling closeListener, and passes closeListener as
                // both listener arguments of the new dialog.
                CleanFloatDialog.this.setVisibility(GONE);
                // The cast needs the view to have been created with an Activity context; any other
                // context throws ClassCastException on click.
                AdStrategy.showCleanDialog(
                        (Activity) getContext(),
                        closeListener,
                        closeListener
                );
                StatReporter.reportEventForPackage("show_clean_dialog_download_ms_click");
            }
        });
    }

    private void setHeight(int height) {
        // Writes into the existing layout params; getLayoutParams() is null until the view has a
        // parent, so this is valid only after the view is attached.
        this.getLayoutParams().height = height;
    }

    public void setCloseListener(OnClickListener listener) {
        closeListener = listener;
    }

    public void setMsgHandler(Handler handler) {
        this.msgHandler = handler;
    }

    public void loadAd(CleanDialogAdItem adItem) {
        // Marks the item's views before handing it to the loader, which fills the item and reports
        // back through the callback.
        adItem.markViewTags();
        NativeAdLoader2.showIconAd(getContext(), adItem, new AdCallback() {
            @Override
            public void onAdResult(boolean success) {
                Log.d(logTag, "ad load result " + success);
                if (msgHandler != null) {
                    // 258: 广告加载成功, 259: 广告加载失败
                    if (success) {
                        msgHandler.sendEmptyMessage(258);
                    } else {
                        msgHandler.sendEmptyMessage(259);
                    }
                }
            }

            @Override
            public void onAdClosed() {
                // A closed ad is reported with the same 259 message as a failed load.
                Log.d(logTag, "ad load failed");
                if (msgHandler != null) {
                    msgHandler.sendEmptyMessage(259);
                }
            }
        });
    }
}
