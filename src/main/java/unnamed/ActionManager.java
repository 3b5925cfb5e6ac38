/*
 * Static facade that forwards lifecycle, refresh and action calls to whatever ActionHandler
 * SecurityAppManager.getActionInterface() returns at the moment of each call. No handler is
 * cached: every method looks it up again, and when the lookup yields null the call does nothing,
 * while isActive reports false. The only state kept here is two public static flags shared by all
 * callers.
 */
package unnamed;

public class ActionManager {
	

	public static boolean isPending = false;
	
	/**
	 * Latches to true the first time setRefreshing(true) reaches a non-null handler; nothing in
	 * this class ever sets it back to false.
	 */
	public static boolean hasAutoRefreshed = false;
	
	public static void registerAction(String string,
			ResultCallback2 resultCallback) {
		ActionHandler actionInterface = SecurityAppManager.getActionInterface();
		if (actionInterface != null) {
			actionInterface.registerAction(string, resultCallback);
		} 
	}

	public static boolean isActive() {
		ActionHandler actionInterface = SecurityAppManager.getActionInterface();
		// False both when no handler exists and when it reports inactive, so callers cannot tell
		// the two cases apart.
		return (actionInterface == null) ? false :actionInterface.isActive();
	}

	public static void setRefreshing(boolean isRefresh) {
		ActionHandler actionInterface = SecurityAppManager.getActionInterface();
		if (actionInterface != null) {
			actionInterface.setRefreshing(isRefresh);
			if (!hasAutoRefreshed && isRefresh) {
				hasAutoRefreshed = true;
			}
		}
	}

	public static void handleAction(String string) {
		ActionHandler actionInterface = SecurityAppManager.getActionInterface();
		if (actionInterface != null) {
			actionInterface.handleAction(string);
		}
	}

	public static void pause() {
		ActionHandler actionInterface = SecurityAppManager.getActionInterface();
		if (actionInterface != null) {
			actionInterface.pause();
		}
	}

	public static void manualRefresh() {
		// Logged before the null check, so the warning appears even when there is no handler to
		// refresh.
		Logger4.logWarn("testrefresh", "manualRefresh in actionmanager");
		ActionHandler actionInterface = SecurityAppManager.getActionInterface();
		if (actionInterface != null) {
			actionInterface.manualRefresh();
		}
	}

	public static void resume() {
		ActionHandler actionInterface = SecurityAppManager.getActionInterface();
		if (actionInterface != null) {
			actionInterface.resume();
		}
	}

	public static void stop() {
		ActionHandler actionInterface = SecurityAppManager.getActionInterface();
		if (actionInterface != null) {
			actionInterface.stop();
		}
	}

	public static void start() {
		ActionHandler actionInterface = SecurityAppManager.getActionInterface();
		if (actionInterface != null) {
			actionInterface.start();
		}
	}

	public static void destroy() {
		ActionHandler actionInterface = SecurityAppManager.getActionInterface();
		if (actionInterface != null) {
			actionInterface.destroy();
		}
	}
}
