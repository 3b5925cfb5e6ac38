/*
 * Relays APK download and install events from the MV SDK to listeners inside this process. init
 * hands the SDK, through AKAD.setApkListener, a dynamic proxy that implements the SDK's listener
 * class. Each call on that proxy is matched by method name and argument count and then passed to
 * every live listener. Listeners are held weakly in one static list whose monitor guards every
 * read and write. register, unregister and each dispatch first purge cleared references. Events
 * reach listeners only after init has run, and uninit has an empty body.
 */
package com.qihoo360.newssdk.apull.control.sync;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.apull.proxy.mvsdk.MvSdkProxyManager;
import com.qihoo360.newssdk.apull.proxy.mvsdk.shell.AKAD;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

public class MvDownloadStatusManager {

    /**
     * Weak references mean a listener that nothing else holds strongly can be collected and
     * silently dropped, so callers must keep their own strong reference for as long as they want
     * events. The list itself is also the lock object.
     */
    private static final ArrayList<WeakReference<MvDownloadSyncInterface>> LISTENERS = new ArrayList<>();

    /**
     * Any Exception from building the proxy or from setApkListener is swallowed, so init never
     * throws one. If it fails, no events are forwarded and registered listeners simply stay
     * silent.
     */
    public static final void init(Context context) {
        try {
            // Forward the SDK's apk listener callbacks to all registered listeners
            AKAD.setApkListener(context, Proxy.newProxyInstance(
                    MvSdkProxyManager.classApkListener.getClassLoader(),
                    new Class[]{ MvSdkProxyManager.classApkListener },
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args)
                                throws Throwable {
                            // Each supported name is tested in turn. A name that matches none of
                            // the branches falls through to the final return null without
                            // notifying anyone.
                            String methodName = method.getName();
                            if (!TextUtils.isEmpty(methodName)
                                    && methodName.equals("onApkInstallCompleted")) {
                                // The argument count must match exactly, or the event is dropped.
                                // The casts assume String ids, so an argument of another type
                                // throws ClassCastException out of invoke.
                                if ((args != null) && (args.length == 2)) {
                                    String downloadId = (String) args[0];
                                    String packageName = (String) args[1];
                                    // Listeners run on the SDK's calling thread while LISTENERS is
                                    // held. Each loop walks a copy, so a listener may call register
                                    // or unregister from inside a callback.
                                    synchronized (LISTENERS) {
                                        // Purging before the copy keeps already cleared references
                                        // out of the snapshot.
                                        updateLocked();
                                        for (WeakReference<MvDownloadSyncInterface> mdsiR : new ArrayList<>(LISTENERS)) {
                                            // A reference can still be cleared between the purge
                                            // and this get, which is why the null check follows.
                                            MvDownloadSyncInterface mdsi = mdsiR.get();
                                            if (null != mdsi) {
                                                mdsi.onApkInstallCompleted(downloadId, packageName);
                                            }
                                        }
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(methodName)
                                    && methodName.equals("onApkDownloadStart")) {
                                if ((args != null) && (args.length == 1)) {
                                    String downloadId = (String) args[0];
                                    synchronized (LISTENERS) {
                                        updateLocked();
                                        for (WeakReference<MvDownloadSyncInterface> mdsiR : new ArrayList<>(LISTENERS)) {
                                            MvDownloadSyncInterface mdsi = mdsiR.get();
                                            if (null != mdsi) {
                                                mdsi.onApkDownloadStart(downloadId);
                                            }
                                        }
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(methodName)
                                    && methodName.equals("onApkDownloadProgress")) {
                                if ((args != null) && (args.length == 2)) {
                                    String downloadId = (String) args[0];
                                    // Unboxing throws NullPointerException if the SDK passes a
                                    // null progress. The value is forwarded as is, with no range
                                    // check.
                                    int progress = ((Integer) args[1]).intValue();
                                    synchronized (LISTENERS) {
                                        updateLocked();
                                        for (WeakReference<MvDownloadSyncInterface> mdsiR : new ArrayList<>(LISTENERS)) {
                                            MvDownloadSyncInterface mdsi = mdsiR.get();
                                            if (null != mdsi) {
                                                mdsi.onApkDownloadProgress(downloadId, progress);
                                            }
                                        }
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(methodName)
                                    && methodName.equals("onApkDownloadPaused")) {
                                if ((args != null) && (args.length == 1)) {
                                    String downloadId = (String) args[0];
                                    synchronized (LISTENERS) {
                                        updateLocked();
                                        for (WeakReference<MvDownloadSyncInterface> mdsiR : new ArrayList<>(LISTENERS)) {
                                            MvDownloadSyncInterface mdsi = mdsiR.get();
                                            if (null != mdsi) {
                                                mdsi.onApkDownloadPaused(downloadId);
                                            }
                                        }
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(methodName)
                                    && methodName.equals("onApkDownloadFailed")) {
                                if ((args != null) && (args.length == 1)) {
                                    String downloadId = (String) args[0];
                                    synchronized (LISTENERS) {
                                        updateLocked();
                                        for (WeakReference<MvDownloadSyncInterface> mdsiR : new ArrayList<>(LISTENERS)) {
                                            MvDownloadSyncInterface mdsi = mdsiR.get();
                                            if (null != mdsi) {
                                                mdsi.onApkDownloadFailed(downloadId);
                                            }
                                        }
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(methodName)
                                    && methodName.equals("onApkDownloadContinued")) {
                                if ((args != null) && (args.length == 1)) {
                                    String downloadId = (String) args[0];
                                    synchronized (LISTENERS) {
                                        updateLocked();
                                        for (WeakReference<MvDownloadSyncInterface> mdsiR : new ArrayList<>(LISTENERS)) {
                                            MvDownloadSyncInterface mdsi = mdsiR.get();
                                            if (null != mdsi) {
                                                mdsi.onApkDownloadContinued(downloadId);
                                            }
                                        }
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(methodName)
                                    && methodName.equals("onApkDownloadCompleted")) {
                                if ((args != null) && (args.length == 1)) {
                                    String downloadId = (String) args[0];
                                    synchronized (LISTENERS) {
                                        updateLocked();
                                        for (WeakReference<MvDownloadSyncInterface> mdsiR : new ArrayList<>(LISTENERS)) {
                                            MvDownloadSyncInterface mdsi = mdsiR.get();
                                            if (null != mdsi) {
                                                mdsi.onApkDownloadCompleted(downloadId);
                                            }
                                        }
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(methodName)
                                    && methodName.equals("onApkDownloadCanceled")) {
                                if ((args != null) && (args.length == 1)) {
                                    String downloadId = (String) args[0];
                                    synchronized (LISTENERS) {
                                        updateLocked();
                                        for (WeakReference<MvDownloadSyncInterface> mdsiR : new ArrayList<>(LISTENERS)) {
                                            MvDownloadSyncInterface mdsi = mdsiR.get();
                                            if (null != mdsi) {
                                                mdsi.onApkDownloadCanceled(downloadId);
                                            }
                                        }
                                    }
                                }
                            }
                            // null is returned for every call, including the ones that were
                            // dispatched.
                            return null;
                        }
                    }));
        } catch (Exception e) {
        }
    }

    /**
     * Nothing is undone here: the proxy stays installed with the SDK and LISTENERS keeps its
     * entries.
     */
    public static final void uninit(Context context) {
    }

    /**
     * Duplicates are detected by identity (==), so registering the same object twice leaves one
     * entry, while two distinct objects that are equal by equals() are both added. Passing null
     * adds a WeakReference(null), because the purge has already removed every cleared entry and
     * none can match. The next updateLocked then removes that entry.
     */
    public static final void register(MvDownloadSyncInterface mdsi) {
        synchronized (LISTENERS) {
            updateLocked();
            for (WeakReference<MvDownloadSyncInterface> mdsiR : LISTENERS) {
                if (mdsiR.get() == mdsi) {
                    return;
                }
            }
            // Only a weak reference is stored; see LISTENERS for what that means for the caller.
            LISTENERS.add(new WeakReference<MvDownloadSyncInterface>(mdsi));
        }
    }

    /**
     * At most one entry is removed, matched by identity. Since register never stores the same
     * object twice, one removal is enough. An object that was never registered, or has already
     * been collected, leaves the list unchanged.
     */
    public static final void unregister(MvDownloadSyncInterface mdsi) {
        synchronized (LISTENERS) {
            updateLocked();
            for (int i = LISTENERS.size() - 1; i >= 0; i--) {
                if (LISTENERS.get(i).get() == mdsi) {
                    LISTENERS.remove(i);
                    break;
                }
            }
        }
    }

    // Drops listeners that have been garbage collected; caller must hold LISTENERS
    private static final void updateLocked() {
        // Walking backwards keeps remove(i) from shifting entries that have not been visited yet.
        // Example: [a, cleared, c] checks index 2 (kept), then index 1 (removed, giving [a, c]),
        // then index 0 (kept).
        for (int i = LISTENERS.size() - 1; i >= 0; i--) {
            if (null == LISTENERS.get(i).get()) {
                LISTENERS.remove(i);
            }
        }
    }

}
