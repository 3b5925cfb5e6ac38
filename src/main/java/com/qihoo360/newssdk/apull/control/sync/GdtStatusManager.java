/*
 * Fans ad status events out to GdtStatusSyncInterface listeners within the process, with no
 * broadcast involved. Callers invoke notifyADStatusChanged or notifyADError, and each live
 * listener is called in turn on the caller's thread while LISTENERS is locked. Registration
 * dedupes by identity, and cleared weak references are pruned on every call.
 */
package com.qihoo360.newssdk.apull.control.sync;

import com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.nativ.NativeADDataRef;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GdtStatusManager {

    private static final ArrayList<WeakReference<GdtStatusSyncInterface>> LISTENERS = new ArrayList<WeakReference<GdtStatusSyncInterface>>();

    public static final void notifyADStatusChanged(NativeADDataRef adDataRef) {
        synchronized(LISTENERS) {
            updateLocked();
            // Iterating a copy lets a listener register or unregister during its callback without
            // a ConcurrentModificationException.
            for(WeakReference<GdtStatusSyncInterface> listener : new ArrayList<WeakReference<GdtStatusSyncInterface>>(LISTENERS)) {
                GdtStatusSyncInterface l = listener.get();
                if(l != null) {
                    l.onADStatusChanged(adDataRef);
                }
            }
        }
    }

    /**
     * The error value is passed to each listener unchanged, together with the same adDataRef.
     */
    public static final void notifyADError(NativeADDataRef adDataRef, int error) {
        synchronized(LISTENERS) {
            updateLocked();
            for(WeakReference<GdtStatusSyncInterface> listener : new ArrayList<WeakReference<GdtStatusSyncInterface>>(LISTENERS)) {
                GdtStatusSyncInterface l = listener.get();
                if(l != null) {
                    l.onADError(adDataRef, error);
                }
            }
        }
    }

    public static final void register(GdtStatusSyncInterface i) {
        synchronized(LISTENERS) {
            updateLocked();
            for(WeakReference<GdtStatusSyncInterface> listener : LISTENERS) {
                if(listener.get() == i) {
                    return;
                }
            }
            LISTENERS.add(new WeakReference<GdtStatusSyncInterface>(i));
        }
    }

    public static final void unregister(GdtStatusSyncInterface i) {
        synchronized(LISTENERS) {
            updateLocked();
            for(int n = LISTENERS.size() - 1; n >= 0; n--) {
                GdtStatusSyncInterface l = LISTENERS.get(n).get();
                if(l == i) {
                    LISTENERS.remove(n);
                    break;
                }
            }
        }
    }

    /**
     * Backward iteration keeps removals from skipping entries. Callers must hold the LISTENERS
     * lock.
     */
    private static final void updateLocked() {
        for(int n = LISTENERS.size() - 1; n >= 0; n--) {
            GdtStatusSyncInterface l = LISTENERS.get(n).get();
            if(l == null) {
                LISTENERS.remove(n);
            }
        }
    }
}
