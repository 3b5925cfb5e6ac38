/*
 * Carries a user's ids, Q and T tokens and profile fields, as passed to the login, registration
 * and refresh callbacks. toString shows only the qid and the two tokens, and toQihooAccount copies
 * a subset of the fields into a Bundle for a QihooAccount.
 */
package unnamed;

import android.os.Bundle;

import com.qihoo360.accounts.QihooAccount;

import org.json.JSONObject;

/**
 * Token信息
 */
public class TokenInfo {

    public String userId;

    public String qid;

    public String qToken;

    public String tToken;
    
    public boolean mobileBound;
    
    public boolean emailBound;
    
    public String secureEmail;

    public String extraInfo;

    public String secureKey;

    public boolean isFirst = false;

    public String username;

    public String loginEmail;

    public String mobile;

    public String secureMobile;

    public String nickname;

    /** 用户头像地址 */
    public String avatarUrl;

    /** 用户头像上传标志，0: 未上传，1：上传 */
    public boolean avatarFlag;

    public boolean bindFlag;

    /**
     * 用户账号平台类型
     */
    public String platform = "default_360";

    public boolean isNew = false;

    public JSONObject originalInfo;

    @Override
    public String toString() {
        return String.format("token info={qid=%s, q=%s, t=%s}", qid, qToken,
                tToken);
    }

    public QihooAccount toQihooAccount() {
        Bundle bundle = new Bundle();
        bundle.putString("key_username", username);
        bundle.putString("key_loginemail", loginEmail);
        bundle.putString("key_secmobile", secureMobile);
        bundle.putString("key_nickname", nickname);
        bundle.putString("key_avatorurl", avatarUrl);
        // The boolean avatar flag is stored as the string "1" or "0".
        bundle.putString("key_avatorflag", avatarFlag ? "1" : "0");
        bundle.putString("key_plantform", platform);
        // originalInfo must be set before conversion, since its toString is called directly.
        bundle.putString("key_original_info",
                originalInfo.toString());
        return new QihooAccount(userId, qid, qToken, tToken, false, bundle);
    }
}
