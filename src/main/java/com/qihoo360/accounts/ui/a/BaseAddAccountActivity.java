/*
 * Shared base for the add-account activities. It names the DoingDialog, ErrorDialog and
 * PromptDialog classes as the dialog implementations and SampleJump as the default navigator. On
 * create it hands the custom request params from the intent to AlertUiVersion. It hides the
 * keyboard on every resume and saves all sessions through AccountSessionManager on every stop.
 * Subclasses override createJumpManager to act as their own navigator.
 */
package com.qihoo360.accounts.ui.a;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.qihoo360.accounts.ui.DoingDialog;
import com.qihoo360.accounts.ui.ErrorDialog;
import com.qihoo360.accounts.ui.PromptDialog;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.SampleJump;
import com.qihoo360.accounts.ui.tools.AlertUiVersion;

import unnamed.AccountActivityHelper;
import unnamed.AccountSessionManager;
import unnamed.DialogView;
import unnamed.ErrorDialogView;
import unnamed.LoadingView2;
import unnamed.PageNavigator;

public abstract class BaseAddAccountActivity extends AppViewActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() returns null when the intent carries no extras, so this activity has to be
        // started with extras. The nested bundle may be null and is passed on as it is.
        Bundle arguments = getIntent().getExtras();
        Bundle bundle = arguments.getBundle("qihoo_account_custome_request_params");
        AlertUiVersion.init(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AccountActivityHelper.hideKeyboard(this);
    }

    @Override
    public Class<? extends LoadingView2> createDoingDialog() {
        // Returns a class rather than an instance; the same holds for the error and prompt dialog
        // factories below.
        return DoingDialog.class;
    }

    @Override
    public PageNavigator createJumpManager() {
        return new SampleJump(this);
    }

    @Override
    public Class<? extends ErrorDialogView> createErrorDialog() {
        return ErrorDialog.class;
    }

    @Override
    public Class<? extends DialogView> createPromptDialog() {
        return PromptDialog.class;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sessions are saved on every stop, not only when the activity finishes, so a backgrounded
        // activity still persists them.
        AccountSessionManager.get(getApplicationContext()).saveAll();
    }
}
