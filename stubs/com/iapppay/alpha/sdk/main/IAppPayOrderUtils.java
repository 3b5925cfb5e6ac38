// Stand-in for the iapppay SDK's signature check of a pay result. The stand-in holds no key, so no
// result ever passes it.
package com.iapppay.alpha.sdk.main;

public class IAppPayOrderUtils {
    public static boolean checkPayResult(String signValue, String publicKey) {
        return false;
    }
}
