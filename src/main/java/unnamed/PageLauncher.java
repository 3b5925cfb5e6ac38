package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the host's pages for the charge screen (settings, guide, web page); set through
 * SecurityAppManager.setEventListener.
 */
public interface PageLauncher {

    void startSettingActivity(Context activity, Intent intent);

    void startGuideActivity(Context activity, Intent intent);

    void startSimpleWebViewPage(Context activity, String url);
}
