/*
 * Base for one page in a single-activity flow. It holds the hosting AppViewActivity, a
 * PageNavigator for moving forward, and a key plus index that together identify this page
 * instance. Forward moves go through the navigator, while going back goes through the activity.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.accounts.ui.base.AppViewActivity;

public abstract class BasePage {
    public AppViewActivity mActivity;
    protected PageNavigator mJump;
    public String mKey;
    public int mIndex;
    private boolean isFirstPage = false;

    public void setJump(PageNavigator jump) {
        this.mJump = jump;
    }

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState);

    public void showView(String key, Bundle extras, boolean reverseAnim) {
        // Until setJump supplies a navigator, every forward jump is silently dropped.
        if (mJump != null) {
            mJump.jump(key, extras, reverseAnim);
        }
    }

    public void showView(String key, Bundle extras) {
        showView(key, extras, false);
    }

    public void showView(String key, Bundle extras, int requestCode) {
        if (mJump != null) {
            mJump.jump(key, extras, requestCode);
        }
    }

    public void toWebView(Bundle extras, int requestCode) {
        if (mJump != null) {
            mJump.jump("qihoo_account_web_view", extras, requestCode);
        }
    }

    /**
     * This throws NullPointerException unless setActivity ran first.
     */
    public void backView() {
        mActivity.backView();
    }

    public void setActivity(AppViewActivity activity) {
        mActivity = activity;
    }

    public AppViewActivity getAppViewActivity() {
        return mActivity;
    }

    public boolean isNotShowBack() {
        return isFirstPage;
    }

    public boolean isFirstPage() {
        return isFirstPage;
    }

    public void setFirstPage(boolean isFirstPage) {
        this.isFirstPage = isFirstPage;
    }

    /**
     * For mKey "login" and mIndex 2 this yields "login:2"; an unset key with the default index
     * gives "null:0".
     */
    public String generateCurrentKey() {
        return mKey + ":" + mIndex;
    }
}
