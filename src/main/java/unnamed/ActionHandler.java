package unnamed;

/**
 * Host-side handler of the charge screen's portal actions, set through
 * SecurityAppManager.setActionInterface; ActionManager forwards to it.
 */
public interface ActionHandler {

    void registerAction(String name, ResultCallback2 callback);

    boolean isActive();

    void setRefreshing(boolean isRefresh);

    void handleAction(String name);

    void pause();

    void manualRefresh();

    void resume();

    void stop();

    void start();

    void destroy();
}
