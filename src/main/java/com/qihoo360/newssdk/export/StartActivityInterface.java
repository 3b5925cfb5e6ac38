package com.qihoo360.newssdk.export;

import android.content.Context;
import android.os.Bundle;

/**
 * Implemented by the host: opens SDK pages itself. Each returns true when it did.
 */
public interface StartActivityInterface {
    boolean startActivity(Context ctx, String packageName, String className, Bundle extras);

    boolean startWebViewActivity(Context ctx, String packageName, String url, Bundle extras);

    boolean startPlugin(Context ctx, String pluginName, Bundle extras);
}
