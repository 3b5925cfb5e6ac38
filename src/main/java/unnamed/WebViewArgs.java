package unnamed;

import android.os.Bundle;

/**
 * The arguments of the sign-in screens' web page ("qihoo_account_web_view"): its title and url.
 */
public class WebViewArgs {

    public static Bundle createArgs(String title, String url) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        return args;
    }
}
