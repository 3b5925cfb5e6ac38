/*
 * Adds the SSO account list to the add-account screen by forwarding the bundle, activity results
 * and destruction to a SsoAccountLogin, and registers MaxHeightListViewHelper for
 * MaxHeightListView in its inflater factory.
 */
package com.qihoo360.accounts.sso;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.qihoo360.accounts.sso.widget.MaxHeightListView;
import com.qihoo360.accounts.sso.widget.MaxHeightListViewHelper;
import com.qihoo360.accounts.ui.a.AddAccountActivity;

import unnamed.ThemeInflaterFactory;

public class SsoAddAccountActivity extends AddAccountActivity {
    
    private SsoAccountLogin mSsoAccountLogin;
    
    @Override
    public void onCreate(Bundle savedInstanceState) { // 初始化
        // Built before super.onCreate so that initBundle or onActivityResult, if the superclass
        // reaches them during creation, find it non-null.
        mSsoAccountLogin = new SsoAccountLogin(this);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public ThemeInflaterFactory createFactory(LayoutInflater.Factory factory) {
        ThemeInflaterFactory inflaterFactory = new ThemeInflaterFactory(factory);
        // The helper is registered under the view's fully qualified class name.
        inflaterFactory.addHelper(MaxHeightListView.class.getName(), new MaxHeightListViewHelper());
        return inflaterFactory;
    }
    
    @Override
    public void initBundle(Bundle bundle) { // 若首先登陆第一个配置指定页，加载多账号
        mSsoAccountLogin.init(bundle);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mSsoAccountLogin.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onDestroy() {
        // The SSO worker is stopped and its API and dialogs released before the activity's own
        // teardown runs.
        mSsoAccountLogin.onDestroy();
        super.onDestroy();
    }
    
}
