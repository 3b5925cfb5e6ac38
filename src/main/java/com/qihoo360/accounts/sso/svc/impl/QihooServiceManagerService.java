/*
 * Binder implementation of the account manager interface that client apps call across processes.
 * Each account and user-data call first refuses work when the local stop file exists.
 * enforceCallingPermission then checks that the claimed package belongs to the calling uid and has
 * PayAuthManager check that package's ClientInfo, whose authorized, read and write flags decide
 * whether the call reaches the AccountStore. authClient registers a client: its callback stores a
 * ClientInfo and posts a message, so handleAuthClientByServer sends the package signature to the
 * server through CSAuth, whose listener stores the resulting ClientInfo and saves it. close
 * persists that state.
 */
package com.qihoo360.accounts.sso.svc.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo360.accounts.IQihooAccountManager;
import com.qihoo360.accounts.IQihooAmResponse;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.CSAuth;
import com.qihoo360.accounts.api.auth.p.model.CsAuthResult;
import com.qihoo360.accounts.api.auth.p.model.CsAuthServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AccountFileUtils;
import unnamed.AccountStore;
import unnamed.AppConfig2;
import unnamed.AuthCallback;
import unnamed.ClientInfo;
import unnamed.PackageUtils2;
import unnamed.PayAuthManager;
import unnamed.SignatureUtil;

public class QihooServiceManagerService extends IQihooAccountManager.Stub {

	private static final String TAG = QihooServiceManagerService.class
			.getSimpleName();

	/**
	 * Upper bound on value length in setUserData: a 128-character value is stored, while 129
	 * characters are rejected with 20018.
	 */
	private static final int MAX_USER_DATA_LENGTH = 128;

	private final Context mContext;

	AccountStore mModel;

	private final PackageManager mPackageManager;

	/**
	 * While this file exists, checkServiceStatus makes the account and user-data calls throw
	 * IllegalStateException.
	 */
	private final File mStopFile;

	private static final int MSG_AUTH_CLIENT_BY_SERVER = 1;

	// 认证三方调用绑定
	private PayAuthManager mValidatorTools = null;

    /**
     * Bound to the Looper of the thread that constructs this object; authClient posts to it so
     * server authentication runs as a separate message on that looper instead of inside the
     * verification callback.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTH_CLIENT_BY_SERVER: {
                    String packageName = (String) msg.obj;
                    handleAuthClientByServer(packageName);
                }
                    break;
            }
        }
    };
    
	public QihooServiceManagerService(Context context, AccountStore model) {
		super();
		mContext = context;
		mModel = model;

		mPackageManager = mContext.getPackageManager();

		// 定义文件
		// 初始化认证权限
		mValidatorTools = new PayAuthManager(mContext,
				"D98CAC33C34F4862DBC7B7F2B8B568DB.dat");
		mStopFile = AccountFileUtils.getLocalStopFile(mContext);

	}

	/**
	 * Only writes PayAuthManager's client state to its file; nothing else is released.
	 */
	public final void close() {

		if (mValidatorTools != null) {
			mValidatorTools.saveToFile(mContext);
		}
	}

	@Override
	public void authClient(final String packageName,
			final IQihooAmResponse response) throws RemoteException {
		// The claimed package must belong to the calling uid; on a mismatch, the response gets
		// 20009 before the SecurityException goes back to the caller.
		if (!isValidCallingPackage(packageName)) {
			if (null != response) {
				errorNotify(response, 10002, 20009, null);
			}
			throw new SecurityException(
					"Permission Deny: package does not match caller");
		}
		// 认证第三方
		mValidatorTools.verifyClient(mContext, packageName, mPackageManager,
				new AuthCallback() {
					@Override
					public void onResult(Bundle result)    throws RemoteException {
						if (null != response) {
							response.onResult(result);
						}
					}

                    @Override
                    public void onError(int from, int errorCode, String error)    throws RemoteException {
						if (null != response) {

							response.onError(from, errorCode, error);
						}

					}

                    // An unauthorized clientInfo replaces the stored entry with ClientInfo.create
                    // and reports 20020. The re-read entry then decides a second outcome: 20021
                    // when it is not authorized, or storing clientInfo and onResult(null) when it
                    // is authorized or absent. The config check and the server message follow in
                    // every case, so one call can notify the response more than once.
                    @Override
                    public void onVerifyCustome(ClientInfo clientInfo)    throws RemoteException {

						//IF NOT INIT 
						if (!clientInfo.isAuthorized()) {

							ClientInfo initInfo = ClientInfo.create(packageName);
							//初始化clientInfo, 存储, 返回ERROR
							mValidatorTools.putClientInfo(packageName,
									initInfo);
							if (null != response) {
								response.onError(
										10002,
										20008,
										Integer.toString(20020));
							}
						}
						//check cach
						//已存在
						ClientInfo newInfo = mValidatorTools
								.getClientInfo(packageName);
						if (newInfo != null) {
							if (!newInfo.isAuthorized()) {
								if (null != response) {
									response.onError(
											10002,
											20008,
											Integer.toString(20021));
								}
							} else{
								
								mValidatorTools.putClientInfo(packageName,
										clientInfo);
								if (null != response) {
									response.onResult(null);
								}
							}
						}else{
							mValidatorTools.putClientInfo(packageName,
									clientInfo);
							if (null != response) {
								response.onResult(null);
							}
						}
						
						// 配置不完整时返回错误
						AppConfig2 config = AppConfig2.getInstance();

						if (config.isIncomplete()) {
							if (null != response) {
								response.onError(
										10002,

										20008,
										Integer.toString(20021));
							}

						}

						// 交由服务器认证
						mHandler.obtainMessage(MSG_AUTH_CLIENT_BY_SERVER,
								packageName).sendToTarget();

					}
				});
				
	}

	/**
	 * 获取所有的账号
	 */
	@Override
	public QihooAccount[] getAccounts(String packageName,
			IQihooAmResponse response) throws RemoteException {

		// 服务是否已停用
		checkServiceStatus();
		// 权限判断,是否允许该包app调用此接口
		enforceCallingPermission(packageName,
				4, response);
		return mModel.getAccounts(packageName);

	}

	/**
	 * 添加账号
	 */
	@Override
	public void addAccount(Bundle options, String packageName,
			IQihooAmResponse response) {
		// 这里不做实现
		throw new RuntimeException(
				"The interface:addAccount without implementation, not available!");
	}

	/**
	 * 删除账号
	 */
	@Override
	public void removeAccount(QihooAccount account, String packageName,
			IQihooAmResponse response) throws RemoteException {

		checkServiceStatus();
		// 权限判断,是否允许该包app调用此接口
		enforceCallingPermission(packageName,
				8, response);

		// Deletes through deleteAccount without the calling package, unlike detachAccount, which
		// passes it to the store.
		mModel.deleteAccount(account);

	}

	/**
	 * 保存账号
	 */
	@Override
	public boolean attachAccount(QihooAccount account, String packageName,
			IQihooAmResponse response) throws RemoteException {

		
		// Accounts of any other type return false before the stop-file and permission checks, so
		// the response hears nothing; a null account type throws NullPointerException here.
		if (!account.getAccountType().equals("default_360")) {
			return false;
		}
		
		checkServiceStatus();
		// 权限判断,是否允许该包app调用此接口
		enforceCallingPermission(packageName,
				8, response);

		return mModel.saveAccount(account, packageName);
	}

	/**
	 * 移除账号
	 */
	@Override
	public boolean detachAccount(QihooAccount account, String packageName,
			IQihooAmResponse response) throws RemoteException {

		checkServiceStatus();
		// 权限判断,是否允许该包app调用此接口
		enforceCallingPermission(packageName,
				8, response);

		return mModel.removeAccount(account, packageName);
	}

	@Override
	public String getUserData(QihooAccount account, String key,
			String packageName, IQihooAmResponse response)
			throws RemoteException {

		checkServiceStatus();
		// 权限判断,是否允许该包app调用此接口
		enforceCallingPermission(packageName,
				4, response);

		// An empty key throws IllegalArgumentException only when there is no response to notify;
		// otherwise the response gets 20015 and null is returned.
		if (TextUtils.isEmpty(key)) {
			if (null == response) {
				throw new IllegalArgumentException(
						"[getUserData] key is empty");
			}
			errorNotify(response, 10002,
					20015, null);
			return null;
		}
		return mModel.getData(account, key);

	}

	@Override
	public void setUserData(QihooAccount account, String key, String value,
			String packageName, IQihooAmResponse response)
			throws RemoteException {

		checkServiceStatus();
		// 权限判断,是否允许该包app调用此接口
		enforceCallingPermission(packageName,
				8, response);

		if (TextUtils.isEmpty(key)) {
			if (null == response) {
				throw new IllegalArgumentException("key is null!");
			}
			errorNotify(response, 10002,
					20015, null);
			return;
		}
		// A null value passes this check and reaches putData; an over-long value with no response
		// is dropped silently.
		if ((null != value && value.length() > MAX_USER_DATA_LENGTH)) {
			if (null != response) {
				errorNotify(response, 10002,
						20018, null);
			}
			return;
		}

		mModel.putData(account, key, value);
	}

	/*
	 * 用来检测服务是否连接成功
	 */
	@Override
	public boolean isAlive() {
		// Returns true whenever the binder call reaches this object, so a completed call shows the
		// connection works; the stop file is not consulted.
		return true;
	}

	private final void checkServiceStatus() {

		if ((null != mStopFile) && mStopFile.exists()) {
			throw new IllegalStateException("disabled service do nothing");
		}
	}

	/**
	 * Matches exactly against every package sharing the caller's uid. An empty name or
	 * a failed lookup gives false.
	 */
	private final boolean isValidCallingPackage(String packageName) {

        if (!TextUtils.isEmpty(packageName)) {
            // Binder.getCallingUid names the remote caller only while an incoming transaction is
            // being handled; elsewhere it returns this process's uid.
            int callingUid = Binder.getCallingUid();
            String[] pkgArray = null;
            try {
                pkgArray = mPackageManager.getPackagesForUid(callingUid);
            } catch (Exception e) {

            }
            if ((null != pkgArray) && pkgArray.length > 0) {
                for (int i = 0; i < pkgArray.length; i++) {
                    if (packageName.equals(pkgArray[i])) {
                        return true;
                    }

                }
            }
        }
        return false;
	}

	/**
	 * access is a bit mask tested in onVerifyCustome: 4 requires canRead and 8 requires canWrite,
	 * so getAccounts and getUserData pass 4, while removeAccount, attachAccount, detachAccount and
	 * setUserData pass 8. Denial is signalled by a SecurityException thrown inside the callback.
	 */
	private final void enforceCallingPermission(String packageName, int access,
			final IQihooAmResponse response) throws RemoteException {

		if (!isValidCallingPackage(packageName)) {
			if (null != response) {
				errorNotify(response, 10002, 20009, null);
			}
			throw new SecurityException(
					"Permission Deny: package does not match caller");
		}

		// 权限判断,是否允许该包app调用此接口
		mValidatorTools.checkAuth(mContext, packageName, mPackageManager,
				new AuthCallback() {

                    @Override
                    public void onResult(Bundle result)    throws RemoteException {
						if (null != response) {
							response.onResult(result);
						}

					}

                    @Override
                    public void onError(int from, int errorCode, String error) {
						if (null != response) {

							errorNotify(response, from, errorCode, error);
						}
					}

                    @Override
                    public void onVerifyCustome(ClientInfo info) {

						// Checks run in the order authorized, read, write, each notifying its own
						// code before throwing; with access 8, an unauthorized client gets 20009,
						// and an authorized one lacking write gets 20011.
						if (!info.isAuthorized()) {
							if (null != response) {
								errorNotify(response,
										10002,
										20009, null);
							}

							throw new SecurityException(
									"Permission Deny: Need client permission");
						}

						if (((access & 4) != 0)
								&& !info.canRead()) {

							if (null != response) {
								errorNotify(response,
										10002,
										20010,
										null);
							}

							throw new SecurityException(
									"Permission Deny: Need read permission");
						}

						if (((access & 8) != 0)
								&& !info.canWrite()) {
							if (null != response) {
								errorNotify(response,
										10002,
										20011,
										null);
							}
							throw new SecurityException(
									"Permission Deny: Need write permission");
						}

					}
				});

	}

	/**
	 * A RemoteException from the client is swallowed, so notifying cannot replace the
	 * SecurityException or return that follows.
	 */
	private final void errorNotify(IQihooAmResponse rs, int fromId, int errCode, String err) {

		try {
			rs.onError(fromId, errCode, err);
		} catch (RemoteException e) {
		}
	}

	/**
	 * 通过服务器认证第三方
	 */

	private final void handleAuthClientByServer(final String packageName) {

		// Empty names and incomplete config skip the request. Only the first signature hash is
		// sent; when none can be read, the package is stored with ClientInfo.create and no request
		// is made.
		if (TextUtils.isEmpty(packageName)) {
			return;
		}
		AppConfig2 config = AppConfig2.getInstance();
		if (config.isIncomplete()) {
			return;
		}
		// 认证服务器认证	
	        final List<CsAuthServer> apps = new ArrayList<CsAuthServer>();
	        CsAuthServer app = new CsAuthServer();
			String[] sigs = SignatureUtil.getSignatureHashes(mContext, packageName);
			if (null != sigs && sigs.length > 0) {
				app.sig = sigs[0];
				// For example, a package named "a" gets id 97; AuthClientListener accepts a result
				// only when its id equals this value.
				app.id = packageName.hashCode();
				app.pkg = packageName;
				try {
					PackageInfo pi = PackageUtils2.getPackageInfo(
							mContext.getPackageManager(), packageName, 0);
					// A failed package lookup leaves ver unset, but the request is still sent.
					app.ver  =Integer.toString(pi.versionCode);
				} catch (Throwable e) {

				}
				apps.add(app);
			}else{
				
				//初始化clientInfo, 存储, 
				ClientInfo client = ClientInfo.create(packageName);
				mValidatorTools.putClientInfo(packageName, client);
				return;
			}
		
		AuthClientListener listener = new AuthClientListener(app);
		CSAuth auth = new CSAuth(mContext, config, listener);
        auth.request(CsAuthServer.toJson(apps));

	}

	/**
	 * Handles the CSAuth reply for one package and examines only the first result. A matching id
	 * stores a ClientInfo built from its id, flags, values and body, then saves to file; an empty
	 * list or a mismatched id stores ClientInfo.create and saves. onAuthFailed changes nothing, so
	 * the stored entry stays as it was.
	 */
	class AuthClientListener implements CSAuth.AuthListener {

		private CsAuthServer mAuthApp = null;

		public AuthClientListener(CsAuthServer app) {
			mAuthApp = app;
		}

		@Override
        public void onAuthSuccess(List<CsAuthResult> apps) {

			if ((apps != null) && (apps.size() > 0)) {
				CsAuthResult auth = apps.get(0);

				if (mAuthApp.id != auth.id) {

					handlePermissionDeny();

				} else {
					//授权成功应该保存起来
					ClientInfo info = new ClientInfo(auth.id, auth.flags,
							auth.values, auth.body);
					mValidatorTools.putClientInfo(mAuthApp.pkg, info);
					mValidatorTools.saveToFile(mContext);
				}

			} else {
				handlePermissionDeny();
			}

		}

		@Override
        public void onAuthFailed(int type, int code, String error) {

		}

		private void handlePermissionDeny() {

			ClientInfo info = ClientInfo.create(mAuthApp.pkg);
			mValidatorTools.putClientInfo(mAuthApp.pkg, info);
			mValidatorTools.saveToFile(mContext);

		}

	}
}
