/*
 * Picks which Activity class hosts account adding. The secure-flag case uses a full-screen class
 * and the other case uses a regular one. The SSO lookup loads an optional class by name and falls
 * back to the built-in activity when loading fails, so callers always get a non-null class.
 */
package unnamed;

import android.app.Activity;

import com.qihoo360.accounts.ui.a.AddAccountActivity;
import com.qihoo360.accounts.ui.a.FullScreenAddAccountActivity;

public class AccountActivityResolver {

    public static Class<? extends Activity> getSsoActivityClass(boolean isFlagSecure) {
        Class<? extends Activity> clazz = null;

        if (isFlagSecure) {
            try {
                // Any failure here, such as the class not being on the classpath, leaves clazz
                // null so the fallback below applies.
                clazz = (Class<? extends Activity>) Class.forName("com.qihoo360.accounts.sso.FullScreenSsoAddAccountActivity");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (clazz == null) {
                clazz = FullScreenAddAccountActivity.class;
            }
        } else {
            try {
                clazz = (Class<? extends Activity>) Class.forName("com.qihoo360.accounts.sso.SsoAddAccountActivity");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (clazz == null) {
                clazz = AddAccountActivity.class;
            }
        }

        return clazz;
    }


    public static Class<? extends Activity> getAddAccountActivityClass(boolean isFlagSecure) {
        // Unlike the SSO lookup, this uses no reflection and returns the built-in class directly.
        return isFlagSecure ? FullScreenAddAccountActivity.class : AddAccountActivity.class;
    }
}
