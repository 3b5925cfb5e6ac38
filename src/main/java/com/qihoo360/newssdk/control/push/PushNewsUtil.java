/*
 * Shows a pushed news item as a centered PushNewsPopupWindow over the given root view and reports
 * the user's choice as a broadcast. The JSON payload supplies the "title" and "body" texts. Each
 * button sends its own action, carrying the task id under KEY_NEWS_ID and limited to receivers
 * holding the package-scoped NEWS_SDK_BROADCAST permission.
 */
package com.qihoo360.newssdk.control.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.qihoo360.newssdk.NewsSDK;

import org.json.JSONObject;

public class PushNewsUtil {
    /**
     * Returns true once the popup is shown. Any exception, such as null or malformed JSON or a
     * root that cannot host a popup, returns false and shows nothing. Missing keys give empty
     * texts, since optString returns "".
     */
    public static boolean showNews(Context context, View root, final long taskId, String data) {
        try {
            JSONObject jo = new JSONObject(data);
            
            PushNewsPopupWindow w = new PushNewsPopupWindow(context, jo.optString("title"), jo.optString("body"), new PushNewsPopupWindow.AlertListener() {
                @Override
                public void onClickOk() {
                    Intent i = new Intent("ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW_OK");
                    Bundle bundle = new Bundle();
                    bundle.putLong("KEY_NEWS_ID", taskId);
                    i.putExtras(bundle);

                    // If the SDK has no context, the click still dismisses the popup but sends no
                    // broadcast.
                    Context ctx = NewsSDK.getContext();
                    if (ctx != null) {
                        ctx.sendBroadcast(i, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
                    }
                }

                @Override
                public void onClickCancel() {
                    Intent i = new Intent("ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW_CANCEL");
                    Bundle bundle = new Bundle();
                    bundle.putLong("KEY_NEWS_ID", taskId);
                    i.putExtras(bundle);

                    Context ctx = NewsSDK.getContext();
                    if (ctx != null) {
                        ctx.sendBroadcast(i, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
                    }
                }
            });
            // Centered over the root view's window with no offset; the popup itself fills that
            // window.
            w.showAtLocation(root, Gravity.CENTER, 0, 0);
            
            return true;
        } catch (Exception e) {
        }
        
        return false;
    }

}
