/*
 * Lays out login choices from a pipe-separated platform string. The first platform the factory
 * recognizes binds the main button with its colour, icon and name. Up to three more recognized
 * platforms are added as entries below it. Items are resolved through a per-instance cache, and
 * all taps go to one listener that is read at click time.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class LoginMethodsView {

    private View rootView;
    private View loginButton;
    private ViewGroup otherMethodsLayout;
    private ImageView loginButtonIcon;
    private TextView loginButtonText;
    private AuthClickRegistrar.AuthClickListener loginListener;
    private BasePage viewFragment;

    private Map<String, PlatformItem> platformCache = new HashMap<String, PlatformItem>();

    public LoginMethodsView(BasePage viewFragment, View root) {

        this.viewFragment = viewFragment;
        rootView = root;

        loginButton = rootView.findViewById(R.id.qihoo_accounts_main_login_btn);
        loginButtonIcon = (ImageView) rootView.findViewById(R.id.qihoo_accounts_main_login_btn_img);
        loginButtonText = (TextView) rootView.findViewById(R.id.qihoo_accounts_main_login_btn_show_name);

        otherMethodsLayout = (ViewGroup) rootView.findViewById(R.id.qihoo_accounts_other_login_methods_layout);
    }

    public void showLoginMethods(String platformStr) {

        // Null or empty input returns before the main button is bound, leaving its previous state.
        if(TextUtils.isEmpty(platformStr)){
            return;
        }

        // split takes a regex, so the pipe is escaped. "qq|weixin|SMS" gives three names.
        String[] platforms = platformStr.split("\\|");

        if (platforms != null && platforms.length >= 0) {
            // nextIndex is where the main button's platform sits. With "foo|qq|weixin" and foo
            // unknown, it is 1, so extras start at index 2.
            int nextIndex = bindMainLoginButton(platforms, 0);

            int showMethods = 1;

            // showMethods counts the main button, so at most three recognized extras are added.
            // Unknown names use no slot, and addOtherMethod skips them.
            for (int i = nextIndex + 1; i < platforms.length && showMethods < 4; i++) {
                final PlatformItem item = getPlatform(platforms[i]);

                if (item != null) {
                    showMethods++;
                }

                addOtherMethod(item);
            }
        }
    }

    private int bindMainLoginButton(String[] platformNames, int index) {
        // Past the end, nothing is bound and the array length is returned, so the loop above adds
        // no extras.
        if (index < platformNames.length) {
            final PlatformItem item = getPlatform(platformNames[index]);

            if (item != null) {
                loginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (loginListener != null) {
                            // Each click re-reads the field, so a listener set after
                            // showLoginMethods still gets taps.
                            loginListener.call(item.getPlatformName(), item.getProcessor());
                        }
                    }
                });

                int colorResId = item.getShowColorResId();
                // Formats the colour as hex for the state drawable; for example, 0x00ff8800 gives
                // "#ff8800".
                String colorStr = String.format("#%06x", ViewThemer.getColorRes(viewFragment.getAppViewActivity(), colorResId));

                // setBackground exists only from API 16, so older versions use the deprecated
                // setter.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    loginButton.setBackground(ViewThemer.createStateDrawable(viewFragment.getAppViewActivity(), R.drawable.qihoo_accounts_main_btn_bg, colorStr));
                } else {
                    loginButton.setBackgroundDrawable(ViewThemer.createStateDrawable(viewFragment.getAppViewActivity(), R.drawable.qihoo_accounts_main_btn_bg, colorStr));
                }

                loginButtonIcon.setImageDrawable(ViewThemer.getDrawableById(viewFragment.getAppViewActivity(), item.getMainIconRes()));
                loginButtonText.setText(ViewThemer.getResourceString(viewFragment.getAppViewActivity(), item.getMainShowNameRes()));

            } else {
                index = bindMainLoginButton(platformNames, index + 1);
            }
        }
        return index;
    }

    private PlatformItem getPlatform(String platformName) {
        // A cached null is treated as a miss, retried through the factory, then stored again.
        PlatformItem item = platformCache.get(platformName);

        if (item == null) {
            item = PlatformItemFactory.getInstance().createItem(platformName);
        }

        platformCache.put(platformName, item);
        return item;
    }

    private void addOtherMethod(final PlatformItem item) {
        if (item != null) {
            View itemView = LayoutInflater.from(viewFragment.getAppViewActivity()).inflate(R.layout.qihoo_accounts_other_login_item, otherMethodsLayout, false);

            ((ImageView) itemView.findViewById(R.id.qihoo_accounts_other_login_icon))
                    .setImageDrawable(ViewThemer.getDrawableById(viewFragment.getAppViewActivity(), item.getIconRes()));

            ((TextView) itemView.findViewById(R.id.qihoo_accounts_other_show_name))
                    .setText(ViewThemer.getResourceString(viewFragment.getAppViewActivity(), item.getShowNameRes()));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loginListener != null) {
                        loginListener.call(item.getPlatformName(), item.getProcessor());
                    }
                }
            });

            // Entries are appended without clearing, so calling showLoginMethods again adds to
            // those already shown.
            otherMethodsLayout.addView(itemView, params);
        }
    }

    public void setLoginListener(AuthClickRegistrar.AuthClickListener listener) {
        this.loginListener = listener;
    }
}
