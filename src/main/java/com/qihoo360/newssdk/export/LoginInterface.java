package com.qihoo360.newssdk.export;

import android.content.Context;
import android.os.Bundle;

/**
 * Implemented by the host: its account. getLoginInfo returns null when nobody is signed in.
 */
public interface LoginInterface {
    void doLogin(Context ctx, Bundle extras);

    void doLogout(Context ctx, Bundle extras);

    Bundle getLoginInfo(Context ctx, Bundle extras);
}
