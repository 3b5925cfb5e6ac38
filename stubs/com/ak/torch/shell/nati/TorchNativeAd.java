// Stand-in for the Torch ad SDK (com.ak.torch.shell.nati.TorchNativeAd): one native ad
// as the core hands it over. Without a core none is ever made.
package com.ak.torch.shell.nati;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.ak.torch.common.base.ActionCallBack;

import org.json.JSONObject;

public class TorchNativeAd {
    private final String key;
    private final JSONObject content;

    public TorchNativeAd(String key, JSONObject content) {
        this.key = key;
        this.content = content;
    }

    public String getKey() {
        return key;
    }

    public JSONObject getContent() {
        return content;
    }

    public void onAdShowed(View view) {
    }

    /** 1 once the advertised app is installed; the core tracks it, so never here. */
    public int getAPPStatus() {
        return 0;
    }

    public void onAdClick(Activity activity, View clickView, int actionType, ActionCallBack callBack, Point down, Point up) {
    }

    public void onAdClick(Activity activity, View clickView, Point down, Point up) {
    }
}
