/*
 * Maps portal actions onto NewsViewManager. Lifecycle calls go to its static dispatch methods,
 * scrolling and refresh go to the shared portalView, and background strings go to
 * BackgroundManager for scene 17003. The calls that use portalView do nothing until a type 1 or 2
 * request has built it.
 */
package unnamed;

import android.text.TextUtils;

import com.qihoo360.mobilesafe.charge.plugin.utils.ReportUtil;
import com.qihoo360.newssdk.control.display.BackgroundManager;

public class PortalActionImpl implements ActionHandler {

    private static final String TAG = PortalActionImpl.class.getSimpleName();

    @Override
    public void registerAction(String name, ResultCallback2 callback) {
        ActionRouter.dispatch(name, callback);
    }


    @Override
    public void start() {
        NewsViewManager.dispatchCreate();
    }

    @Override
    public void resume() {
        NewsViewManager.dispatchResume();
    }

    @Override
    public void pause() {
        NewsViewManager.dispatchPause();
    }

    @Override
    public void destroy() {
        NewsViewManager.dispatchDestroy();
    }


    @Override
    public void setRefreshing(boolean can) {
        // When can is true, a portal-up count is reported on every call, not only on a change of
        // state.
        if (NewsViewManager.portalView != null) {
            NewsViewManager.portalView.setCanScroll(can);
            if (can) {
                ReportUtil.report(ReportUtil.ReportConst.ID_COUNT_PORTAL_UP);
            }
        }
    }

    @Override
    public void manualRefresh() {
        Logger4.logWarn(TAG, "manualRefresh in actionimpl");
        if (NewsViewManager.portalView != null) {
            NewsViewManager.portalView.manualRefresh();
        }
    }

    @Override
    public void stop() {
        if (NewsViewManager.portalView != null) {
        }
    }

    @Override
    public boolean isActive() {
        // Always reports inactive, whatever state the views are in.
        return false;
    }

    @Override
    public void handleAction(String bg) {
        // A null or empty string is ignored. The arguments 17003, 0 and 1 match the ones
        // NewsViewManager passes to createSceneArgs for its portal views.
        if (!TextUtils.isEmpty(bg)) {
            BackgroundManager.setBackground(17003, 0, 1, bg);
            BackgroundManager.setBackground(17003, 0, 1, bg);
            BackgroundManager.setBackground(17003, 0, 1, bg);
        }

    }
}
