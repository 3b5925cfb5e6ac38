/*
 * Creates embedded news views on the main thread and keeps them in four static fields so that
 * lifecycle calls can reach them later. requestNewsView posts to the main looper and builds a new
 * portal view for type 1 or 2, type 3, or type 4. It starts the view with a scene Bundle and hands
 * it to the listener. Other types create nothing. The static dispatch methods forward create,
 * resume, pause and destroy to each non-null view, and dispatchDestroy then clears all four
 * fields.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.qihoo360.newssdk.exportui.NewsEmbedPortalView;
import com.qihoo360.newssdk.exportui.NewsEmbedSingleView;

public class NewsViewManager implements ViewCallback {

    private static final String TAG = NewsViewManager.class.getSimpleName();
    /**
     * These fields are static, so they are shared by every instance and outlive any one caller. A
     * new request of the same type replaces the stored reference without calling destroy on the
     * old view.
     */
    public static NewsEmbedPortalView portalView;
    public static NewsEmbedPortalView secondaryPortalView;
    public static NewsEmbedSingleView singleView;
    public static NewsEmbedPortalView tertiaryPortalView;

    /**
     * A new Handler on the main looper is made for each call. Because the work is posted, the view
     * is built after requestNewsView returns, even when the caller is already on the main thread.
     */
    private static void postToMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    @Override
    public void requestNewsView(final Context context, final int type, final ViewCallback.Listener callback) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                NewsEmbedPortalView view = null;
                Logger4.logDebug(TAG, "newinit --> requestNewsView");

                // Types 1 and 2 share portalView. Only this branch sets the force-first-request
                // flag and an auto-refresh time of Integer.MAX_VALUE.
                if (type == 1 || type == 2) {
                    if (portalView != null) {
                    }
                    portalView = new NewsEmbedPortalView(context);
                    // Types 1 to 3 build their Bundle with SceneArgs.createSceneArgs(17003, 0, 1).
                    // Type 4 fills its own Bundle with the same scene 17003 and subscene 0, plus
                    // video-page options.
                    Bundle b = SceneArgs.createSceneArgs(17003, 0, 1);
                    b.putInt("extra_key_auto_refresh_time", Integer.MAX_VALUE);
                    b.putBoolean("extra_key_force_request_first", true);
                    portalView.manualStart(b);
                    view = portalView;
                } else if (type == 3) {
                    secondaryPortalView = new NewsEmbedPortalView(context);
                    Bundle b = SceneArgs.createSceneArgs(17003, 0, 1);
                    secondaryPortalView.manualStart(b);
                    view = secondaryPortalView;
                } else if (type == 4) {
                    //视频
                    tertiaryPortalView = new NewsEmbedPortalView(context);
                    Bundle b = new Bundle();
                    b.putInt("extra_key_scene", 17003);
                    b.putInt("extra_key_subscene", 0);
                    b.putBoolean("extra_key_enable_pull_to_refresh", true);
                    b.putBoolean("extra_key_force_show_fullscreen", true);
                    b.putBoolean("extra_key_force_show_on_top", true);
                    b.putInt("extra_key_scene_theme", 1);
                    b.putBoolean("extra_key_is_video_page", true);
                    tertiaryPortalView.manualStart(b);
                    view = tertiaryPortalView;
                }

                // view stays null for a type outside 1 to 4, so the listener is never called in
                // that case.
                if (view != null) {
                    Logger4.logDebug(TAG, "newinit --> onNewsViewCreated 1");
                    callback.onNewsViewCreated(view);
                }
            }
        });
    }


    /**
     * All four dispatch methods visit the views in the same order (portal, secondary, single,
     * tertiary) inside one try. A Throwable from one view skips the views after it and is
     * swallowed.
     */
    public static void dispatchCreate() {
        try {
            if (portalView != null) {
                portalView.callOnCreate();
            }
            if (secondaryPortalView != null) {
                secondaryPortalView.callOnCreate();
            }
            if (singleView != null) {
                singleView.callOnCreate();
            }
            if (tertiaryPortalView != null) {
                tertiaryPortalView.callOnCreate();
            }
        } catch (Throwable e) {
        }
    }

    public static void dispatchResume() {
        try {
            if (portalView != null) {
                portalView.callOnResume();
            }
            if (secondaryPortalView != null) {
                secondaryPortalView.callOnResume();
            }
            if (singleView != null) {
                singleView.callOnResume();
            }
            if (tertiaryPortalView != null) {
                tertiaryPortalView.callOnResume();
            }
        } catch (Throwable e) {
        }
    }

    public static void dispatchPause() {
        try {
            if (portalView != null) {
                portalView.callOnPause();
            }
            if (secondaryPortalView != null) {
                secondaryPortalView.callOnPause();
            }
            if (singleView != null) {
                singleView.callOnPause();
            }
            if (tertiaryPortalView != null) {
                tertiaryPortalView.callOnPause();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * The fields are cleared only after every destroy call succeeds. If one throws, the catch
     * skips the nulling and all four references stay set.
     */
    public static void dispatchDestroy() {
        try {
            if (portalView != null) {
                portalView.callOnDestroy();
            }
            if (secondaryPortalView != null) {
                secondaryPortalView.callOnDestroy();
            }
            if (singleView != null) {
                singleView.callOnDestroy();
            }
            if (tertiaryPortalView != null) {
                tertiaryPortalView.callOnDestroy();
            }
            portalView = null;
            secondaryPortalView = null;
            singleView = null;
            tertiaryPortalView = null;
        } catch (Throwable e) {
        }
    }
}
