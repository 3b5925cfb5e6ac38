/*
 * Forwards each PageNavigator call straight to the AppViewActivity it was built with: plain jumps
 * go to showView, jumps with a request code to showViewWithResult, and back navigation to
 * backView, whose first argument becomes the result code.
 */
package com.qihoo360.accounts.ui.base;

import android.content.Intent;
import android.os.Bundle;

import unnamed.PageNavigator;

public class SampleJump implements PageNavigator {
    protected AppViewActivity mActivity;

    public SampleJump(AppViewActivity activity) {
        mActivity = activity;
    }

    @Override
    public void jump(String pageKey, Bundle bundle, boolean createNew) {
        mActivity.showView(pageKey, bundle, createNew);
    }

    @Override
    public void jump(String pageKey, Bundle bundle, int requestCode) {
        mActivity.showViewWithResult(pageKey, bundle, requestCode);
    }

    @Override
    public void backView(int requestCode, Intent data) {
        mActivity.backView(requestCode, data);
    }
}
