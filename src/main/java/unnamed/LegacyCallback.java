/*
 * Deprecated callback giving a nickname and link name, or an error.
 */
package unnamed;

/**
 * 旧策略的回调处理
 */
@Deprecated
public interface LegacyCallback {
    public void onSuccess(String nickname, String linkName);

    public void onError(int errorType, int errno, String errmsg);
}
