/*
 * Sticky slot whose tap opens the host app's own launch activity. It adds nothing to the base
 * view.
 */
package unnamed;

import android.content.Intent;

import com.qihoo.magic.DockerApplication;

public class LogoNotify extends NotifyItem {
    @Override
    protected String getKey() {
        return "LogoNotification";
    }

    @Override
    protected boolean isSticky() {
        return true;
    }

    @Override
    protected void onClick() {
        super.onClick();
        // The launch intent is looked up for the application's own package name, and
        // BROUGHT_TO_FRONT is added before it is started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(DockerApplication.getAppContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startIntent(intent);
    }

    @Override
    protected void updateView() {
        super.updateView();
    }
}
