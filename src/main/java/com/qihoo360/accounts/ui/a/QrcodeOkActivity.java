/*
 * Shows the confirmation page after a QR code has been scanned, so the signed-in user can approve
 * a login or recover from an error state. onCreate installs a theming inflater factory, sets the
 * language, builds a QrLoginController with this activity as its view, fills the view fields and
 * then asks the controller to confirm the scan. The controller drives the screen by calling back
 * into the show methods. Each show method reveals the content, sets the avatar background and a
 * coloured message, and rebinds the login button to a new action.
 */
package com.qihoo360.accounts.ui.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.p.BindMobileActionCallback;
import com.qihoo360.accounts.ui.tools.AlertUiVersion;

import unnamed.AppConfig2;
import unnamed.ClickCallback;
import unnamed.AccountPageView;
import unnamed.ActivityStyler;
import unnamed.ImageRequest;
import unnamed.LoginLauncher;
import unnamed.QrLoginController;
import unnamed.ResourceIds2;
import unnamed.ResourceIds3;
import unnamed.ThemeInflaterFactory;
import unnamed.ViewThemer;

public class QrcodeOkActivity extends Activity implements View.OnClickListener, AccountPageView {

    /**
     * Created in onCreate; most methods use it without a null check, except onActivityResult.
     */
    private QrLoginController mOkPresenter;
    private ImageView mUserAvatar;
    private ProgressBar mProgressBar;
    private TextView mAccountNameTV;
    private View mOptLayoutView;
    private Button mLoginBtn;
    private View mQrContentView;
    private ImageView mAvatarMask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LayoutInflater inflater = LayoutInflater.from(this);
        final LayoutInflater.Factory f = inflater.getFactory();
        // Installed before setContentView so the layout inflated on the next line passes through
        // the wrapper, which receives the previously set factory.
        inflater.setFactory(new ThemeInflaterFactory(f));
        setContentView(ResourceIds2.LayoutIds.activity_qrcode_ok);
        // 解析自定义参数
        final Bundle cpb = getIntent().getExtras().getBundle(
                "qihoo_account_custome_request_params");
        AlertUiVersion.init(cpb);
        setLanguage();
        // The activity is passed twice, as the Android context and as the page view the controller
        // calls back into.
        mOkPresenter = new QrLoginController(this, this);
        // Arguments are read before initViews because initViews already asks the controller to
        // show user info.
        mOkPresenter.readArguments(getIntent().getExtras());
        initViews();
        // Runs only after initViews so any callback it triggers finds the view fields assigned.
        mOkPresenter.confirmScan();
        ActivityStyler.applyStyle(this);
    }

    private void initViews() {
        final TextView titleTxt = (TextView) findViewById(ResourceIds2.ViewIds.qihoo_accounts_top_title);
        titleTxt.setText(ViewThemer.getResourceString(this, ResourceIds2.StringIds.qihoo_accounts_scan_login));
        findViewById(ResourceIds2.ViewIds.qihoo_accounts_top_back).setOnClickListener(this);
        findViewById(ResourceIds2.ViewIds.qihoo_accounts_top_right).setVisibility(View.GONE);
        mProgressBar = (ProgressBar) findViewById(ResourceIds2.ViewIds.qihoo_accounts_horizonal_progressbar);
        mQrContentView = findViewById(ResourceIds2.ViewIds.qihoo_accounts_qrcode_content_layout);
        mUserAvatar = (ImageView) findViewById(ResourceIds2.ViewIds.qihoo_accounts_qrcode_avatar);
        mAvatarMask = (ImageView) findViewById(ResourceIds2.ViewIds.qihoo_accounts_qrcode_avatar_mask);
        mOptLayoutView = findViewById(ResourceIds2.ViewIds.qihoo_accounts_qrcode_opt_layout);
        mAccountNameTV = (TextView) findViewById(ResourceIds2.ViewIds.qihoo_accounts_remind_txt);
        // Called before mLoginBtn is assigned; the activity's own showUserInfo touches only the
        // avatar, mask and name views.
        mOkPresenter.showUserInfo();
        mLoginBtn = (Button) findViewById(ResourceIds2.ViewIds.qihoo_accounts_qrcode_login_btn);
        // Until a show method rebinds it, clicks reach onClick below, which ignores any id but the
        // back button, so the button does nothing.
        mLoginBtn.setOnClickListener(this);
    }

    private void setLanguage() {
        // Fallback kept if the resource lookup throws, so AppConfig2 always receives a language
        // string.
        String lang = "zh_CN";
        try {
            lang = ViewThemer.getResourceString(this, ResourceIds3.StringIds.quc_lang);
        } catch (final Exception ignore) {
        }
        AppConfig2.setLanguage(lang);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Only the top back button is handled here; the login button gets its own listeners from
        // the show methods.
        if (v.getId() == ResourceIds2.ViewIds.qihoo_accounts_top_back) {
            mOkPresenter.cancel();
        }
    }

    @Override
    public void showUserInfo(String userName, QihooAccount user) {
        // With a null account the avatar, name and mask are left as they were.
        if (user != null) {
            // Loads the account's avatar URL into mUserAvatar, cropped to a circle.
            new ImageRequest.ImageRequestBuilder(this).setUrl(user.getAvatarUrl())
                    .setCircle(true).setImageView(mUserAvatar).build().load();

            mAccountNameTV.setText(getShowUsernameString(userName, user));
            // The mask view gets the default head drawable as its background, beneath or over the
            // loaded avatar depending on the layout.
            ViewThemer.applyBackgroundRes(this, mAvatarMask,
                    ResourceIds2.DrawableIds.icon_user_head_default);
        }
    }

    @Override
    public void showLoading() {
        // Hides both content areas and shows only the horizontal progress bar; showContentView
        // reverses all three.
        mOptLayoutView.setVisibility(View.GONE);
        mQrContentView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Not part of the page interface; every error or confirm view calls it first to leave the
     * loading state.
     */
    public void showContentView() {
        mOptLayoutView.setVisibility(View.VISIBLE);
        mQrContentView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void showOathView(String userName, final QihooAccount user) {
        showContentView();
        showUserInfo(userName, user);
        mLoginBtn.setText(ViewThemer.getResourceString(this, ResourceIds2.StringIds.qihoo_accounts_scan_confirm_login));
        // Replaces any earlier listener, so only the most recent show method decides what the
        // button does.
        mLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mOkPresenter.confirmLogin();
            }
        });
    }

    @Override
    public void showNotLoginView(final ClickCallback callback) {
        showContentView();
        // Unlike showOathView, no remote avatar is loaded; only the mask background changes.
        loadDefaultAvatar(ResourceIds2.DrawableIds.icon_user_default_head);
        mAccountNameTV.setText(getErrorMsg(ResourceIds2.StringIds.qihoo_accounts_not_login));
        mLoginBtn.setText(ViewThemer.getResourceString(this,ResourceIds2.StringIds.qihoo_accounts_goto_login));
        mLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null callback leaves the button with no effect.
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    private void loadDefaultAvatar(int resId) {
        // Sets a background on the mask view, not the avatar image itself.
        ViewThemer.applyBackgroundRes(this, mAvatarMask,resId);// 设置默认头像
    }

    @Override
    public void showQrcodeExpire(final ClickCallback callback) {
        showContentView();
        // Uses the same failure icon and re-scan label as showOtherErrorPage; only the message
        // text differs.
        loadDefaultAvatar(ResourceIds2.DrawableIds.icon_user_code_failure);
        mAccountNameTV.setText(getErrorMsg(ResourceIds2.StringIds.qihoo_accounts_qrcode_expire));
        mLoginBtn.setText(ViewThemer.getResourceString(this, ResourceIds2.StringIds.qihoo_accounts_qrcode_re_scan));
        mLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void showLackUserInfoView(String errMsg, final ClickCallback callback) {
        showContentView();
        loadDefaultAvatar(ResourceIds2.DrawableIds.icon_user_complete_data);
        // The message comes from the controller as text, so the String overload of getErrorMsg is
        // used.
        mAccountNameTV.setText(getErrorMsg(errMsg));
        mLoginBtn.setText(ViewThemer.getResourceString(this, ResourceIds2.StringIds.qihoo_accounts_qrcode_lack_user_info));
        mLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void showOtherErrorPage(String errMsg, final ClickCallback callback) {
        showContentView();
        loadDefaultAvatar(ResourceIds2.DrawableIds.icon_user_code_failure);
        mAccountNameTV.setText(getErrorMsg(errMsg));
        mLoginBtn.setText(ViewThemer.getResourceString(this, ResourceIds2.StringIds.qihoo_accounts_qrcode_re_scan));
        mLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void toLoginPage(IAccountListener loginListener, int loginAction) {
        // Forwards this activity's own extras so the login page gets the same request parameters.
        LoginLauncher.startLoginWithLastPlatform(this, getIntent().getExtras(),
                loginListener, loginAction);
    }

    @Override
    public void toBindPhonePage(QihooAccount loginAccount,
            BindMobileActionCallback bindMobileActionCallback, int actionMode) {
        // loginAccount must not be null, since its Q and T cookies are read directly.
        LoginLauncher.startBindMobile(this, getIntent().getExtras(),
                bindMobileActionCallback, actionMode, loginAccount.qCookie,
                loginAccount.tCookie);
    }

    /**
     * The controller's timeout dialog is closed before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        mOkPresenter.closeTimeoutDialog();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null check covers a result delivered when the controller was never created.
        if (mOkPresenter != null) {
            mOkPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds two lines: for name "" and display name "Ann", line one is "Ann" in the username
     * colour, line two the hint text in the tips colour at 12dp.
     */
    private SpannableStringBuilder getShowUsernameString(String name, QihooAccount account){
        SpannableStringBuilder usernameSpannable = new SpannableStringBuilder("");
        appendString(usernameSpannable,TextUtils.isEmpty(name) ? account.getDisplayName() : name, ResourceIds2.ColorIds.qihoo_accounts_qr_code_username);
        usernameSpannable.append("\n");
        // The true flag makes 12 a dip size, so the hint scales with screen density.
        appendString(usernameSpannable,ViewThemer.getResourceString(this, ResourceIds2.StringIds.qihoo_accounts_confirm_info_hint), ResourceIds2.ColorIds.qihoo_accounts_qr_code_tips_color, new AbsoluteSizeSpan(12, true));
        return usernameSpannable;
    }

    private SpannableStringBuilder getErrorMsg(String error) {
        SpannableStringBuilder errorSpannable = new SpannableStringBuilder("");
        appendString(errorSpannable,error, ResourceIds2.ColorIds.qihoo_accounts_qr_code_error);
        return errorSpannable;
    }

    /**
     * Same as the String overload but resolves the text from a string resource id first.
     */
    private SpannableStringBuilder getErrorMsg(int errorId) {
        SpannableStringBuilder errorSpannable = new SpannableStringBuilder("");
        appendString(errorSpannable,ViewThemer.getResourceString(this, errorId), ResourceIds2.ColorIds.qihoo_accounts_qr_code_error);
        return errorSpannable;
    }

    /**
     * Colours only the newly appended text: with a builder of length 5, appending "abc" gives a
     * span from 5 to 8; EXCLUSIVE_EXCLUSIVE keeps later appends uncoloured.
     */
    private void appendString(SpannableStringBuilder to, String str, int colorRes) {
        int start = to.length();
        to.append(str);
        to.setSpan(new ForegroundColorSpan(ViewThemer.getColorRes(this, colorRes)), start, to.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void appendString(SpannableStringBuilder to, String str, int colorRes, AbsoluteSizeSpan size) {
        int start = to.length();
        to.append(str);
        to.setSpan(new ForegroundColorSpan(ViewThemer.getColorRes(this, colorRes)), start, to.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The same size span instance is attached directly, so a caller should pass a fresh span
        // for each call.
        to.setSpan(size, start, to.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

}
