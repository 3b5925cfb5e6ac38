/*
 * Shows an empty loading layout for a direct-authorization login. When the presenter asks for an
 * auth listener, the login type read from the arguments is resolved into a PlatformItem, and its
 * platform name and processor are passed to the callback. An unresolvable type makes the page exit
 * instead.
 */
package com.qihoo360.accounts.ui.v;

import unnamed.ResourceIds2;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qihoo360.accounts.ui.base.p.DirectAuthLoginPresenter;

import unnamed.BasePage;
import unnamed.AuthClickRegistrar;
import unnamed.PageRegistration;
import unnamed.PlatformItem;
import unnamed.PlatformItemFactory;
import unnamed.ResourceIds2.LayoutIds;

@PageRegistration(pageClasses = DirectAuthLoginPresenter.class)
public class DirectAuthLoginViewFragment extends BasePage implements AuthClickRegistrar {
    private View mRootView;
    private String mLoginType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(LayoutIds.view_fragment_loading_empty, container, false);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }


        // savedInstanceState is dereferenced with no null check, so it must be non-null. A missing
        // key falls back to the default given here.
        mLoginType = savedInstanceState.getString("qihoo_accounts_auth_login_type", "");

        return mRootView;
    }

    @Override
    public void setAuthClickListener(AuthClickListener callback) {
        PlatformItem item = PlatformItemFactory.getInstance().createItem(mLoginType);
        // Either the callback receives the resolved platform, or the activity's existForBack ends
        // the page.
        if (item != null) {
            callback.call(item.getPlatformName(), item.getProcessor());
        } else {
            mActivity.existForBack(0, null);
        }
    }
}
