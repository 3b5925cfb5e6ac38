/*
 * Binds an Android app to a shared account service chosen from the installed providers, then
 * exposes account queries and edits over that binder. Startup runs as a chain of messages on the
 * supplied looper. The constructor posts MS_LoadServers, loadServices vets the cached providers
 * and starts a CSAuth check, and bindService tries candidates in turn. The connection then
 * triggers authClient, and the outcome reaches the ServiceCallback through CallbackHandler. The
 * fields service, bound, boundServer and the server collections are shared by these steps and by
 * the public calls, each of which first pings the service with isServiceAlive and files an SSO
 * report on a timeout or a RemoteException.
 */
package com.qihoo360.accounts.sso.cli;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo360.accounts.IQihooAccountManager;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.AccountReportUtils;
import com.qihoo360.accounts.api.auth.CSAuth;
import com.qihoo360.accounts.api.auth.p.model.CsAuthResult;
import com.qihoo360.accounts.api.auth.p.model.CsAuthServer;
import com.qihoo360.accounts.sso.QihooServicesCache;
import com.qihoo360.accounts.sso.SafeAsyncTask;
import com.qihoo360.accounts.sso.cli.m.AuthReport;
import com.qihoo360.accounts.sso.cli.m.Report;
import com.qihoo360.accounts.sso.cli.m.Reports;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import unnamed.ServiceCallback;
import unnamed.ServiceRecord;
import unnamed.ServiceCacheBase;
import unnamed.ClientInfo;
import unnamed.ClientAuthChecker;
import unnamed.SignatureUtil;
import unnamed.ServiceSelector;
import unnamed.UserInfoRefresher;
import unnamed.TokenRefreshCallback;
import unnamed.TokenInfo;
import unnamed.AppConfig2;
import unnamed.AccountsListener;
import unnamed.AccountsEventReceiver;
import unnamed.LocalAccountStore;
import unnamed.AccountEntry;
import unnamed.AccountsConfig;

public class QihooAccountManager {

    private static final String TAG = "ACCOUNT" + QihooAccountManager.class.getSimpleName();

    private final Context context;
    private final ServiceCallback callback;
    private final Looper looper;
    private final QihooServicesCache servicesCache;
    private final AppConfig2 config;
    private final AccountsEventReceiver accountObserver;
    private final Intent bindIntent;
    private final CallbackHandler callbackHandler;

    private final ManagerHandler managerHandler;
    /**
     * Binder callbacks are only relayed to managerHandler, so service setup runs on the manager
     * looper; a disconnect also clears boundServer right away.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            managerHandler.obtainMessage(MS_ServiceConnected, service).sendToTarget();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            boundServer = null;
            managerHandler.obtainMessage(MS_ServiceDisconnected).sendToTarget();
        }
    };
    /**
     * Filled from LocalAccountStore in the constructor and keyed by package name; collectServers
     * keeps a provider whose package is a key here out of pendingServers, so it is not offered to
     * ServiceSelector.
     */
    private final Map<String, AccountEntry> blacklist;
    /**
     * Receives the CSAuth verdict for the providers in serversByHash; on success the providers the
     * results do not flag are persisted through LocalAccountStore, while a failure is ignored.
     */
    private final CSAuth.AuthListener authListener = new CSAuth.AuthListener() {

        @Override
        public void onAuthSuccess(java.util.List<CsAuthResult> results) {
            if (results != null) {
                ArrayList<ServiceCacheBase.Entry<ServiceRecord>> ls
                        = filterUnauthorized(serversByHash, results);
                LocalAccountStore.saveAccounts(context, ls);
            }
        }

        @Override
        public void onAuthFailed(int errCode, int wspCode, String err) {

                }
    };
    /**
     * Handed to the service in authenticate; its binder callbacks are reposted as MS_FailClient or
     * MS_SuccessClient, so the outcome is handled on managerHandler.
     */
    private final QihooAmResponse amResponse = new QihooAmResponse() {

        @Override
        public void onError(int method, int errCode, String err) {
            reportError("authClient", "authClient", err);
            managerHandler.obtainMessage(MS_FailClient).sendToTarget();
        }

        @Override
        public void onResult(Bundle bundle) {
            managerHandler.obtainMessage(MS_SuccessClient).sendToTarget();
        }
    };
    private IQihooAccountManager service;
    private boolean bound;
    /**
     * Providers that passed the signature and permission checks, keyed by the hashCode of their
     * package name; the same key is the id sent to CSAuth and matched in its results. Null until
     * collectServers runs.
     */
    private HashMap<Integer, ServiceCacheBase.Entry<ServiceRecord>> serversByHash;
    /**
     * Vetted providers that are not blacklisted, in cache order; bindService hands these to
     * ServiceSelector.
     */
    private List<ServiceCacheBase.Entry<ServiceRecord>> pendingServers;
    /**
     * Provider entry behind the current binding, or null when the own-package fallback was bound
     * or after a disconnect; reportError attaches it to every report.
     */
    private ServiceCacheBase.Entry<ServiceRecord> boundServer = null;
    /**
     * Holds only the refresher created last by refreshAccounts.
     */
    private UserInfoRefresher refresher;
    /**
     * Set by release and read by bindQuietly on the looper thread, so a bind that is already
     * queued is skipped after release.
     */
    private volatile boolean released;

    /**
     * Both handlers run on the given looper, so every startup step and every callback delivery
     * happens on that thread. The blacklist is loaded before the first message is posted, and
     * since isSsoEnabled returns true the MS_LoadServers branch is the one taken.
     */
    public QihooAccountManager(Context context, ServiceCallback callback, Looper looper) {
        this.context = context.getApplicationContext();
        context.getApplicationContext();
        this.looper = looper;
        this.callback = callback;
        config = AppConfig2.getInstance();
        servicesCache = new QihooServicesCache(this.context);
        blacklist = new HashMap<String, AccountEntry>();
        accountObserver = new AccountsEventReceiver(this.context, accountListener);
        bindIntent = new Intent("com.qihoo360.accounts.action.START_SERVICE");
        // The service can read this SDK level from the intent; bindService sets the intent's
        // component separately for each candidate.
        bindIntent.putExtra("sdk_version", 2);
        callbackHandler = new CallbackHandler(looper);
        managerHandler = new ManagerHandler(looper);

        boolean ssoEnabled = isSsoEnabled();
        LocalAccountStore.loadAccounts(this.context, blacklist);
        if (ssoEnabled) {
            managerHandler.obtainMessage(MS_LoadServers).sendToTarget();
        } else {
            managerHandler.obtainMessage(MS_BindService).sendToTarget();
        }
    }

    /**
     * Pending manager messages are dropped, the binding is released, and the account receiver and
     * services cache are closed. Messages already queued on callbackHandler are not removed, so a
     * callback may still arrive after this.
     */
    public final void release() {
        released = true;
        managerHandler.removeCallbacksAndMessages(null);
        unbindService();

        accountObserver.unregister();

        servicesCache.close();

    }

    /**
     * Returns the service's accounts after duplicate filtering and starts a token refresh for each
     * one; returns null when no service is bound or the ping fails.
     */
    public QihooAccount[] getAccounts() {
        return fetchAccounts(true);
    }

    /**
     * Only accounts of type default_360 are stored. The local store is updated before the remote
     * call, so it changes even when the service is missing or unresponsive; in those cases the
     * method returns false. A RemoteException is reported, then rethrown wrapped in a
     * RuntimeException.
     */
    public boolean attachAccount(QihooAccount account) {
        boolean result = false;
        if (account == null) {
            throw new IllegalArgumentException("account is null");
        }
        if (account.getAccountType().equals("default_360")) {
            if (AccountsConfig.localAccounts != null) {
                AccountsConfig.localAccounts.addAccount(context, account);
            }
            if (service != null) {
                if (isServiceAlive() == false) {
                    reportError("attachAccount", "timeOut", "添加帐号超时");
                } else {
                    try {
                        result = service.attachAccount(account, context.getPackageName(), null);
                    } catch (RemoteException e) {
                        reportError("attachAccount", "exception", e.getMessage());
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Unlike attachAccount this accepts any account type; the local copy is removed first, then
     * the service is asked, with the same false, report and rethrow handling.
     */
    public boolean detachAccount(QihooAccount account) {
        boolean result = false;
        if (account == null) {
            throw new IllegalArgumentException("account is null");
        }
        if (AccountsConfig.localAccounts != null) {
            AccountsConfig.localAccounts.removeAccount(context, account);
        }
        if (service != null) {
            if (isServiceAlive()==false) {
                reportError("detachAccount", "timeOut", "删除帐号超时");
            } else {
                try {
                    result = service.detachAccount(account, context.getPackageName(),
                            null);
                } catch (RemoteException e) {
                    reportError("detachAccount", "exception", e.getMessage());
                    throw new RuntimeException(e);
                }
            }
        }
        return result;
    }

    /**
     * Touches only the remote service, not AccountsConfig.localAccounts; nothing happens when no
     * service is bound, and a ping timeout is reported rather than thrown.
     */
    public final void removeAccount(QihooAccount account) {
        if (account == null) {
            throw new IllegalArgumentException("account is null");
        }

        if (service != null) {
            if (isServiceAlive()==false) {
                reportError("removeAccount", "timeOut", "删除帐号超时");
            } else {
                try {
                    service.removeAccount(account, context.getPackageName(), null);
                } catch (RemoteException e) {
                    reportError("removeAccount", "exception", e.getMessage());
                    throw new RuntimeException(e);
                }
            }
        }
    }

    // Pings the remote service with a one second timeout; a dead or hung service is unbound.
    private boolean isServiceAlive() {
        if (service == null) {
            return false;
        }
        // A fresh single-thread executor per ping lets the binder call be abandoned after the
        // timeout; it is shut down on every exit path.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Future<Boolean> future = executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws RemoteException {
                return service.isAlive();
            }
        });
        boolean alive;
        try {
            // TimeoutException, an ExecutionException wrapping a RemoteException, and
            // InterruptedException all land in the first catch, which treats the service as gone:
            // it unbinds and tells the callback about a disconnect.
            alive = future.get(1L, TimeUnit.SECONDS);
        } catch (Exception e) {
            executor.shutdownNow();
            unbindService();
            callbackHandler.obtainMessage(CB_ServiceDisconnected).sendToTarget();
            return false;
        } catch (Throwable e) {
            executor.shutdownNow();
            throw e;
        }
        executor.shutdownNow();
        return alive;
    }

    /**
     * When refresh is true each returned account gets a token refresh through refreshAccounts; the
     * account listener passes false.
     */
    private QihooAccount[] fetchAccounts(boolean refresh) {
        QihooAccount[] accounts = null;
        if (service != null) {
            if (isServiceAlive() == false) {
                reportError("getAccounts", "timeout", "Server响应超时");
            } else {
                try {
                    accounts = filterAccounts(service.getAccounts(context.getPackageName(), null));
                    if (refresh) {
                        refreshAccounts(accounts);
                    }
                } catch (RemoteException e) {
                    reportError("getAccounts", "exception", e.getMessage());
                    throw new RuntimeException(e);
                }
            }
        }
        return accounts;
    }

    // Keeps only the last of several 360 accounts with the same name and removes the earlier ones.
    private QihooAccount[] filterAccounts(QihooAccount[] accounts) {
        if (accounts == null || accounts.length <= 0) {
            return accounts;
        }
        ArrayList<QihooAccount> list = new ArrayList<QihooAccount>();
        for (int i = 0; i < accounts.length; i++) {
            if (accounts[i].getAccountType().equals("default_360")) {
                // The inner loop lets j reach accounts.length, and that step means no later
                // account shares the name, so accounts[i] is kept. For [A 360 "x", B 360 "x", C
                // other], A is removed from the service because B follows it, B is kept, and C is
                // left out because only default_360 entries are added.
                for (int j = i + 1; j <= accounts.length; j++) {
                    if (j > accounts.length - 1) {
                        list.add(accounts[i]);
                        break;
                    }
                    if (accounts[j].accountName.equals(accounts[i].accountName)) {
                        // This is the public remote removeAccount, so it pings the service and may
                        // unbind it like any other call.
                        removeAccount(accounts[i]);
                        break;
                    }
                }
            }
        }
        return list.toArray(new QihooAccount[list.size()]);
    }

    /**
     * Runs each startup and connection step on the manager looper, one message at a time; unknown
     * codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    class ManagerHandler extends Handler {

        ManagerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MS_BindService:
                    bindQuietly();
                    break;
                case MS_ServiceConnected:
                    onServiceBound((IBinder) msg.obj);
                    break;
                case MS_ServiceDisconnected:
                    handleDisconnect();
                    break;
                case MS_AuthClient:
                    authenticate();
                    break;
                case MS_LoadServers:
                    loadServices();
                    break;
                case MS_FailClient:
                    notifyFailure();
                    break;
                case MS_SuccessClient:
                    notifySuccess();
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Fixed to true, so the constructor always starts with MS_LoadServers and bindService draws
     * its candidates from pendingServers.
     */
    private static boolean isSsoEnabled() {
        return true;
    }

    /**
     * Fixed to true, so onServiceBound always requests authClient before a connection is reported.
     */
    private static boolean isAuthEnabled() {
        return true;
    }

    /**
     * Delivers outcomes to the ServiceCallback on the looper; for CB_ServiceFailed, arg1 carries
     * one of the QihooAccountManager_ reason codes.
     */
    @SuppressLint("HandlerLeak")
    class CallbackHandler extends Handler {

        CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CB_ServiceConnected:
                    callback.onServiceConnected();
                    break;
                case CB_ServiceDisconnected:
                    callback.onServiceDisconnected();
                    break;
                case CB_ServiceFailed:
                    callback.onServiceError(msg.arg1);
                    break;
            }
            super.handleMessage(msg);
        }

    }

    private final AccountsListener accountListener = new AccountsListener() {

        @Override
        public void onOperationCanceled(long requestId){
        }

        // Acts only while bound and when a local store exists. Operations 1 and 3 copy the changed
        // account into the store; 2 removes it, or rebuilds the store when the service no longer
        // lists it. Any exception is swallowed.
        @Override
        public void onAccountsChanged(int operaterId, int qid) {
            if (bound && AccountsConfig.localAccounts != null) {

                try {
                    QihooAccount account;
                    if (operaterId == 1) {
                        account = getSpecifyAccount(qid);
                        AccountsConfig.localAccounts.addAccount(context, account);
                    } else if (operaterId == 2) {
                        account = getSpecifyAccount(qid);
                        if (account == null) {
                            updateAllAccounts();
                        } else {
                            AccountsConfig.localAccounts.removeAccount(context, account);
                        }
                    } else if (operaterId == 3) {
                        account = getSpecifyAccount(qid);
                        AccountsConfig.localAccounts.addAccount(context, account);
                    }
                } catch (Exception e) {
                }
            }
        }

        // Finds the account among the service's current accounts whose hashCode equals qid;
        // passing false to fetchAccounts starts no token refresh. Returns null when nothing
        // matches or the service is unavailable.
        private QihooAccount getSpecifyAccount(int qid) {
            QihooAccount[] as = fetchAccounts(false);
            if (as != null) {
                for (int i = 0; i < as.length; i++) {
                    if (as[i].hashCode() == qid) {
                        return as[i];
                    }
                }
                return null;
            } else {
                return null;
            }
        }

        // Clears every saved local account and then re-adds those the service reports, so the
        // store ends up empty if the service cannot be reached.
        private void updateAllAccounts() {
            if (AccountsConfig.localAccounts != null) {

                QihooAccount[] as = AccountsConfig.localAccounts.getSavedAccounts(context);
                if (as != null && as.length > 0) {
                    for (int i = 0; i < as.length; i++) {
                        AccountsConfig.localAccounts.removeAccount(context, as[i]);
                    }
                }

                as = fetchAccounts(false);
                if (as != null && as.length > 0) {
                    for (int i = 0; i < as.length; i++) {
                        AccountsConfig.localAccounts.addAccount(context, as[i]);
                    }
                }
            }
        }
    };

    /**
     * Vets the cached providers in a background task, then starts the CSAuth check for the vetted
     * ones and queues MS_BindService without waiting for the CSAuth answer. With no cached
     * providers it binds at once.
     */
    private final void loadServices() {
        final List<ServiceCacheBase.Entry<ServiceRecord>> infos = servicesCache.getAllServices();
        if (infos != null && infos.size() > 0) {
            new SafeAsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    collectServers(infos);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // serversByHash is built by collectServers in doInBackground before this runs;
                    // an empty map skips the CSAuth request.
                    if (serversByHash.size() > 0) {
                        CSAuth auth = new CSAuth(context, config, authListener);
                        auth.request(buildServersJson(serversByHash));
                    }
                    managerHandler.obtainMessage(MS_BindService).sendToTarget();
                }

            }.execute();
        } else {
            managerHandler.obtainMessage(MS_BindService).sendToTarget();
        }
    }

    /**
     * Sorts each provider into one of four outcomes: signature check failed ("sign"), client not
     * authorized ("permission"), blacklisted ("black", still kept in serversByHash so CSAuth sees
     * it), or accepted into pendingServers. The rejections go out together in one SSO "auth"
     * report.
     */
    private final void collectServers(List<ServiceCacheBase.Entry<ServiceRecord>> infos) {
        pendingServers = new ArrayList<ServiceCacheBase.Entry<ServiceRecord>>();
        serversByHash = new HashMap<Integer, ServiceCacheBase.Entry<ServiceRecord>>();
        Reports reports = new Reports();
        for (int i = 0; i < infos.size(); i++) {
            ServiceCacheBase.Entry<ServiceRecord> server = infos.get(i);
            String packageName = server.componentName.getPackageName();
            ClientAuthChecker checker = new ClientAuthChecker(packageName);
            if (!checker.verify(context)) {
                AuthReport report = new AuthReport(server, "sign");
                reports.add(report);
            } else if (!checker.getClientInfo().isAuthorized()) {
                AuthReport report = new AuthReport(server, "permission");
                reports.add(report);
            } else {
                serversByHash.put(packageName.hashCode(), server);
                if (blacklist.containsKey(packageName)) {
                    AuthReport report = new AuthReport(server, "black");
                    reports.add(report);
                } else {
                    pendingServers.add(server);
                }
            }
        }
        if (reports.hasData()) {
            AccountReportUtils.reportSso(context, "auth", reports);
        }
    }

    /**
     * Binds only once; bound becomes true only after bindService succeeds, and a failure is
     * reported to the callback with reason QihooAccountManager_SERVERS.
     */
    private final void ensureBound() {
        if (!bound) {
            if (!bindService()) {
                callbackHandler.obtainMessage(CB_ServiceFailed, QihooAccountManager_SERVERS, 0).sendToTarget();
            } else {
                bound = true;
            }
        }
    }

    /**
     * Tries candidates from ServiceSelector until one binds. A null candidate falls back to the
     * AccountService class in this app's own package and ends the loop whatever the result.
     * Example: with providers A and B, if A's bind fails then A is reported as unknow_bind_error
     * and B becomes boundServer; if both fail, the third pass binds the own-package service. All
     * bind failures are sent together as a "bind" report.
     */
    private boolean bindService() {
        List<ServiceCacheBase.Entry<ServiceRecord>> servers = isSsoEnabled() ? pendingServers : servicesCache.getAllServices();
        List<ServiceCacheBase.Entry<ServiceRecord>> blackList = new ArrayList<ServiceCacheBase.Entry<ServiceRecord>>();
        ServiceSelector resolver = new ServiceSelector(context, servers, blackList);
        boolean result;
        Reports reports = new Reports();
        do {
            ServiceCacheBase.Entry<ServiceRecord> bindServer = resolver.next();
            ComponentName component = bindServer != null ? bindServer.componentName : null;
            // A service in another package is first started through the am shell command; any
            // failure here is ignored and the bind is still attempted.
            if (component != null && !context.getPackageName().equals(component.getPackageName())) {
                try {
                    String[] cmd = new String[] {
                            "am", "startservice", "--user", "0", "-n",
                            component.getPackageName() + "/" + component.getClassName()
                    };
                    Runtime.getRuntime().exec(cmd);
                } catch (Throwable ex) {

                }
            }
            if (component == null) {
                component = new ComponentName(context.getPackageName(), "com.qihoo360.accounts.sso.svc.AccountService");
            }
            bindIntent.setComponent(component);
            try {
                result = context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                if (!result) {
                    AuthReport report = new AuthReport(bindServer, "unknow_bind_error");
                    reports.add(report);
                } else {
                    // Remembered so later error reports name the provider; it is set to null when
                    // the own-package fallback is bound.
                    this.boundServer = bindServer;
                }
            } catch (Exception e) {
                AuthReport report = new AuthReport(bindServer, e.getMessage());
                reports.add(report);
                result = false;
            }
            if (bindServer == null || result) {
                break;
            }
        }
        while (true);
        if (reports.hasData()) {
            AccountReportUtils.reportSso(context, "bind", reports);
        }
        return result;
    }

    /**
     * Clears service and bound before unbinding, so later calls see no service; an unbind error is
     * swallowed.
     */
    private final void unbindService() {
        if (bound) {
            service = null;
            bound = false;
            try {
                context.unbindService(serviceConnection);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Handles MS_BindService: it is skipped after release, and any exception from binding is
     * dropped so the looper keeps running.
     */
    private final void bindQuietly() {
        if (released) {
            return;
        }
        try {
            ensureBound();
        } catch (Exception e) {
        }
    }

    /**
     * A null or failed asInterface result is reported as QihooAccountManager_SERVER_CLIENT;
     * otherwise the client must authenticate before the callback hears of the connection.
     */
    private final void onServiceBound(IBinder binder) {
        try {
            service = IQihooAccountManager.Stub.asInterface(binder);
        } catch (Throwable e) {
        }
        if (service == null) {
            callbackHandler.obtainMessage(CB_ServiceFailed, QihooAccountManager_SERVER_CLIENT, 0).sendToTarget();
        } else {
            if (isAuthEnabled()) {
                managerHandler.obtainMessage(MS_AuthClient).sendToTarget();
            } else {
                callbackHandler.obtainMessage(CB_ServiceConnected).sendToTarget();
            }
        }
    }

    /**
     * Runs for MS_ServiceDisconnected and drops the binding before notifying; no rebind is
     * attempted here.
     */
    private final void handleDisconnect() {
        unbindService();
        callbackHandler.obtainMessage(CB_ServiceDisconnected).sendToTarget();
    }

    /**
     * Asks the service to authorize this app's package, and the answer arrives through amResponse.
     * A RemoteException is reported and ends as CB_ServiceFailed with
     * QihooAccountManager_AUTH_CLIENT, the same reason notifyFailure uses.
     */
    private final void authenticate() {
        if (service != null) {
            try {
                service.authClient(context.getApplicationInfo().packageName, amResponse);
            } catch (RemoteException e) {
                reportError("authClient", "authClient", e.getMessage());
                callbackHandler.obtainMessage(CB_ServiceFailed, QihooAccountManager_AUTH_CLIENT, 0).sendToTarget();
            }
        }
    }

    /**
     * boundServer may be null here when no provider entry is bound.
     */
    private void reportError(String action, String keys, String err) {
        Report r = new Report(boundServer, keys, err);
        AccountReportUtils.reportSso(context, action, r);
    }

    private final void notifySuccess() {
        callbackHandler.obtainMessage(CB_ServiceConnected).sendToTarget();
    }

    private final void notifyFailure() {
        callbackHandler.obtainMessage(CB_ServiceFailed, QihooAccountManager_AUTH_CLIENT, 0).sendToTarget();
    }

    /**
     * Each server becomes one CsAuthServer carrying its first signature hash, its package-name
     * hash as id, its package name and its service version as a string; a server whose signature
     * hashes are null or empty is left out.
     */
    private String buildServersJson(HashMap<Integer, ServiceCacheBase.Entry<ServiceRecord>> servers) {
        Iterator<Integer> iter = servers.keySet().iterator();
        List<CsAuthServer> jsons = new ArrayList<CsAuthServer>();
        while (iter.hasNext()) {
            int id = iter.next();
            ServiceCacheBase.Entry<ServiceRecord> svc = servers.get(id);
            CsAuthServer json = new CsAuthServer();
            String[] sign = SignatureUtil.getSignatureHashes(context, svc.record.packageName);
            if (sign == null || sign.length <= 0) {
            } else {
                json.sig = sign[0];
                json.id = id;
                json.pkg = svc.record.packageName;
                json.ver = Integer.toString(svc.record.svcVersion);
                jsons.add(json);
            }
        }
        return CsAuthServer.toJson(jsons);
    }

    /**
     * Keeps the servers that CSAuth does not flag; a server absent from the results counts as
     * allowed.
     */
    private ArrayList<ServiceCacheBase.Entry<ServiceRecord>> filterUnauthorized(
            HashMap<Integer, ServiceCacheBase.Entry<ServiceRecord>> servers, List<CsAuthResult> results) {
        ArrayList<ServiceCacheBase.Entry<ServiceRecord>> authorized = new ArrayList<ServiceCacheBase.Entry<ServiceRecord>>();
        for (Integer key : servers.keySet()) {
            ServiceCacheBase.Entry<ServiceRecord> s = servers.get(key.intValue());
            if (!isBlocked(s, results)) {
                authorized.add(s);
            }
        }
        return authorized;
    }

    /**
     * Matches on the package-name hashCode, the id that buildServersJson sent. Only the first
     * result with that id is checked, and ClientInfo.isFlagged on its flags decides.
     */
    private boolean isBlocked(ServiceCacheBase.Entry<ServiceRecord> server, List<CsAuthResult> results) {
        boolean result = false;
        int id = server.record.packageName.hashCode();
        for (int i = 0; i < results.size(); i++) {
            CsAuthResult csAuthResult = results.get(i);
            if (id != csAuthResult.id) {
                continue;
            }
            if (ClientInfo.isFlagged(csAuthResult.flags)) {
                result = true;
            }
            break;
        }
        return result;
    }

    /**
     * Starts one UserInfoRefresher per account from its accountName, qCookie and tCookie, each
     * with its own RefreshListener.
     */
    private final void refreshAccounts(QihooAccount[] accounts) {
        if (accounts != null && accounts.length > 0) {
            for (int i = 0; i < accounts.length; i++) {
                refresher = new UserInfoRefresher(context, config, new RefreshListener(accounts[i]));
                refresher.refresh(accounts[i].accountName, accounts[i].qCookie, accounts[i].tCookie);
            }
        }
    }

    /**
     * Ties a refresh result back to the account the refresh was started for.
     */
    class RefreshListener implements TokenRefreshCallback {

        private QihooAccount qa;

        public RefreshListener(QihooAccount account) {
            this.qa = account;
        }

        @Override
        public void onRefreshSuccess(TokenInfo info) {
            handleRefreshSuccess(info);
        }

        @Override
        public void onRefreshError(int err, int qErr, String errMsg) {

        }

        @Override
        public void onInvalidQT(String userId) {

        }

        /**
         * An invalid Q/T answer removes the account from the service; the RuntimeException that
         * removeAccount throws on a RemoteException is swallowed.
         */
        @Override
        public void onInvalidQT(int err, int qErr, String errMsg) {
            try {
                removeAccount(qa);
            } catch (RuntimeException e) {
            }
        }

        /**
         * Builds the new account from the refreshed token info, keeping the old secure mobile when
         * none is returned. It replaces the stored account only when needsUpdate says they differ,
         * detaching the old one before attaching the new one.
         */
        private final void handleRefreshSuccess(TokenInfo info) {
            if (info != null) {
                if (TextUtils.isEmpty(info.secureMobile)) {
                    info.secureMobile = qa.getSecureMobile();
                }

                refreshLoginName(info);
                QihooAccount acc = info.toQihooAccount();
                if (qa.needsUpdate(acc)) {
                    try {
                        detachAccount(qa);
                        attachAccount(acc);
                    } catch (RuntimeException e) {
                    }
                }
            }
        }

        /**
         * Uses the field that matches the login type as the new userId: type 2 takes loginEmail, 1
         * takes secureMobile and 3 takes username, but only when that field differs from
         * accountName and is not empty. Example: login type 1, accountName "a" and secureMobile
         * "m" give userId "m"; with secureMobile "a", userId keeps its returned value.
         */
        private void refreshLoginName(TokenInfo info) {
            if (qa.getLoginType() == 2 && !qa.accountName.equals(info.loginEmail)) {
                if (!TextUtils.isEmpty(info.loginEmail)) {
                    info.userId = info.loginEmail;
                }
            } else if (qa.getLoginType() == 1 && !qa.accountName.equals(info.secureMobile)) {
                if (!TextUtils.isEmpty(info.secureMobile)) {
                    info.userId = info.secureMobile;
                }
            } else if (qa.getLoginType() == 3 && !qa.accountName.equals(info.username)) {
                if (!TextUtils.isEmpty(info.username)) {
                    info.userId = info.username;
                }
            }

        }
    }

    /**
     * ManagerHandler codes; the offsets from MS_BindService give the distinct values 1, 11, 12,
     * 21, 22, 23 and 24.
     */
    private final static int MS_BindService = 1;
    private final static int MS_ServiceConnected = MS_BindService + 10;
    private final static int MS_ServiceDisconnected = MS_BindService + 11;
    private final static int MS_LoadServers = MS_BindService + 20;
    private final static int MS_AuthClient = MS_BindService + 21;
    private final static int MS_FailClient = MS_BindService + 22;
    private final static int MS_SuccessClient = MS_BindService + 23;

    /**
     * CallbackHandler codes; they may overlap the MS_ values because each set goes to its own
     * handler.
     */
    private final static int CB_ServiceConnected = 1;
    private final static int CB_ServiceDisconnected = 2;
    private final static int CB_ServiceFailed = 3;

    /**
     * Reason codes passed as arg1 of CB_ServiceFailed and on to ServiceCallback.onServiceError.
     */
    private final static int QihooAccountManager_SERVERS = 20013;
    private final static int QihooAccountManager_SERVER_CLIENT = 20014;
    private final static int QihooAccountManager_AUTH_CLIENT = 20022;

}
