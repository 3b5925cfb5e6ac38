/*
 * Builds intents that open the account screens on a chosen first page and starts them for a
 * result. Every entry point copies the caller's config bundle into the intent first and then sets
 * the first-page extra, so a first-page value inside config is overridden. The login path also
 * chooses the activity class from the config's full-page flag and passes the listener as an extra.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.a.EmptyViewDialogAddAccountActivity;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.p.BindMobileActionCallback;
import com.qihoo360.accounts.ui.base.p.FlowBindMobilePresenter;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;

/**
 * 封装登陆 start
 */
public class LoginLauncher {
    public static void startLogin(Activity activity, Bundle config, IAccountListener listener, int requestCode){
        Intent i = createLoginIntent(activity, config, listener, "qihoo_account_login_view");
        activity.startActivityForResult(i, requestCode);
    }

    public static Intent createLoginIntent(Context owner, Bundle config,
                                            IAccountListener listener, String firstView) {
        // A null config is treated as not full page.
        Intent intent = new Intent(owner, AccountActivityResolver.getSsoActivityClass(null != config && config.getBoolean("qihoo_account_is_full_page")));
        if (null != config) {
            intent.putExtras(config);
        }

        // Set after putExtras, so these two keys win over matching keys in config.
        intent.putExtra("qihoo_account_first_page", firstView);
        intent.putExtra("qihoo_account_callback_listener", listener);
        return intent;
    }

    /**
     * @param ext1 您的应用所需的ext1
     * @param ext2 您的应用所需的ext2
     *               如果您需要和手机绑定后返回一些扩展的参数，可以传入
     */
    public static void startBindMobile(Activity activity, Bundle config, BindMobileActionCallback callback, int requestCode, String ext1, String ext2){
        Intent intent = new Intent(activity, EmptyViewDialogAddAccountActivity.class);
        if (null != config) {
            intent.putExtras(config);
        }
        intent.putExtra("qihoo_account_first_page", "qihoo_account_flow_bind_mobile_empty");
        // Added last, so the bind-mobile arguments override any matching config keys.
        intent.putExtras(FlowBindMobilePresenter.generateArgsBundle(callback, ext1, ext2));
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startLoginWithLastPlatform(Activity activity, Bundle config, IAccountListener listener, int requestCode){
        // Unlike startLogin, the first page depends on what was saved as the last login platform.
        String firstView = getLoginViewForLastPlatform(activity);

        Intent i = createLoginIntent(activity, config, listener, firstView);
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * Maps the saved value to a first page: default_360 to qihoo_account_login_view, PhonePwd to
     * the phone password view, and SMS, any other value or nothing saved to the SMS phone login
     * view.
     */
    private static String getLoginViewForLastPlatform(Activity activity){
        String firstView = "qihoo_account_sms_phone_login_view";
        //读取缓存值
        //如果没有，则走默认策略
        if(!TextUtils.isEmpty(new LastLoginPlatformSaver(activity).getData())){
            String lastTabValue = new LastLoginPlatformSaver(activity).getData();
            if(!TextUtils.isEmpty(lastTabValue)){
                switch (lastTabValue) {
                    case "default_360":
                        firstView = "qihoo_account_login_view";
                        break;
                    case "PhonePwd":
                        firstView = "qihoo_account_phone_pwd_login_view";
                        break;
                    case "SMS":
                    default:
                        break;
                }
            }
        }
        return firstView;
    }
}
