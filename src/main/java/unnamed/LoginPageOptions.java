package unnamed;

import android.os.Bundle;

/**
 * The options a host passes when it opens the sign-in pages: the e-mail registration type and
 * whether the pages fill the screen. build() gives the bundle LoginLauncher puts in the intent.
 */
public class LoginPageOptions {

    private final Bundle bundle = new Bundle();

    public LoginPageOptions setAddEmail(int addEmailType) {
        bundle.putInt("add_email_type", addEmailType);
        return this;
    }

    public LoginPageOptions setFullPage(boolean fullPage) {
        bundle.putBoolean("qihoo_account_is_full_page", fullPage);
        return this;
    }

    public Bundle build() {
        return new Bundle(bundle);
    }
}
