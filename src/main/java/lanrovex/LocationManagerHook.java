/*
 * Intercepts location service calls so that requests from plug-in code carry the host package and,
 * when a specific provider is asked for, are served by the fused provider. registerHooks picks
 * handlers by SDK level, and most of them are MethodHook.HostPackageArgHook instances.
 * RequestLocationUpdatesHook swaps the app's listener for a LocationListenerProxy kept in
 * listenerMap, and that proxy relabels delivered locations with the provider first asked for.
 * RemoveLocationUpdatesHook and LocationCallbackHook look up the same entry so the service is
 * handed the proxy it registered. listenerMap is shared by these handlers, and each access
 * synchronizes on it.
 */
package lanrovex;

import android.content.Context;
import android.location.ILocationListener;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dralerio.droidplugin.hook.MethodHook;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

final class LocationManagerHook extends BaseHook {

    private static final String TAG = LocationManagerHook.class.getSimpleName();
    private final IBinder binder;
    /**
     * Maps each listener that an app passes to requestLocationUpdates to the proxy sent in its
     * place. Entries are added on request, read on locationCallbackFinished and removed on
     * removeUpdates. A request that already names the fused provider adds no entry.
     */
    private final Map<ILocationListener, LocationListenerProxy> listenerMap = new HashMap<>();

    LocationManagerHook(Context context, IInterface oldInterface) {
        super(context, oldInterface);
        binder = oldInterface.asBinder();
    }


    @Override
    protected boolean isSupported() {
        // Supported on every release; the SDK checks in registerHooks decide which names get
        // handlers.
        return true;
    }

    @Override
    protected void registerHooks() {
        hooks.put("asBinder", new LocationAsBinderHook(context));
        // The branches exclude each other: M and later get the fullest set, then Lollipop,
        // JELLY_BEAN_MR2 and JELLY_BEAN_MR1 get fewer names each, and below MR1 none of these
        // branches applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hooks.put("requestLocationUpdates", new RequestLocationUpdatesHook(context));
            hooks.put("removeUpdates", new RemoveLocationUpdatesHook(context));

            hooks.put("requestGeofence", new MethodHook.HostPackageArgHook(context, -1));
            hooks.put("removeGeofence", new MethodHook.HostPackageArgHook(context, -1));

            hooks.put("getLastLocation", new MethodHook.HostPackageArgHook(context, -1));
            hooks.put("addGpsStatusListener", new MethodHook.HostPackageArgHook(context, -1));
            hooks.put("addGpsMeasurementsListener", new MethodHook.HostPackageArgHook(context, -1));
            hooks.put("addGpsNavigationMessageListener", new MethodHook.HostPackageArgHook(context, -1));

            hooks.put("addTestProvider", new MethodHook.HostPackageArgHook(context, -1));
            hooks.put("removeTestProvider", new MethodHook.HostPackageArgHook(context, -1));
            hooks.put("setTestProviderLocation", new MethodHook.HostPackageArgHook(context, -1));
            hooks.put("clearTestProviderLocation", new MethodHook.HostPackageArgHook(context, -1));
            hooks.put("setTestProviderEnabled", new MethodHook.HostPackageArgHook(context, -1));
            hooks.put("clearTestProviderEnabled", new MethodHook.HostPackageArgHook(context, -1));
            hooks.put("setTestProviderStatus", new MethodHook.HostPackageArgHook(context, -1));
            hooks.put("clearTestProviderStatus", new MethodHook.HostPackageArgHook(context, -1));
            // The GNSS status and measurement entries are added only from N, inside the M branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                hooks.put("registerGnssStatusCallback", new MethodHook.HostPackageArgHook(context, -1));
                hooks.put("addGnssMeasurementsListener", new MethodHook.HostPackageArgHook(context, -1));
                hooks.put("addGnssNavigationMessageListener", new MethodHook.HostPackageArgHook(context, -1));
            }
            // The batching entries depend on CpuAbiDetector.isOreoOrLater() rather than on SDK_INT
            // directly.
            if(com.dralerio.droidplugin.client.CpuAbiDetector.isOreoOrLater()) {
                hooks.put("addGnssBatchingCallback", new MethodHook.HostPackageArgHook(context, -1));
                hooks.put("flushGnssBatch", new MethodHook.HostPackageArgHook(context, -1));
                hooks.put("getGnssBatchSize", new MethodHook.HostPackageArgHook(context, -1));
                hooks.put("startGnssBatch", new MethodHook.HostPackageArgHook(context, -1));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hooks.put("requestLocationUpdates", new RequestLocationUpdatesHook(context));
            hooks.put("removeUpdates", new RemoveLocationUpdatesHook(context));
            hooks.put("requestGeofence", new MethodHook.HostPackageArgHook(context, -1));
            hooks.put("removeGeofence", new MethodHook.HostPackageArgHook(context, -1));
            hooks.put("getLastLocation", new MethodHook.HostPackageArgHook(context, -1));
            hooks.put("addGpsStatusListener", new MethodHook.HostPackageArgHook(context, -1));
            hooks.put("addGpsMeasurementsListener", new MethodHook.HostPackageArgHook(context, -1));
            hooks.put("addGpsNavigationMessageListener", new MethodHook.HostPackageArgHook(context, -1));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            hooks.put("requestLocationUpdates", new RequestLocationUpdatesHook(context));
            hooks.put("removeUpdates", new RemoveLocationUpdatesHook(context));
            hooks.put("requestGeofence", new MethodHook.HostPackageArgHook(context, -1));
            hooks.put("removeGeofence", new MethodHook.HostPackageArgHook(context, -1));
            hooks.put("getLastLocation", new MethodHook.HostPackageArgHook(context, -1));
            hooks.put("addGpsStatusListener", new MethodHook.HostPackageArgHook(context, -1));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            hooks.put("requestLocationUpdates", new RequestLocationUpdatesHook(context));
            hooks.put("removeUpdates", new RemoveLocationUpdatesHook(context));
            hooks.put("requestGeofence", new MethodHook.HostPackageArgHook(context, -1));
            hooks.put("removeGeofence", new MethodHook.HostPackageArgHook(context, -1));
            hooks.put("getLastLocation", new MethodHook.HostPackageArgHook(context, -1));
        }

        // None of the branches above matches JELLY_BEAN (SDK 16). On release 4.1.2 these plain
        // handlers are therefore the only location entries besides asBinder and
        // locationCallbackFinished, and requestLocationUpdates there gets no listener proxy or
        // fused rewrite.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN && TextUtils.equals(Build.VERSION.RELEASE, "4.1.2")) {
            hooks.put("requestLocationUpdates", new MethodHook.HostPackageArgHook(context, -1));
            hooks.put("requestLocationUpdatesPI", new MethodHook.HostPackageArgHook(context, -1));
            hooks.put("removeUpdates", new MethodHook.HostPackageArgHook(context, -1));
            hooks.put("removeUpdatesPI", new MethodHook.HostPackageArgHook(context, -1));
            hooks.put("addProximityAlert", new MethodHook.HostPackageArgHook(context, -1));
            hooks.put("getLastKnownLocation", new MethodHook.HostPackageArgHook(context, -1));
        }

        // From Q both extra-controller setters are answered by handlers that return true without
        // setting a result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hooks.put("setExtraLocationControllerPackage", new SetExtraLocationControllerPackageHook(context));
            hooks.put("setExtraLocationControllerPackageEnabled", new SetExtraLocationControllerPackageEnabledHook(context));
        }
        // Registered on every release, whatever branch ran above.
        hooks.put("locationCallbackFinished", new LocationCallbackHook(context));

    }

    final class SetExtraLocationControllerPackageEnabledHook extends MethodHook {

        SetExtraLocationControllerPackageEnabledHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult result) {
            // Returns true and sets no result, doing nothing else.
            return true;
        }
    }

    final class SetExtraLocationControllerPackageHook extends MethodHook {

        SetExtraLocationControllerPackageHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult result) {
            // Same behaviour as the enabled-flag handler above: it returns true and sets no
            // result.
            return true;
        }
    }

    final class RemoveLocationUpdatesHook extends MethodHook {

        RemoveLocationUpdatesHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object who,
                            Method method, Object[] args, MethodHook.CallResult result) throws RemoteException, ClassNotFoundException, IllegalAccessException {

            if (args != null && args.length > 0) {
                // The proxy is removed from listenerMap and placed in args[0], so the service
                // unregisters the same object that RequestLocationUpdatesHook registered. A
                // listener with no entry, such as one from a fused request, passes through
                // unchanged.
                if (args[0] != null && args[0] instanceof ILocationListener) {
                    synchronized (listenerMap) {
                        ILocationListener iLocationListener = (ILocationListener) args[0];
                        LocationListenerProxy loctionListener = listenerMap.remove(iLocationListener);
                        if (loctionListener != null) {
                            args[0] = loctionListener;
                        }
                    }
                }

                // A trailing String argument is replaced with the host package name, as on the
                // request path.
                if (args[args.length - 1] instanceof String) {
                    args[args.length - 1] = context.getPackageName();
                }
            }

            return super.beforeCall(who, method, args, result);
        }
    }

    /**
     * Binder listener handed to the service in place of the app's listener; each callback is
     * forwarded to the wrapped listener.
     */
    final class LocationListenerProxy extends ILocationListener.Stub {
        private final ILocationListener listener;
        /**
         * Provider name the app asked for. It is not final because a repeat request with the same
         * listener overwrites it.
         */
        private String provider;

        LocationListenerProxy(ILocationListener listener, String provider) {
            this.listener = listener;
            this.provider = provider;
        }

        @Override
        public void onLocationChanged(java.util.List<Location> locations, android.os.IRemoteCallback onCompleteCallback) throws RemoteException {
            // Each non-null Location in the batch is relabeled in place before it is forwarded.
            // For a gps request sent as fused, a location from the fused provider reaches the app
            // marked gps. A null list is forwarded unchanged.
            if (locations != null) {
                for (Location location : locations) {
                    if (location != null) {
                        location.setProvider(provider);
                    }
                }
            }
            listener.onLocationChanged(locations, onCompleteCallback);
        }

        @Override
        public void onProviderEnabledChanged(String provider, boolean enabled) throws RemoteException {
            // The provider argument is forwarded as reported and is not replaced with the stored
            // name.
            listener.onProviderEnabledChanged(provider, enabled);
        }

        @Override
        public void onFlushComplete(int requestCode) throws RemoteException {
            listener.onFlushComplete(requestCode);
        }
    }

    final class RequestLocationUpdatesHook extends MethodHook {

        private RequestLocationUpdatesHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult result) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            if (args != null && args.length > 1) {
                String provider = null;
                if (args[0] != null) {
                    // When args[0] is the extended request type, its work source is cleared and
                    // its hide-from-app-ops flag is set to false through LocationRequestExtRef.
                    if (LocationRequestExtRef.Class != null && LocationRequestExtRef.Class.isAssignableFrom(args[0].getClass())) {
                        LocationRequestExtRef.mWorkSource.set(args[0], null);
                        LocationRequestExtRef.mHideFromAppOps.set(args[0], false);
                    }

                    if (LocationRequestRef.Class != null && LocationRequestRef.Class.isAssignableFrom(args[0].getClass())) {

                        // provider keeps the requested name only when it differs from fused, and
                        // fused is then written into the request. For example, mProvider gps
                        // becomes fused while provider holds gps. If mProvider is already fused it
                        // stays, provider becomes null, and no proxy is made.
                        provider = (String) LocationRequestRef.mProvider.get(args[0]);

                        if (!TextUtils.equals(provider, "fused")) {
                            LocationRequestRef.mProvider.set(args[0], "fused");
                        } else {
                            provider = null;
                        }
                    }
                }

                // A trailing String argument becomes the host package name.
                if (args[args.length - 1] instanceof String) {
                    args[args.length - 1] = context.getPackageName();
                }

                // When a provider was remembered and args[1] is a listener, each listener gets one
                // proxy. The first request creates the proxy, and a later request only updates its
                // provider. args[1] then holds the proxy.
                if (provider != null && args[1] != null && args[1] instanceof ILocationListener) {
                    synchronized (listenerMap) {
                        ILocationListener iLocationListener = (ILocationListener) args[1];
                        LocationListenerProxy loctionListener = listenerMap.get(iLocationListener);
                        if (loctionListener == null) {
                            loctionListener = new LocationListenerProxy(iLocationListener, provider);
                            listenerMap.put(iLocationListener, loctionListener);
                        } else {
                            loctionListener.provider = provider;
                        }
                        args[1] = loctionListener;
                    }
                }
            }

            return super.beforeCall(who, method, args, result);
        }
    }

    class LocationAsBinderHook extends MethodHook {

        public LocationAsBinderHook(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult result) {
            // Returns the captured service binder.
            result.setResult(binder);
            return true;
        }
    }

    class LocationCallbackHook extends MethodHook {

        LocationCallbackHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult result) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            if (args != null && args.length > 0) {
                if (args[0] != null && args[0] instanceof ILocationListener) {
                    synchronized (listenerMap) {
                        ILocationListener iLocationListener = (ILocationListener) args[0];
                        // Looks up the entry without removing it, so the service receives the
                        // proxy it registered while the mapping stays live for further deliveries.
                        LocationListenerProxy loctionListener = listenerMap.get(iLocationListener);
                        if (loctionListener != null) {
                            args[0] = loctionListener;
                        }
                    }
                }
            }
            return super.beforeCall(who, method, args, result);
        }
    }
}
