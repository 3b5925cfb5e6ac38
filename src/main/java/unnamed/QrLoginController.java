package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Presenter of QrcodeOkActivity, the page that confirms a sign-in by QR code: another screen shows
 * a code, this app scanned it. confirmScan tells the sign-in server which signed-in account scanned
 * the code (CommonAccount.scanQrcode); the user then lets that other screen in (confirmLogin,
 * CommonAccount.confirmQrcodeLogin) or turns it down (cancel, CommonAccount.cancelQrcodeLogin).
 * The start arguments carry the code's token and the signed-in account; without an account the
 * page offers the sign-in screens first.
 */
public class QrLoginController {

    /** The scanned code's token. */
    public static final String KEY_QRCODE_TOKEN = "qihoo_account_qrcode_token";
    /** The signed-in account (a QihooAccount). */
    public static final String KEY_ACCOUNT = "qihoo_account_user_info";

    /** The server knows no such code, or its time ran out. */
    static final int ERRNO_QRCODE_EXPIRED = 1070;
    /** The session (Q/T) is no longer valid, as for CommonAccount.getUserInfo. */
    static final int ERRNO_SESSION_INVALID = 1042;

    private static final int REQUEST_LOGIN = 1;

    private final Activity mActivity;
    private final AccountPageView mView;
    private String mToken;
    private QihooAccount mAccount;
    private Dialog mDoingDialog;

    public QrLoginController(Activity activity, AccountPageView view) {
        mActivity = activity;
        mView = view;
    }

    public void readArguments(Bundle args) {
        if (args != null) {
            mToken = args.getString(KEY_QRCODE_TOKEN);
            mAccount = args.getParcelable(KEY_ACCOUNT);
        }
    }

    public void showUserInfo() {
        if (mAccount != null) {
            mView.showUserInfo(mAccount.getDisplayName(), mAccount);
        }
    }

    /** Without a usable account the user signs in first; the scan is sent once one is known. */
    public void confirmScan() {
        if (mAccount == null || !mAccount.isValid()) {
            showNotLogin();
            return;
        }
        mView.showLoading();
        request("CommonAccount.scanQrcode", new RpcCallback() {
            @Override
            public void onRpcSuccess(RpcResponseInfo info) {
                mView.showOathView(mAccount.getDisplayName(), mAccount);
            }

            @Override
            public void onRpcError(int errorType, int errno, String errmsg, RpcResponseInfo info) {
                if (errno == ERRNO_QRCODE_EXPIRED) {
                    mView.showQrcodeExpire(new ClickCallback() {
                        @Override
                        public void call() {
                            // a new code is scanned from the other screen
                            mActivity.finish();
                        }
                    });
                } else if (errno == ERRNO_SESSION_INVALID) {
                    mAccount = null;
                    showNotLogin();
                } else {
                    mView.showOtherErrorPage(ErrorMessageHelper.getErrorMessage(mActivity, errorType, errno, errmsg),
                            new ClickCallback() {
                                @Override
                                public void call() {
                                    confirmScan();
                                }
                            });
                }
            }
        });
    }

    public void confirmLogin() {
        mDoingDialog = DoingDialogHelper.getInstance().showDoingDialog(mActivity, 1, null);
        request("CommonAccount.confirmQrcodeLogin", new RpcCallback() {
            @Override
            public void onRpcSuccess(RpcResponseInfo info) {
                closeTimeoutDialog();
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
            }

            @Override
            public void onRpcError(int errorType, int errno, String errmsg, RpcResponseInfo info) {
                closeTimeoutDialog();
                mView.showOtherErrorPage(ErrorMessageHelper.getErrorMessage(mActivity, errorType, errno, errmsg),
                        new ClickCallback() {
                            @Override
                            public void call() {
                                confirmScan();
                            }
                        });
            }
        });
    }

    /** Tells the server the sign-in is turned down (when an account scanned it) and closes the page. */
    public void cancel() {
        if (mAccount != null && mAccount.isValid() && !TextUtils.isEmpty(mToken)) {
            request("CommonAccount.cancelQrcodeLogin", new RpcCallback() {
                @Override
                public void onRpcSuccess(RpcResponseInfo info) {
                }

                @Override
                public void onRpcError(int errorType, int errno, String errmsg, RpcResponseInfo info) {
                }
            });
        }
        mActivity.setResult(Activity.RESULT_CANCELED);
        mActivity.finish();
    }

    public void closeTimeoutDialog() {
        DialogUtils.dismissDialog(mActivity, mDoingDialog);
        mDoingDialog = null;
    }

    /** The sign-in screens answer with the account under "data". */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK && data != null) {
            QihooAccount account = data.getParcelableExtra("data");
            if (account != null) {
                mAccount = account;
                showUserInfo();
                confirmScan();
            }
        }
    }

    private void showNotLogin() {
        mView.showNotLoginView(new ClickCallback() {
            @Override
            public void call() {
                mView.toLoginPage(null, REQUEST_LOGIN);
            }
        });
    }

    private void request(String method, RpcCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", mToken != null ? mToken : "");
        Map<String, String> qt = new HashMap<String, String>();
        qt.put("Q", mAccount.qCookie);
        qt.put("T", mAccount.tCookie);
        new QucRpc(mActivity, AppConfig2.getInstance(), callback).request(method, params, qt);
    }
}
