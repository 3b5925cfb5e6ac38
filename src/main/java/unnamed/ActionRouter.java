package unnamed;

/**
 * Carries out the charge screen's speed-up requests in the host: the running clones are stopped
 * (as the clean screen does) and the memory freed, in MB, is reported under the request's key.
 */
class ActionRouter {

    static void dispatch(final String key, final ResultCallback2 callback) {
        BackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                int freedMb = ForceStopper.getInstance().forceStopApps(SecurityAppManager.getAppContext());
                if (callback != null) {
                    callback.onEvent(key, freedMb);
                }
            }
        });
    }
}
