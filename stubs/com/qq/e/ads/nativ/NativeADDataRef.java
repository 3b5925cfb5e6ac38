// Stand-in for the GDT ad SDK (com.qq.e.ads.nativ.NativeADDataRef): one native ad. This
// stand-in never serves one.
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    int getAPPStatus();

    void onExposured(View view);

    void onClicked(View view);
}
