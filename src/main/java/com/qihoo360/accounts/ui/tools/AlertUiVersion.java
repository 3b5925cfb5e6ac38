package com.qihoo360.accounts.ui.tools;

import android.os.Bundle;

/**
 * The custom request parameters the caller gave the sign-in screens
 * ("qihoo_account_custome_request_params"), kept for the screens' alerts; null when none.
 */
public class AlertUiVersion {

    private static Bundle sParams;

    public static void init(Bundle params) {
        sParams = params;
    }
}
