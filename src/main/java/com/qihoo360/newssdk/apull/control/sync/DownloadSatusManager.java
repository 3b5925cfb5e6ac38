/*
 * Relays eleven download and install lifecycle broadcasts to listeners held through weak
 * references, in the same way as the notification-click manager. One receiver decodes each intent
 * into a numeric code, the download id and any integer extra. It then calls the matching
 * DownloadSyncInterface method on each live listener while holding the LISTENERS lock. Cleared
 * references are pruned on every register, unregister and dispatch.
 */
package com.qihoo360.newssdk.apull.control.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DownloadSatusManager {

    /**
     * Each caller must keep its own listener strongly reachable. Otherwise it is pruned here once
     * collected.
     */
    private static final ArrayList<WeakReference<DownloadSyncInterface>> LISTENERS = new ArrayList<WeakReference<DownloadSyncInterface>>();

    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            myNotifyAll(intent);
        }
    };

    /**
     * Each action string must equal, character for character, the one compared in myNotifyAll. An
     * action the filter accepts but the if chain does not match dispatches nothing. Repeated init
     * calls are safe because uninit runs first.
     */
    public static final void init(Context context) {
        uninit(context);
        try {
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOAD");
            intentfilter.addAction("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONPROGRESSUPDATE");
            intentfilter.addAction("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADFINISHED");
            intentfilter.addAction("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADFAILED");
            intentfilter.addAction("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADPAUSEED");
            intentfilter.addAction("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADRESUMEED");
            intentfilter.addAction("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADCANCELED");
            intentfilter.addAction("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONSTARTINSTALLAPK");
			intentfilter.addAction("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONINSTALLINGAPK");
            intentfilter.addAction("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONAPKINSTALLED");
            intentfilter.addAction("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONAPKINSTALLFAILED");
            context.registerReceiver(receiver, intentfilter, Context.RECEIVER_NOT_EXPORTED);
        } catch(Exception e) {
        }
    }

    public static final void uninit(Context context) {
        try {
            context.unregisterReceiver(receiver);
        } catch(Exception e) {
        }
    }

    /**
     * Entries are compared by identity, so a second registration of the same object is ignored.
     */
    public static final void register(DownloadSyncInterface i) {
        synchronized(LISTENERS) {
            updateLocked();
            for(WeakReference<DownloadSyncInterface> listener : LISTENERS) {
                if(listener.get() == i) {
                    return;
                }
            }
            LISTENERS.add(new WeakReference<DownloadSyncInterface>(i));
        }
    }

    /**
     * Removes at most one match, scanning from the end. Because updateLocked has already dropped
     * cleared entries, passing null removes nothing.
     */
    public static final void unregister(DownloadSyncInterface i) {
        synchronized(LISTENERS) {
            updateLocked();
            for(int n = LISTENERS.size() - 1; n >= 0; n--) {
                DownloadSyncInterface l = LISTENERS.get(n).get();
                if(l == i) {
                    LISTENERS.remove(n);
                    break;
                }
            }
        }
    }

    /**
     * Codes 1 to 11 follow the order of the if chain. An unmatched action leaves what at 0, so
     * listeners are not called.
     */
    private static final void myNotifyAll(Intent intent) {
        int what = 0;
        // Shared by two events: it holds KEY_PROGRESS for code 2 and KEY_ERROR_CODE for code 4,
        // and each read defaults to 0 when the extra is absent. For example, a failure intent
        // without an error code reaches onDownloadFailed(id, 0).
        int progressOrErrorCode = 0;
        int installType = 0;
        Bundle bundle = intent.getExtras();
        String downloadid = null;
        if(intent.getAction().equals("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOAD")) {
			downloadid = bundle.getString("KEY_DOWNLOAD_ID");
            what = 1;
        } else if(intent.getAction().equals("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONPROGRESSUPDATE")) {
			downloadid = bundle.getString("KEY_DOWNLOAD_ID");
            progressOrErrorCode = bundle.getInt("KEY_PROGRESS", 0);
            what = 2;
        } else if(intent.getAction().equals("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADFINISHED")) {
			downloadid = bundle.getString("KEY_DOWNLOAD_ID");
            what = 3;
        } else if(intent.getAction().equals("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADFAILED")) {
			downloadid = bundle.getString("KEY_DOWNLOAD_ID");
            progressOrErrorCode = bundle.getInt("KEY_ERROR_CODE", 0);
            what = 4;
        } else if(intent.getAction().equals("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADPAUSEED")) {
			downloadid = bundle.getString("KEY_DOWNLOAD_ID");
            what = 5;
        } else if(intent.getAction().equals("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADRESUMEED")) {
			downloadid = bundle.getString("KEY_DOWNLOAD_ID");
            what = 6;
        } else if(intent.getAction().equals("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONDOWNLOADCANCELED")) {
			downloadid = bundle.getString("KEY_DOWNLOAD_ID");
            what = 7;
        } else if(intent.getAction().equals("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONSTARTINSTALLAPK")) {
			downloadid = bundle.getString("KEY_DOWNLOAD_ID");
            what = 8;
		} else if(intent.getAction().equals("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONINSTALLINGAPK")) {
			downloadid = bundle.getString("KEY_DOWNLOAD_ID");
            what = 9;
        } else if(intent.getAction().equals("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONAPKINSTALLED")) {
			downloadid = bundle.getString("KEY_DOWNLOAD_ID");
            // Bundle.getInt without a default returns 0 when the key is missing, so listeners then
            // receive installType 0.
            installType = bundle.getInt("KEY_INSTALL_TYPE");
            what = 10;
        } else if(intent.getAction().equals("ACTION_QIHOO_NEWSDK_DOWNLOAD_ONAPKINSTALLFAILED")) {
			downloadid = bundle.getString("KEY_DOWNLOAD_ID");
            what = 11;
        }

        synchronized(LISTENERS) {
            updateLocked();
            // The loop runs over a copy, so register or unregister calls made from a callback
            // cannot disturb it. Callbacks run one after another on the receiver's thread while
            // the lock is held, so a slow listener delays the others and any thread waiting to
            // register.
            for(WeakReference<DownloadSyncInterface> listener : new ArrayList<WeakReference<DownloadSyncInterface>>(LISTENERS)) {
                DownloadSyncInterface l = listener.get();
                if(l != null) {
                    if(1 == what) {
                        l.onDownload(downloadid);
                    } else if(2 == what) {
                        l.onProgressUpdate(downloadid, progressOrErrorCode);
                    } else if(3 == what) {
                        l.onDownloadFinished(downloadid);
                    } else if(4 == what) {
                        l.onDownloadFailed(downloadid, progressOrErrorCode);
                    } else if(5 == what) {
                        l.onDownloadPaused(downloadid);
                    } else if(6 == what) {
                        l.onDownloadResumed(downloadid);
                    } else if(7 == what) {
                        l.onDownloadCanceled(downloadid);
                    } else if(8 == what) {
                        l.onStartInstallApk(downloadid);
				    } else if(9 == what) {
                        l.onInstallingApk(downloadid);
                    } else if(10 == what || 501 == what) {
                        l.onApkInstalled(downloadid, installType);
                    } else if(11 == what) {
                        l.onApkInstallFailed(downloadid);
                    }
                }
            }
        }
    }

    /**
     * Iterates backwards so removals do not shift unvisited entries. Callers must hold the
     * LISTENERS lock.
     */
    private static final void updateLocked() {
        for(int n = LISTENERS.size() - 1; n >= 0; n--) {
            DownloadSyncInterface l = LISTENERS.get(n).get();
            if(l == null) {
                LISTENERS.remove(n);
            }
        }
    }
}
