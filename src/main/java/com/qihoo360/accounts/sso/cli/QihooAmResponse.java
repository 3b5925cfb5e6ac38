/*
 * No-op IQihooAmResponse binder stub; the account manager subclasses it anonymously to receive
 * onResult and onError.
 */
package com.qihoo360.accounts.sso.cli;

import android.os.Bundle;

import com.qihoo360.accounts.IQihooAmResponse;

public class QihooAmResponse extends IQihooAmResponse.Stub {

    @Override
    public void onResult(Bundle result) {
    }

    @Override
    public void onError(int errCode, int wspCode, String err) {
    }

}
