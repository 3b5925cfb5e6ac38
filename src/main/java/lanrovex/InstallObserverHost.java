package lanrovex;

import android.content.Intent;
import android.content.pm.IPackageInstallObserver2;
import android.os.Bundle;

/**
 * Subclasses override the two empty handlers; the stub only forwards binder callbacks to them, so
 * callbacks arrive on a binder thread, not the main thread.
 */
public class InstallObserverHost {
    private final IPackageInstallObserver2.Stub observerStub = new IPackageInstallObserver2.Stub() {
        @Override
        public void onUserActionRequired(Intent intent) {
            handleUserAction(intent);
        }

        @Override
        public void onPackageInstalled(String baseCodePath, int returnCode, String msg, Bundle extras) {
            handlePackageInstalled(baseCodePath, returnCode, msg, extras);
        }
    };

    /**
     * Always returns the same stub instance, so every caller registers the same observer.
     */
    public IPackageInstallObserver2 getObserver() {
        return observerStub;
    }

    /**
     * 需要用户进一步确认
     * @param intent 导向到sys installer的用户确认页面
     */
    public void handleUserAction(Intent intent) {
    }

    /**
     * 最终的安装结果
     */
    public void handlePackageInstalled(String baseCodePath, int returnCode, String msg, Bundle extras) {
    }
}
