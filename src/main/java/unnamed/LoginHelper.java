package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.newssdk.utils.LoginUtil;

/**
 * The host's account as the news SDK's LoginInterface asks for it: sign in, sign out, and the
 * Q/T cookies of the signed-in user.
 */
public class LoginHelper {
    private static final int REQUEST_LOGIN = 0x4e53;

    /**
     * Opens the sign-in screen from the Activity the context is or wraps (a dialog's context
     * wraps its activity).
     */
    public static void login(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            AccountManager2.startLogin((Activity) context, REQUEST_LOGIN);
        }
    }

    public static void logout(Context context) {
        AccountManager2.clearAccount(context);
    }

    /** Null when nobody is signed in. */
    public static Bundle getLoginInfo(Context context) {
        QihooAccount account = AccountManager2.loadAccount(context);
        if (account == null || !account.isValid()) {
            return null;
        }
        Bundle info = new Bundle();
        info.putString(LoginUtil.KEY_Q, account.qCookie);
        info.putString(LoginUtil.KEY_T, account.tCookie);
        return info;
    }
}
