/*
 * Drives a bind-mobile step that starts on the first resume once the argument bundle carried
 * non-empty q and t values. It shows a loading dialog and calls AccountToken.getSecWays. 300 ms
 * after a successful reply it takes one of three paths. A secure mobile number triggers a
 * user-info refresh that finishes the activity with the account. An email opens the sec-ways view.
 * Anything else opens the bind-mobile view. RPC errors show a toast and exit. mQueryToken is built
 * in onCreate and read in onResume. mLoadingDialog is shared by the RPC callbacks, the refresh
 * callbacks and onDestroy.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.model.SecWaysModel;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.BasePresenter;
import unnamed.DialogUtils;
import unnamed.DoingDialogHelper;
import unnamed.ErrorMessageHelper;
import unnamed.OnceRunner;
import unnamed.ResourceIds;
import unnamed.ResourceIds2;
import unnamed.RpcCallback;
import unnamed.TimeoutDialog;
import unnamed.ToastManager;
import unnamed.TokenInfo;
import unnamed.TokenRefreshCallback;
import unnamed.UserInfoRefresher;
import unnamed.ViewThemer;

public class FlowBindMobilePresenter extends BasePresenter<Object> {

    /**
     * onResume hands the bind request to this runner's runOnce rather than calling it directly.
     */
    private OnceRunner mFirstRun = new OnceRunner();

    /**
     * Created in accountBindMobile and dismissed by the success, error and refresh callbacks and
     * by onDestroy; the single-string onInvalidQT leaves it alone.
     */
    private TimeoutDialog mLoadingDialog;
    private BindMobileActionCallback mBindCallback;
    private String mQuery;
    private String mToken;
    private Bundle mArgBundle;
    /**
     * Stays null unless both q and t are non-empty, which sends accountBindMobile into its
     * not-logged-in branch.
     */
    private HashMap<String, String> mQueryToken;

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        mArgBundle = args;
        // args must be non-null here; the callback may be absent and is then null, but a stored
        // value of another type makes this cast throw.
        mBindCallback = (BindMobileActionCallback) mArgBundle.getSerializable("qihoo_account_bind_mobile_callback");
        mQuery = mArgBundle.getString("qihoo_account_q");
        mToken = mArgBundle.getString("qihoo_account_t");
        // For example q = "a" and t = "" leaves mQueryToken null, so no request is made.
        if (!TextUtils.isEmpty(mQuery) && !TextUtils.isEmpty(mToken)) {
            mQueryToken = new HashMap<String, String>();
            mQueryToken.put("Q", mQuery);
            mQueryToken.put("T", mToken);
        }
    }

    /**
     * Writes under the same keys onCreate reads, so a presenter created with this bundle gets its
     * callback, q and t back.
     */
    public static Bundle generateArgsBundle(BindMobileActionCallback callback, String q, String t) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("qihoo_account_bind_mobile_callback", callback);
        bundle.putString("qihoo_account_q", q);
        bundle.putString("qihoo_account_t", t);
        return bundle;
    }

    @Override
    public void onResume() {
        super.onResume();
        mFirstRun.runOnce(new OnceRunner.Task() {
            @Override
            public void execute() {
                accountBindMobile(mQueryToken);
            }
        });
    }

    private void accountBindMobile(HashMap<String, String> queryToken) {
        if(queryToken != null && !queryToken.isEmpty()) {
            // The dialog is raised before the request; its timeout listener only dismisses it and
            // does not stop the request.
            mLoadingDialog = DoingDialogHelper.getInstance().showDoingDialog(mActivity,
                    11, new TimeoutDialog.TimeoutListener() {

                        @Override
                        public void onTimeout(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
            QucRpc rpc = new QucRpc(mActivity, AppConfig2.getInstance(), new RpcCallback() {
                @Override
                public void onRpcSuccess(RpcResponseInfo response) {
                    // The cast holds because the parser passed to rpc.request below always builds
                    // a SecWaysResponseInfo.
                    final SecWaysModel model = ((SecWaysResponseInfo) response).secWaysModel;
                    // A no-argument Handler posts to the calling thread's Looper, so the branch
                    // below runs on that thread after a 300 ms delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A secure mobile number takes priority over any email; the dialog
                            // stays open until a refresh callback closes it.
                            if (model != null && model.mSecMobile != null && !TextUtils.isEmpty(model.mSecMobile.mNumber)) {
                                // 有手机号直接绑定
                                String mobile = model.mSecMobile.mZone + model.mSecMobile.mNumber;
                                refreshUserInfo(mobile, mQuery, mToken);
                            } else if (model != null && (!TextUtils.isEmpty(model.mLoginEmail) || !TextUtils.isEmpty(model.mSecEmail))) {
                                // 有绑定邮箱参数
                                Bundle newBundle = SecWaysPresenter.generateArgsBundle(model,
                                        ((SecWaysResponseInfo) response).verifyToken);
                                // Merging keeps the callback, q and t keys alongside the model and
                                // verify token for the next view.
                                mArgBundle.putAll(newBundle);
                                DialogUtils.dismissDialog(mActivity, mLoadingDialog);
                                showView("qihoo_account_sec_ways", mArgBundle, true);
                            } else {
                                // 不存在绑定入口
                                DialogUtils.dismissDialog(mActivity, mLoadingDialog);
                                // Reached when the model is null or has neither a mobile number
                                // nor an email.
                                showView("qihoo_account_bind_mobile", mArgBundle, true);
                            }
                        }
                    }, 300);
                }

                @Override
                public void onRpcError(int errno, int subErrno, String errmsg, RpcResponseInfo resInfo) {
                    DialogUtils.dismissDialog(mActivity, mLoadingDialog);
                    ToastManager.getInstance().showToast(mActivity, ErrorMessageHelper.getErrorMessage(mActivity, errno,
                            subErrno, errmsg));
                    // Leaves the flow after the error toast, with the same result code used when
                    // no q or t was given.
                    mActivity.existForBack(2835, null);
                }
            });

            // The response text goes through SecWaysResponseInfo.from, which is what lets
            // onRpcSuccess cast it.
            rpc.request("AccountToken.getSecWays", null, queryToken, null,
                    new QucRpc.ResponseParser() {
                        @Override
                        public RpcResponseInfo parser(String s) {
                            SecWaysResponseInfo info = new SecWaysResponseInfo();
                            info.from(s);
                            return info;
                        }
                    });
        } else {
            // Missing q or t: shows the not-logged-in message and exits without any request.
            ToastManager.getInstance().showToast(mActivity, ViewThemer.getResourceString(mActivity,
                    ResourceIds2.StringIds.qihoo_accounts_not_login));
            mActivity.existForBack(2835, null);
        }
    }

    /**
     * A non-static inner class, so from can call the presenter's parseSecWaysJsonObject.
     */
    class SecWaysResponseInfo extends RpcResponseInfo {
        SecWaysModel secWaysModel;
        String verifyToken;

        @Override
        public void from(JSONObject o) {
            super.from(o);
            // A reply without a "secways" object yields a null model, which leads to the
            // bind-mobile view.
            secWaysModel = parseSecWaysJsonObject(o.optJSONObject("secways"));
            // optString gives an empty string when "vt" is absent.
            verifyToken = o.optString("vt");
        }
    }

    /**
     * Returns null only for a null input; otherwise returns a model that may be partly filled.
     */
    private SecWaysModel parseSecWaysJsonObject(JSONObject data) {
        if (data == null) {
            return null;
        }

        SecWaysModel model = new SecWaysModel();
        try {
            // optString returns "" for absent keys, and TextUtils.isEmpty treats that the same as
            // having no email.
            model.mSecEmail = data.optString("secEmail");
            model.mLoginEmail = data.optString("loginEmail");
            SecWaysModel.SecMobile secMobile = new SecWaysModel.SecMobile();
            JSONObject secMobileObject = data.optJSONObject("secMobile");
            if (secMobileObject != null) {
                secMobile.mZone = secMobileObject.getString("zone");
                secMobile.mNumber = secMobileObject.getString("number");
            } else {
                secMobile = null;
            }

            model.mSecMobile = secMobile;

        } catch (JSONException e) {
            // keep the fields parsed so far
        }
        return model;
    }

    /**
     * 更新手机号之后更新用户信息
     *
     * @param mobile    手机号
     * @param q         q
     * @param t         t
     */
    private void refreshUserInfo(String mobile, String q, String t) {
        // The combined mobile string is passed as the refresher's first argument along with the
        // current q and t.
        UserInfoRefresher refresher = new UserInfoRefresher(mActivity, AppConfig2.getInstance(), new
                TokenRefreshCallback() {

                    @Override
                    public void onRefreshSuccess(TokenInfo info) {
                        DialogUtils.dismissDialog(mActivity, mLoadingDialog);
                        if (mBindCallback != null) {
                            mBindCallback.bindMobileSuccess(mActivity, info);
                        }
                        // Reuses the activity's own intent and adds the converted account as a
                        // parcelable extra before exiting.
                        Intent intent = mActivity.getIntent();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("qihoo_account_user_info", info.toQihooAccount());
                        intent.putExtras(bundle);
                        mActivity.existForBack(2834, intent);
                    }

                    @Override
                    public void onInvalidQT(String errors) {
                        // empty
                    }

                    @Override
                    public void onInvalidQT(int errno, int subErrno, String errmsg) {
                        // Dismisses and toasts but does not exit, so the user remains on this
                        // screen.
                        DialogUtils.dismissDialog(mActivity, mLoadingDialog);
                        ToastManager.getInstance().showToast(mActivity, ErrorMessageHelper.getErrorMessage(mActivity,
                                errno, subErrno, errmsg));
                    }

                    @Override
                    public void onRefreshError(int errno, int subErrno, String errmsg) {
                        DialogUtils.dismissDialog(mActivity, mLoadingDialog);
                        ToastManager.getInstance().showToast(mActivity, ErrorMessageHelper.getErrorMessage(mActivity,
                                errno, subErrno, errmsg));
                    }
                });
        refresher.refresh(mobile, q, t);
    }

    @Override
    public void onDestroy() {
        // Closes a still-visible loading dialog so it does not outlive the activity window.
        DialogUtils.dismissDialogIfShowing(mLoadingDialog);
        super.onDestroy();
    }

}
