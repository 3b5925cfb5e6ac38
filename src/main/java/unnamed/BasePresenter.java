/*
 * Base for presenters that keep a view, the host AppViewActivity and a PageNavigator, each set
 * from outside through setters. The lifecycle and back-press hooks are empty defaults for
 * subclasses to override. Every showView and toWebView call is forwarded to the navigator and does
 * nothing while none is set.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.ui.base.AppViewActivity;

public abstract class BasePresenter<VIEW> {

    public VIEW mView;
    public AppViewActivity mActivity;
    public PageNavigator mJump;

    public void setActivity(AppViewActivity mActivity) {
        this.mActivity = mActivity;
    }

    public void setView(VIEW view) {
        this.mView = view;
    }

    /**
     * Drops the view and activity references but keeps mJump, so navigation calls still reach the
     * navigator afterwards.
     */
    public void onDestroy() {
        mView = null;
        mActivity = null;
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onActivityResult(int request, int result, Intent data) {
    }

    public boolean onBackPress() {
        return false;
    }

    public void setJumpManager(PageNavigator jump) {
        this.mJump = jump;
    }

    public PageNavigator getJumpManager() {
        return mJump;
    }

    public void showView(String name, Bundle bun, boolean isNew) {
        if (mJump != null) {
            mJump.jump(name, bun, isNew);
        }
    }

    public void showView(String name, Bundle bun, int requestCode) {
        if(mJump!= null){
            mJump.jump(name, bun, requestCode);
        }
    }

    /**
     * Same as the boolean overload with isNew false.
     */
    public void showView(String name, Bundle bun) {
        showView(name, bun, false);
    }

    public void toWebView(Bundle bundle, int woption) {
        if(mJump!=null){
            mJump.jump("qihoo_account_web_view", bundle, woption);
        }
    }
}
