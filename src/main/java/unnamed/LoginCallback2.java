/*
 * Callbacks a login flow reports to: success with token info, error codes with a message, cancel,
 * stop, info completion and auth results.
 */
package unnamed;

import java.util.Map;

public interface LoginCallback2 {

    void onNeedCompleteInfo(String qid, String token, boolean state, String userInputCache);

    void onLoginSuccess(String action, TokenInfo tokenInfo);

    void onLoginError(int error, int eno, String errorMsg);

    void onCancel(String action);

    void onStop(String action);

    void onAuthComplete(String type, int code, Map<String, String> data);

}
