package com.qihoo360.newssdk.export;

import android.content.Context;
import android.os.Bundle;

/**
 * Implemented by the host: shares an article to the given target.
 */
public interface ShareInterface {
    void doShareToTimeline(Context ctx, String first, String second, String third);

    void doShareToWechat(Context ctx, String first, String second, String third, String fourth);

    void doShareToQQ(Context ctx, String first, String second, String third, String fourth);

    void doShareToQZone(Context ctx, String first, String second, String third, String fourth);

    void doShareToWeibo(Context ctx, String first, String second);

    void doShareToWhatsapp(Context ctx, String first, String second);

    void doShare(Context ctx, Bundle shareBundle);
}
