/*
 * Hosts the account pages in a dialog-style activity. onSetContentView inflates the layout and
 * adds a clickable spacer whose height comes from the screen height. Below the spacer it places
 * the page container, which has two corners rounded by 10 dp and two square, wrapped in a
 * SwipeBackLayout, and then starts the enter animations. initAllPages maps page keys to fragment
 * classes. A tap on the spacer or any swipe movement hides the keyboard. existForBack plays the
 * exit animations once and finishes with the result when the container's animation ends. Touch on
 * the container is turned off while page transition animations run.
 */
package com.qihoo360.accounts.ui.a;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo360.accounts.ui.v.BindMobileFragment;
import com.qihoo360.accounts.ui.v.CompleteUserInfoViewFragment;
import com.qihoo360.accounts.ui.v.CountrySelectFragment;
import com.qihoo360.accounts.ui.v.EmailRegisterFragment;
import com.qihoo360.accounts.ui.v.FindPwdViewFragment;
import com.qihoo360.accounts.ui.v.MobileRegisterFragment;
import com.qihoo360.accounts.ui.v.PhonePasswordLoginViewFragment;
import com.qihoo360.accounts.ui.v.QihooAccountLoginViewFragment;
import com.qihoo360.accounts.ui.v.RegisterEmailActiveViewFragment;
import com.qihoo360.accounts.ui.v.SecWaysFragment;
import com.qihoo360.accounts.ui.v.SmsPhoneLoginViewFragment;
import com.qihoo360.accounts.ui.v.VerifySecWayEmailFragment;
import com.qihoo360.accounts.ui.v.WebViewFragment;
import com.qihoo360.accounts.ui.widget.SwipeBackLayout;

import unnamed.AccountActivityHelper;
import unnamed.CircleFrameLayout;
import unnamed.DisplayUtils;
import unnamed.ResourceIds;
import unnamed.ResourceIds2;
import unnamed.ResourceIds2.AnimIds;
import unnamed.ResourceIds2.LayoutIds;
import unnamed.ResourceIds2.ViewIds;

public class AddAccountActivity extends BaseAddAccountActivity implements SwipeBackLayout.OnSwipeBackListener {
    /**
     * Guards existForBack, so a second call while the exit animation is running neither restarts
     * it nor finishes the activity twice.
     */
    private boolean isExit = false;
    private static final int NO_CONNOR = 0;
    /**
     * Corner radius in dp; createContainer converts it with dpToPx before use.
     */
    private static final int FRAME_CONNOR = 10;
    private SwipeBackLayout mSwipeBackLayout;

    private View mTranslucentView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists from Lollipop on. The translucent-status flag must be cleared
        // and the draws-system-bar-backgrounds flag added for the colour to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(ResourceIds2.ColorIds.qihoo_accounts_alpha_black_bg));
        }
    }

    @Override
    public void onSetContentView() {
        setContentView(LayoutIds.add_account_layout);

        mTranslucentView = findViewById(ViewIds.qihoo_accounts_translucent_view);

        /**{@hide 动态计算透明部分的高度}*/
        WindowManager windowManager = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        int screenH = outMetrics.heightPixels;
        // The spacer height is the smaller of (screen height minus 580 dp) and 10% of the screen,
        // truncated to int. For example, a 2000 px screen at density 3 gives min(2000 - 1740, 200)
        // = 200 px.
        int heightRest = (int) Math.min(screenH - DisplayUtils.dpToPx(this, 580.0F), screenH * 0.1f);

        LinearLayout dialogLayout = (LinearLayout) findViewById(ViewIds.qihoo_accounts_linear_layout_content);

        View animView = new View(this);
        LinearLayout.LayoutParams spacerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightRest);

        // The spacer is added before the swipe layout, so in the LinearLayout it sits above the
        // dialog content. Clicking it only hides the keyboard through onClickEvent.
        dialogLayout.addView(animView, spacerLp);
        animView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickEvent();
            }
        });

        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        mSwipeBackLayout = new SwipeBackLayout(this);
        mSwipeBackLayout.setOnSwipeBackListener(this);
        // The page container is placed inside the SwipeBackLayout so that swipe gestures move it
        // and report back through onViewPositionChanged.
        mSwipeBackLayout.addView(getContainer(), parms);

        LinearLayout.LayoutParams dialogParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        dialogLayout.addView(mSwipeBackLayout, dialogParms);


        // The container's enter animation and the system fade-in on the translucent backdrop run
        // together.
        Animation alphaAnim = AnimationUtils.loadAnimation(this, AnimIds.dialog_enter);
        getContainer().startAnimation(alphaAnim);

        Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        mTranslucentView.startAnimation(animation);
    }

    @Override
    public FrameLayout createContainer() {
        CircleFrameLayout parent = new CircleFrameLayout(this);

        int conner = DisplayUtils.dpToPx(this, FRAME_CONNOR);

        parent.setRoundCorners(conner, conner, NO_CONNOR, NO_CONNOR);

        return parent;
    }

    @Override
    public void initAllPages() {
        addPage("qihoo_account_login_view", QihooAccountLoginViewFragment.class);
        addPage("qihoo_account_phone_pwd_login_view", PhonePasswordLoginViewFragment.class);
        addPage("qihoo_account_sms_phone_login_view", SmsPhoneLoginViewFragment.class);
        addPage("qihoo_account_web_view", WebViewFragment.class);
        addPage("qihoo_account_select_country", CountrySelectFragment.class);
        addPage("qihoo_account_find_pwd", FindPwdViewFragment.class);
        addPage("qihoo_account_complete_user_info", CompleteUserInfoViewFragment.class);
        addPage("qihoo_account_sec_ways", SecWaysFragment.class);
        addPage("qihoo_account_verify_sec_way_email", VerifySecWayEmailFragment.class);
        addPage("qihoo_account_bind_mobile", BindMobileFragment.class);
        addPage("qihoo_account_register_email_active", RegisterEmailActiveViewFragment.class);
        addPage("qihoo_account_mobile_register", MobileRegisterFragment.class);
        addPage("qihoo_account_email_register", EmailRegisterFragment.class);
    }

    @Override
    public void onViewPositionChanged(float fractionAnchor, float fractionScreen) {
        // Any change in swipe position hides the keyboard; the two fractions are not used.
        AccountActivityHelper.hideKeyboard(this);
    }

    @Override
    public void onClickEvent() {
        AccountActivityHelper.hideKeyboard(this);
    }

    @Override
    public void existForBack(final int resultCode, final Intent data) {

        if (!isExit) {
            isExit = true;
            Animation alphaAnim = AnimationUtils.loadAnimation(this, AnimIds.dialog_exit);
            // setFillAfter keeps the last frame on both animations, so the views stay hidden until
            // finish takes effect instead of snapping back.
            alphaAnim.setFillAfter(true);
            Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            animation.setFillAfter(true);

            getContainer().startAnimation(alphaAnim);
            mTranslucentView.startAnimation(animation);

            alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The result is set and the activity finished only when the container's exit
                    // animation ends. overridePendingTransition(0, 0) suppresses the window
                    // transition because the views have already animated out.
                    setResult(resultCode, data);
                    finish();
                    overridePendingTransition(0, 0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }
    }

    @Override
    public void endShowView() {
        super.endShowView();
        // mSwipeBackLayout is only created in onSetContentView, hence the null check.
        if (mSwipeBackLayout != null) {
            mSwipeBackLayout.resetState();
        }
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        ((CircleFrameLayout) getContainer()).setEnableTouch(false);
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        ((CircleFrameLayout) getContainer()).setEnableTouch(true);
    }

}
