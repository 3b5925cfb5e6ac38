/*
 * Registers two pages and acts as its own navigator. jump starts the add-account activity that
 * AccountActivityResolver returns for the full-page flag, passing along the params, this
 * activity's extras and the first page key. Any result for that request, cancel included, is
 * passed back and finishes this activity.
 */
package com.qihoo360.accounts.ui.a;

import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.ui.v.DirectAuthLoginViewFragment;
import com.qihoo360.accounts.ui.v.FlowBindMobileEmptyViewFragment;

import unnamed.AccountActivityResolver;
import unnamed.PageNavigator;

public class EmptyViewDialogAddAccountActivity extends BaseAddAccountActivity implements PageNavigator{

    private final int REQUEST_LOGIN = 100;

    @Override
    public void initAllPages() {
        addPage("qihoo_account_direct_oauth_login", DirectAuthLoginViewFragment.class);
        addPage("qihoo_account_flow_bind_mobile_empty", FlowBindMobileEmptyViewFragment.class);
    }

    @Override
    public PageNavigator createJumpManager() {
        return this;
    }

    @Override
    public void jump(String firstPage, Bundle param, boolean isFullpage) {
        // The full-page flag comes from param, and a null param counts as false.
        Intent intent = new Intent(this, AccountActivityResolver.getAddAccountActivityClass(param != null && param.getBoolean("qihoo_account_is_full_page")));
        if (param != null) {
            intent.putExtras(param);
        }
        try {
            // This activity's extras are copied after param and override it on duplicate keys; a
            // failure here is ignored.
            intent.putExtras(getIntent().getExtras());
        } catch (Exception e) { }
        intent.putExtra("qihoo_account_first_page", firstPage);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    @Override
    public void jump(String firstPage, Bundle param, int lunchMode) {
        jump(firstPage, param,false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unlike DialogAddAccountActivity, a cancelled result also finishes this activity and
        // passes RESULT_CANCELED back.
        if (requestCode == REQUEST_LOGIN) {
            setResult(resultCode, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
