/*
 * Drives a screen that verifies an email security method: the user asks for a code to be mailed,
 * then submits it. onCreate reads the email, type, vt and optional Q/T values from the arguments,
 * and onResume wires the send and next buttons. Each action has its own pending flag and progress
 * dialog, and both are cleared on RPC success, on RPC error, or when the dialog times out. A
 * successful check stores the returned vt in the forwarded bundle and opens the bind-mobile view.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

import java.util.HashMap;

import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.BasePresenter;
import unnamed.ClickCallback;
import unnamed.CodeValidator;
import unnamed.DialogUtils;
import unnamed.DoingDialogHelper;
import unnamed.ErrorMessageHelper;
import unnamed.AccountActivityHelper;
import unnamed.RpcCallback;
import unnamed.TimeoutDialog;
import unnamed.ToastManager;
import unnamed.VerifyEmailView;

public class VerifySecWayEmailPresenter extends BasePresenter<VerifyEmailView> {
    private String mVt;
    private Bundle mNextBundle;
    private String mEmail;
    private String mEmailType; // 验证邮箱类型
    /**
     * Stays null unless both the q and t arguments are non-empty; when set, it goes as the third
     * argument of both requests.
     */
    private HashMap<String, String> mQT;

    private TimeoutDialog mSendSmsCodeDialog;
    /**
     * Blocks repeat taps while a send request is outstanding.
     */
    private boolean mSendSmsCodePending = false;

    private TimeoutDialog mVerifyDialog;
    private boolean mVerifyPending = false;

    /**
     * Clears the pending flag on timeout, so the user can tap send again even if the RPC never
     * answers.
     */
    private final TimeoutDialog.TimeoutListener mSendSmsCodeTimeOutListener = new TimeoutDialog.TimeoutListener() {

        @Override
        public void onTimeout(Dialog dlg) {
            mSendSmsCodePending = false;
            dlg.dismiss();
        }
    };

    private final TimeoutDialog.TimeoutListener mVerifyTimeOutListener = new TimeoutDialog.TimeoutListener() {

        @Override
        public void onTimeout(Dialog dlg) {
            mVerifyPending = false;
            dlg.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        // The arguments bundle itself is kept, not a copy, so the vt added after verification also
        // appears in the original arguments before being forwarded.
        mNextBundle = args;
        mEmail = args.getString("qihoo_account_verify_email");
        mEmailType = args.getString("qihoo_account_verify_email_type");
        mVt = args.getString("qihoo_account_sec_ways_vt");
        String q = args.getString("qihoo_account_q");
        String t = args.getString("qihoo_account_t");

        if (!TextUtils.isEmpty(q) && !TextUtils.isEmpty(t)) {
            mQT = new HashMap<String, String>();
            mQT.put("Q", q);
            mQT.put("T", t);
        }
        mView.setVerifyEmailTips(args.getString("qihoo_account_verify_email_top_tips"));
    }

    /**
     * Fills only the email, type and tips keys; the vt, q and t keys that onCreate also reads are
     * not set here.
     */
    public static Bundle generateArgsBundle(String email, String emailType, String topTips) {
        Bundle args = new Bundle();
        args.putString("qihoo_account_verify_email", email);
        args.putString("qihoo_account_verify_email_type", emailType);
        args.putString("qihoo_account_verify_email_top_tips", topTips);
        return args;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With an empty email nothing is shown, and doCommandSendSmsCode will also refuse to send.
        if (!TextUtils.isEmpty(mEmail)) {
            mView.setVerifyEmail(mEmail);
        }
        // The callbacks are set again on every resume; each new one replaces the view's previous
        // listener.
        mView.setSendSmsListener(new ClickCallback() {
            @Override
            public void call() {
                doCommandSendSmsCode();
            }
        });

        mView.setNextActoin(new ClickCallback() {
            @Override
            public void call() {
                doVerifyEmailCode();
            }
        });
    }

    private void doCommandSendSmsCode() {
        AccountActivityHelper.hideKeyboard(mActivity);
        // The keyboard is hidden before this check, so it closes even when a tap is ignored.
        if (mSendSmsCodePending) {
            return;
        }
        // Returns quietly without setting the pending flag or showing a dialog.
        if (TextUtils.isEmpty(mEmail)) {
            return;
        }
        // Set before the dialog and request so a second tap during the call is ignored.
        mSendSmsCodePending = true;

        // 等待dialog
        mSendSmsCodeDialog =
                DoingDialogHelper.getInstance().showDoingDialog(mActivity,
                        5,
                        mSendSmsCodeTimeOutListener);

        QucRpc rpc =
                new QucRpc(mActivity, AppConfig2.getInstance(),
                        new RpcCallback() {
                            @Override
                            public void onRpcSuccess(RpcResponseInfo responseInfo) {
                                mSendSmsCodePending = false;
                                closeSendSmsCodeDialog();
                                // The countdown starts only after the server accepts, so a failed
                                // send leaves the button usable.
                                mView.showSendSmsCountDown120s();
                            }

                            @Override
                            public void onRpcError(int errorType, int errorCode, String errorMsg, RpcResponseInfo raw) {
                                mSendSmsCodePending = false;
                                closeSendSmsCodeDialog();
                                ToastManager.getInstance().showToast(mActivity, ErrorMessageHelper.getErrorMessage(mActivity, errorType, errorCode, errorMsg));
                            }
                        });

        // The parameter map is built when the request is made, so it reads the current email and
        // type; vtype is null if the type argument was missing.
        rpc.request("CommonAccount.sendEmsCode", new HashMap<String, String>() {
            {
                put("email", mEmail);
                put("vtype", mEmailType);
            }
        }, mQT);
    }

    private void closeSendSmsCodeDialog() {
        DialogUtils.dismissDialog(mActivity, mSendSmsCodeDialog);
    }

    private void doVerifyEmailCode() {
        AccountActivityHelper.hideKeyboard(mActivity);
        // Pending is checked before the code is read, so a tap during verification does nothing.
        if (mVerifyPending) {
            return;
        }
        final String emailCode = mView.getSmsCode();
        // An invalid code returns before the pending flag is set, leaving the user free to correct
        // it and retry.
        if (!CodeValidator.validateEmailCode(mActivity, emailCode)) {
            return;
        }

        mVerifyPending = true;
        mVerifyDialog =
                DoingDialogHelper.getInstance().showDoingDialog(mActivity,
                        3,
                        mVerifyTimeOutListener);

        QucRpc rpc =
                new QucRpc(mActivity, AppConfig2.getInstance(),
                        new RpcCallback() {
                            @Override
                            public void onRpcSuccess(RpcResponseInfo responseInfo) {
                                mVerifyPending = false;

                                closeVerifyEmailCodeDialog();

                                // This cast depends on the parser passed to requestWithParser
                                // below, which builds a VerifyResponseInfo.
                                VerifyResponseInfo info = (VerifyResponseInfo) responseInfo;

                                // The returned vt is what the bind-mobile view receives under its
                                // own key; it comes alongside the other arguments already in the
                                // bundle.
                                mNextBundle.putString("qihoo_account_bind_mobile_vt", info.vt);
                                showView("qihoo_account_bind_mobile", mNextBundle, true);
                            }

                            @Override
                            public void onRpcError(int errorType, int errorCode, String errorMsg, RpcResponseInfo raw) {
                                mVerifyPending = false;

                                closeVerifyEmailCodeDialog();

                                ToastManager.getInstance().showToast(mActivity, ErrorMessageHelper.getErrorMessage(mActivity, errorType, errorCode, errorMsg));
                            }

                        });


        // The vt sent here is the one from the arguments; the server answers with a new vt for the
        // next step.
        rpc.requestWithParser("AccountToken.checkSecWay", new HashMap<String, String>() {
            {
                put("vtype", mEmailType);
                put("vc", emailCode);
                put("vt", mVt);
            }
        }, mQT, null, new QucRpc.ResponseParser() {

            @Override
            public RpcResponseInfo parser(String response) {
                VerifyResponseInfo info = new VerifyResponseInfo();
                info.from(response);
                return info;
            }
        });
    }

    private void closeVerifyEmailCodeDialog() {
        DialogUtils.dismissDialog(mActivity, mVerifyDialog);
    }

    @Override
    public void onDestroy() {
        // Dismisses whichever progress dialogs are still showing, so none outlive the presenter;
        // the pending flags are not reset.
        DialogUtils.dismissDialogIfShowing(mSendSmsCodeDialog);
        DialogUtils.dismissDialogIfShowing(mVerifyDialog);
        super.onDestroy();
    }


    /**
     * Adds the vt and istrust fields from the checkSecWay response to the base response fields;
     * optString and optBoolean yield defaults when a key is absent.
     */
    class VerifyResponseInfo extends RpcResponseInfo {
        boolean isTrust;
        String vt;

        @Override
        public void from(JSONObject obj) {
            super.from(obj);
            isTrust = obj.optBoolean("istrust");
            vt = obj.optString("vt");
        }
    }
}
