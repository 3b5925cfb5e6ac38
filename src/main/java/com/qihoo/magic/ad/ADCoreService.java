/*
 * Handles requests to show a splash-style ad in a floating window when a given component comes
 * back to the foreground. As an IntentService it handles each intent on a worker thread, one at a
 * time. An ad is shown only when all of these hold: the runtime flag is enabled, the hot-launch
 * controller allows the component's class, a splash ad is available, and the action is
 * "ACTION_SHOW_AVATAR_RESUME_AD". The window is then shown on the UI thread, the show is recorded,
 * and the window is hidden 4000 ms later.
 */
package com.qihoo.magic.ad;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;

import com.dralerio.helper.Log;
import com.qihoo.magic.DockerApplication;
import com.qihoo.magic.ui.LaunchingFloatwin;
import com.qihoo.msadsdk.config.ADStyle;

import unnamed.AdSourceRegistry;
import unnamed.RuntimeFlag;
import unnamed.Environment2;
import unnamed.UserPluginHelper;
import unnamed.AdHotLaunchController;
import unnamed.StatReporter;
import unnamed.UiThreadHandler;

public class ADCoreService extends IntentService {

    /**
     * The name is passed on to IntentService, which uses it for its worker thread.
     */
    public ADCoreService(String name) {
        super(name);
    }

    public ADCoreService() {
        super("ad_core_service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final ComponentName componentName = intent.getParcelableExtra("EXTRA_COMPONENT_NAME");
            if (Environment2.debug) {
                Log.d("ADCoreService", "ComponentName:" + componentName);
            }
            // The controller is asked with the target's class name, so each target activity can be
            // allowed or refused on its own.
            if (RuntimeFlag.isEnabled()  && AdHotLaunchController.getInstance().canShow(componentName.getClassName())) {
                boolean hasValidAD = AdSourceRegistry.isStyleAvailable(ADStyle.STYLE_SPLASH, DockerApplication.getAppContext());
                if (Environment2.debug) {
                    Log.d("ADCoreService", "hasValidAD:" + hasValidAD);
                }
                if (hasValidAD) {
                    // The action is compared ignoring case. Other actions do nothing, even when an
                    // ad is available.
                    if ("ACTION_SHOW_AVATAR_RESUME_AD".equalsIgnoreCase(intent.getAction())) {
                        //显示悬浮窗广告
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent0 = new Intent();
                                intent0.setComponent(componentName);
                                StatReporter.reportEventForPackage("resume_foreground_show_ad");
                                final LaunchingFloatwin floatWin = UserPluginHelper.showLaunchingFloatwin(DockerApplication.getAppContext(), new Intent(intent0), 0);
                                // The show is recorded only after the window was requested, so the
                                // controller's next canShow check counts it.
                                AdHotLaunchController.getInstance().recordShow();
                                //自动隐藏悬浮窗
                                if (floatWin != null) {
                                    UiThreadHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            floatWin.hide();
                                        }
                                    }, 4000);
                                }
                            }
                        });
                    }
                }
            }
        }
    }
}
