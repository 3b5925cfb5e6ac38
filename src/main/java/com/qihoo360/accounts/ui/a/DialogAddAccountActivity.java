/*
 * Shows a single passive login page in a centred dialog window that is 90% of the screen width and
 * has all four corners rounded. The activity is its own navigator. Any jump starts the activity
 * that AccountActivityResolver picks for the full-page flag, passing along the params, this
 * activity's extras and the first page key. A result other than cancel is forwarded back and
 * closes this dialog.
 */
package com.qihoo360.accounts.ui.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.qihoo360.accounts.ui.v.QihooAccountsPassiveLoginViewFragment;

import unnamed.AccountActivityResolver;
import unnamed.CircleFrameLayout;
import unnamed.DisplayUtils;
import unnamed.PageNavigator;

public class DialogAddAccountActivity extends BaseAddAccountActivity implements PageNavigator {
    private static final int FRAME_CONNOR = 10;
    private final int REQUEST_LOGIN = 100;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置对话框宽高
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        WindowManager windowManager = getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The window width is 90% of the display width, truncated. For example, 1080 px gives 972
        // px; the height wraps its content.
        attributes.width = (int) (displayMetrics.widthPixels * 0.9f);
        Window window = getWindow();
        window.setAttributes(attributes);
        window.setGravity(Gravity.CENTER);


        // A touch outside the window finishes the activity.
        setFinishOnTouchOutside(true);
    }

    @Override
    public FrameLayout createContainer() {
        CircleFrameLayout circleFrameLayout = new CircleFrameLayout(this);
        int px = DisplayUtils.dpToPx(this,FRAME_CONNOR);
        circleFrameLayout.setRoundCorners(px, px, px, px);
        return circleFrameLayout;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds half up. For example, 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void initAllPages() {
        addPage("qihoo_account_sms_phone_login_view", QihooAccountsPassiveLoginViewFragment.class);
    }

    @Override
    public void setPendingTransition() {
        // No enter animation; closing fades out.
        overridePendingTransition(0,
                android.R.anim.fade_out);
    }

    @Override
    public PageNavigator createJumpManager() {
        return this;
    }

    @Override
    public void jump(String firstPage, Bundle param, boolean isFullpage) {

        // The full-page flag is read from param, and a null param counts as false. The isFullpage
        // argument is not consulted.
        Class<?> activityClass = AccountActivityResolver.getSsoActivityClass(param != null && param.getBoolean("qihoo_account_is_full_page"));
        Intent intent = new Intent(this, activityClass);
        if (param != null) {
            intent.putExtras(param);
        }
        try {
            // Copied after param, so on duplicate keys this activity's extras win. Any exception
            // thrown here is ignored and the jump still goes ahead.
            intent.putExtras(getIntent().getExtras());
        } catch (Exception e) {
        }
        // Put last, so it replaces any first-page key that came in with the copied extras.
        intent.putExtra("qihoo_account_first_page", firstPage);
        startActivityForResult(intent, REQUEST_LOGIN);

    }

    @Override
    public void jump(String firstPage, Bundle param, int lunchMode) {
        // The launch mode is ignored and the call is forwarded with isFullpage false.
        jump(firstPage, param, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_CANCELED this dialog stays open; any other result from the launched activity
        // is passed back and closes it.
        if (requestCode == REQUEST_LOGIN && resultCode != Activity.RESULT_CANCELED) {
            setResult(resultCode, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
        // Suppresses the closing animation on every finish, including the one from
        // onActivityResult.
        overridePendingTransition(0, 0);
    }
}
