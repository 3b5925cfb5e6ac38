// Stand-in for the iapppay payment SDK's result callback (a billing service that is not rebuilt).
package com.iapppay.alpha.interfaces.callback;

public interface IPayResultCallback {
    void onPayResult(int resultCode, String signValue, String resultInfo);
}
