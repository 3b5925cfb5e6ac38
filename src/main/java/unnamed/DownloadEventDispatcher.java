/*
 * Receives download lifecycle broadcasts and passes them on to listeners that are held only
 * weakly. register installs one shared receiver for eleven actions, and its onReceive hands each
 * intent to dispatch. dispatch turns the action into an event code from 1 to 11, reads the id and
 * the JSON detail, rebuilds a DownloadTaskInfo and calls the matching listener method. The
 * observer list is shared static state guarded by its own monitor. Both addObserver and dispatch
 * purge cleared references under that lock before using the list.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class DownloadEventDispatcher {
    /**
     * A listener that nothing else references can be collected, and purgeStaleObservers then drops
     * it. Callers must keep their own strong reference for as long as they want events.
     */
    private static final ArrayList<WeakReference<DownloadListener2>> observers = new ArrayList<>();

    /**
     * Each call registers the shared receiver with the given context as not exported, so it only
     * gets broadcasts from this app or the system. Any exception is swallowed, which leaves
     * dispatch unregistered with no signal to the caller.
     */
    public static final void register(Context context) {
        try {
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONDOWNLOAD");
            intentfilter.addAction("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONPROGRESSUPDATE");
            intentfilter.addAction("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONDOWNLOADFINISHED");
            intentfilter.addAction("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONDOWNLOADFAILED");
            intentfilter.addAction("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONDOWNLOADPAUSEED");
            intentfilter.addAction("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONDOWNLOADRESUMEED");
            intentfilter.addAction("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONDOWNLOADCANCELED");
            intentfilter.addAction("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONSTARTINSTALLAPK");
            intentfilter.addAction("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONINSTALLINGAPK");
            intentfilter.addAction("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONAPKINSTALLED");
            intentfilter.addAction("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONAPKINSTALLFAILED");
            context.registerReceiver(receiver, intentfilter, Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {

        }
    }

    public static final void addObserver(DownloadListener2 downloadlistener2) {
        synchronized (observers) {
            // Removing cleared references first means the scan below compares only live listeners,
            // and dead entries don't pile up.
            purgeStaleObservers();
            Iterator<WeakReference<DownloadListener2>> iterator = observers.iterator();
            WeakReference<DownloadListener2> weakreference;
            // Matches by identity. The loop stops without adding when it finds the same instance,
            // and adds a reference only once the iterator is exhausted, so registering a listener
            // twice leaves one entry.
            do {
                if (!iterator.hasNext()) {
                    observers.add(new WeakReference(downloadlistener2));
                    break;
                }

                weakreference = iterator.next();
            }
            while (weakreference.get() != downloadlistener2);
        }
    }

    /**
     * Callers must hold the observers lock, and both callers do.
     */
    private static final void purgeStaleObservers() {
        // Walks from the end so that removing index j doesn't shift entries not yet visited. A
        // forward walk would skip the element after each removal.
        for (int j = observers.size() - 1; j >= 0; j--) {
            DownloadListener2 downloadlistener2 = (DownloadListener2) ((WeakReference) observers.get(j)).get();
            if (downloadlistener2 == null) {
                observers.remove(j);
            }
        }
    }


    /**
     * Intents without extras or an action are dropped here. An unknown action leaves downloadType
     * at 0 and downloadDetail null, so it is dropped below.
     */
    private final static void dispatch(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null || intent.getAction() == null) {
            return;
        }
        String downloadId = null;
        String downloadDetail = null;
        DownloadTaskInfo downloadTaskInfo = null;
        // These defaults stay in place when an action doesn't carry the value. installType is read
        // only for the installed action, so codes 8 and 9 pass 0.
        int progress = 0;
        int downloadType = 0;
        int errorCode = 0;
        int installType = 0;
        // Every branch reads the same id and detail keys and differs only in the code and any
        // extra int. For example, a progress broadcast sets code 2 and reads NEWSSVC_KEY_PROGRESS,
        // or 0 when it is absent.
        if (intent.getAction().equals("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONDOWNLOAD")) {
            downloadType = 1;
            downloadId = bundle.getString("NEWSSVC_KEY_DOWNLOAD_ID");
            downloadDetail = bundle.getString("NEWSSVC_KEY_DOWNLOAD_DETAIL");
        } else if (intent.getAction().equals("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONPROGRESSUPDATE")) {
            downloadType = 2;
            downloadId = bundle.getString("NEWSSVC_KEY_DOWNLOAD_ID");
            downloadDetail = bundle.getString("NEWSSVC_KEY_DOWNLOAD_DETAIL");
            progress = bundle.getInt("NEWSSVC_KEY_PROGRESS", 0);
        } else if (intent.getAction().equals("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONDOWNLOADFINISHED")) {
            downloadType = 3;
            downloadId = bundle.getString("NEWSSVC_KEY_DOWNLOAD_ID");
            downloadDetail = bundle.getString("NEWSSVC_KEY_DOWNLOAD_DETAIL");
        } else if (intent.getAction().equals("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONDOWNLOADFAILED")) {
            downloadType = 4;
            downloadId = bundle.getString("NEWSSVC_KEY_DOWNLOAD_ID");
            downloadDetail = bundle.getString("NEWSSVC_KEY_DOWNLOAD_DETAIL");
            errorCode = bundle.getInt("NEWSSVC_KEY_ERROR_CODE", 0);
        } else if (intent.getAction().equals("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONDOWNLOADPAUSEED")) {
            downloadType = 5;
            downloadId = bundle.getString("NEWSSVC_KEY_DOWNLOAD_ID");
            downloadDetail = bundle.getString("NEWSSVC_KEY_DOWNLOAD_DETAIL");
        } else if (intent.getAction().equals("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONDOWNLOADRESUMEED")) {
            downloadType = 6;
            downloadId = bundle.getString("NEWSSVC_KEY_DOWNLOAD_ID");
            downloadDetail = bundle.getString("NEWSSVC_KEY_DOWNLOAD_DETAIL");
        } else if (intent.getAction().equals("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONDOWNLOADCANCELED")) {
            downloadType = 7;
            downloadId = bundle.getString("NEWSSVC_KEY_DOWNLOAD_ID");
            downloadDetail = bundle.getString("NEWSSVC_KEY_DOWNLOAD_DETAIL");
        } else if (intent.getAction().equals("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONSTARTINSTALLAPK")) {
            downloadType = 8;
            downloadId = bundle.getString("NEWSSVC_KEY_DOWNLOAD_ID");
            downloadDetail = bundle.getString("NEWSSVC_KEY_DOWNLOAD_DETAIL");
        } else if (intent.getAction().equals("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONINSTALLINGAPK")) {
            downloadType = 9;
            downloadId = bundle.getString("NEWSSVC_KEY_DOWNLOAD_ID");
            downloadDetail = bundle.getString("NEWSSVC_KEY_DOWNLOAD_DETAIL");
        } else if (intent.getAction().equals("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONAPKINSTALLED")) {
            downloadType = 10;
            downloadId = bundle.getString("NEWSSVC_KEY_DOWNLOAD_ID");
            downloadDetail = bundle.getString("NEWSSVC_KEY_DOWNLOAD_DETAIL");
            installType = bundle.getInt("NEWSSVC_KEY_INSTALL_TYPE");
        } else if (intent.getAction().equals("NEWSSVC_ACTION_QIHOO_NEWSDK_CS_DOWNLOAD_ONAPKINSTALLFAILED")) {
            downloadType = 11;
            downloadId = bundle.getString("NEWSSVC_KEY_DOWNLOAD_ID");
            downloadDetail = bundle.getString("NEWSSVC_KEY_DOWNLOAD_DETAIL");
        }
        // Both strings must be non-empty, and fromJsonString must return an object, or no listener
        // is called.
        if (!TextUtils.isEmpty(downloadDetail) && !TextUtils.isEmpty(downloadId)) {
            downloadTaskInfo = DownloadTaskInfo.fromJsonString(downloadDetail);
        }

        if (downloadTaskInfo != null) {
            synchronized (observers) {
                // Callbacks run while the lock is held, on the thread that delivers the broadcast,
                // so a slow listener blocks addObserver on other threads.
                purgeStaleObservers();
                for (int k = 0; k < observers.size(); k++) {
                    // A reference can still clear after the purge, hence the null check.
                    DownloadListener2 downloadlistener2 = (DownloadListener2) ((WeakReference) observers.get(k)).get();
                    if (downloadlistener2 != null) {
                        // Each code maps to one listener method. Codes 8, 9 and 10 use the
                        // variants that take installType, and code 0 calls nothing.
                        if (downloadType == 1) {
                            downloadlistener2.onDownloadQueued(downloadId, downloadTaskInfo);
                        } else if (downloadType == 2) {
                            downloadlistener2.onDownloadUpdated(downloadId, downloadTaskInfo);
                        } else if (downloadType == 3) {
                            downloadlistener2.onDownloadReady(downloadId, downloadTaskInfo);
                        } else if (downloadType == 4) {
                            downloadlistener2.onDownloadError(downloadId, downloadTaskInfo);
                        } else if (downloadType == 5) {
                            downloadlistener2.onDownloadPaused(downloadId, downloadTaskInfo);
                        } else if (downloadType == 6) {
                            downloadlistener2.onDownloadResumed(downloadId, downloadTaskInfo);
                        } else if (downloadType == 7) {
                            downloadlistener2.onDownloadCancelled(downloadId, downloadTaskInfo);
                        } else if (downloadType == 8) {
                            downloadlistener2.onDownloadReadyWithCode(downloadId, downloadTaskInfo, installType);
                        } else if (downloadType == 9) {
                            downloadlistener2.onDownloadQueuedWithCode(downloadId, downloadTaskInfo, installType);
                        } else if (downloadType == 10) {
                            downloadlistener2.onDownloadInstalled(downloadId, downloadTaskInfo, installType);
                        } else if (downloadType == 11) {
                            downloadlistener2.onDownloadRemoved(downloadId, downloadTaskInfo);
                        }
                    }
                }
            }
        }
    }

    private static final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            dispatch(intent);
        }

    };

}
