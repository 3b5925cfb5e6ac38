/*
 * Reports a token refresh's outcome: new token info, an error, or invalid current tokens.
 */
package unnamed;

public interface TokenRefreshCallback {

    @Deprecated
    public void onInvalidQT(String qt);

    public void onInvalidQT(int errorCode, int errno, String errmsg);

    public void onRefreshSuccess(TokenInfo info);

    public void onRefreshError(int errorCode, int errno, String errmsg);

}
