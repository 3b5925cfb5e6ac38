/*
 * Runs the account service's lifecycle and answers binds. start creates an AccountStore and a
 * QihooServiceManagerService over it, then starts a package monitor; stop stops the monitor and
 * closes the service. Each bind with sdk_version 1 or higher scans in the background for services
 * answering the accounts start action, keeps the verified package names in serviceNames, and then
 * hands that list to AccountStore.broadcastPackages. Package events with action 3 remove the
 * package from the store, and a local stop file blocks both start and bind.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo360.accounts.sso.SafeAsyncTask;
import com.qihoo360.accounts.sso.svc.impl.QihooServiceManagerService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ServiceController {

    private final Context context;

    // account store
    private AccountStore helper;

    private QihooServiceManagerService serviceManager;

    // lifecycle state
    private boolean started;

    /**
     * Grows across scans and is not cleared by any code here; the check in scanServices keeps
     * duplicates out.
     */
    private List<String> serviceNames = new ArrayList<String>();

    private final PackageMonitor.Listener packageListener = new PackageMonitor.Listener() {

        @Override
        public void onPackageEvent(int action, String packageName) {
            handlePackageEvent(action, packageName);
        }
    };

    private final PackageMonitor packageMonitor = new PackageMonitor(packageListener);

    /**
     * Creates the service controller.
     *
     * @param context the {@link Context} instance we belongs to.
     */
    public ServiceController(Context context) {
        this.context = context;
    }

    /**
     * Start the controller.
     */
    public void start() {
        // The stop file is checked before the started flag, so a stop file prevents start even on
        // a fresh controller; a second start while running does nothing.
        File stopFile = AccountFileUtils.getLocalStopFile(context);
        if (stopFile != null && stopFile.exists()) {
            return;
        }
        if (started) {
            return;
        }
        started = true;
        initialize();
    }

    /**
     * Stop the controller.
     */
    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        release();
    }

    /**
     * Handle bind event.
     */
    public IBinder onBind(Intent intent) {
        if (intent == null) {
            return null;
        }
        File stopFile = AccountFileUtils.getLocalStopFile(context);
        if (stopFile != null && stopFile.exists()) {
            return null;
        }
        // Only binds whose sdk_version extra is at least 1 get the binder; a missing extra reads
        // as 0 and returns null. The returned serviceManager is null until start has run
        // initialize.
        if (intent.getIntExtra("sdk_version", 0) >= 1) {
            // collect package list
            new SafeAsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... nothing) {
                    // The scan runs in doInBackground and the list is published in onPostExecute,
                    // so broadcastPackages is set only after the scan finishes, while the binder
                    // is returned before that.
                    scanAsync(ServiceController.this);
                    return null;
                }

                @Override
                protected void onPostExecute(Void nothing) {
                    if (getServiceNames(ServiceController.this) != null && getServiceNames(ServiceController.this).size() > 0) {

                        for (int i =0 ;i < getServiceNames(ServiceController.this).size(); i ++){

                        }
                    }

                    // This assigns the same list object, not a copy, so packages added by later
                    // scans also appear in broadcastPackages.
                    AccountStore.broadcastPackages = getServiceNames(ServiceController.this);

                }
            }.execute();
            return serviceManager;
        }
        return null;
    }

    public static void scanAsync(ServiceController serviceController) {
        serviceController.scanServices();
    }

    public static void dispatchPackageEvent(ServiceController serviceController, int action, String packageName) {
        serviceController.handlePackageEvent(action, packageName);
    }

    public static List getServiceNames(ServiceController serviceController) {
        return serviceController.serviceNames;
    }

    /**
     * Scan the services handling the accounts start action and verify their packages.
     */
    private void scanServices() {
        try {
            Intent intent = new Intent("com.qihoo360.accounts.action.START_SERVICE");
            List<ResolveInfo> services = PackageUtils2.queryIntentServices(context.getPackageManager(), intent,
                    PackageManager.GET_META_DATA);
            // filter out qualified accounts
            for (ResolveInfo ri : services) {
                ServiceInfo info = ri.serviceInfo;
                // Packages already in serviceNames are skipped, so repeated binds neither verify
                // them again nor add them twice.
                if (serviceNames.indexOf(info.packageName) >= 0) {
                    continue;
                }
                checkServicePackage(context.getPackageManager(), ri, info.packageName);
            }
        } catch (Throwable tr) {
        }
    }

    /**
     * Check the package with give info.
     *
     * @param pm          The instance of {@link PackageManager}.
     * @param ri          The instance of {@link ResolveInfo}.
     * @param packageName The name of package.
     */
    public void checkServicePackage(PackageManager pm, ResolveInfo ri, String packageName) {
        // match version name
        String versionName = null;
        try {
            // A service without meta-data, or without this key, leaves versionName null, either
            // through the caught exception or through the lookup itself, and the package is
            // dropped.
            versionName = ri.serviceInfo.metaData.getString("com.qihoo360.accounts.service.VERSION");
        } catch (Throwable ignores) {
        }
        if (TextUtils.isEmpty(versionName)) {
            return;
        }
        // check if package is good
        try {
            // Only an existing per-service stop file returns early; if the package lookup throws,
            // the exception is swallowed and the check still goes on to isServiceValid.
            PackageUtils2.getPackageInfo(pm, packageName, 0);
            File stopFile = AccountFileUtils.getStopFile(context, ri);
            if (stopFile != null && stopFile.exists()) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Throwable ignores) {
        }
        // check the package
        if (isServiceValid(packageName)) {
            serviceNames.add(packageName);
        }
    }

    private boolean isServiceValid(String packageName) {
        ClientAuthChecker checker = new ClientAuthChecker(packageName);
        // Both conditions must hold, and && skips getClientInfo when verify fails.
        return checker.verify(context) && checker.getClientInfo().isAuthorized();
    }


    private final void initialize() {
        AccountFileUtils.markInUse(context);

        // create store
        helper = new AccountStore(context);
        // create proxy service
        serviceManager = new QihooServiceManagerService(context, helper);
        // monitor events
        packageMonitor.start(context);
    }

    private final void release() {
        packageMonitor.stop(context);
        serviceManager.close();
    }

    private final void handlePackageEvent(int action, String packageName) {
        // Only action code 3 is handled, and any other action is ignored; serviceNames is not
        // changed here. Events arrive only after initialize has started the monitor, which is also
        // where helper is created.
        if (action == 3) {
            helper.removePackage(packageName);
        }
    }

}
