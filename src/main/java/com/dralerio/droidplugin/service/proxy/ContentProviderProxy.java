/*
 * Forwards content-provider calls made against a proxy authority to a provider that lives inside a
 * plug-in. buildProxyUri packs the user id, plug-in package, target authority and original URI
 * into the path of this provider's URI. Each overridden ContentProvider method passes its URI to
 * parseRequest, which decodes that path, finds the target ProviderInfo, recovers the original URI
 * and gets a ContentProviderClient over the binder from the plug-in's client process. The method
 * then repeats the same operation on the recovered URI through that client. A URI that cannot be
 * routed yields null or 0 instead of an exception, and a RemoteException from the forwarded call
 * is caught the same way.
 */
package com.dralerio.droidplugin.service.proxy;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.droidplugin.client.IPluginClient;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.dralerio.droidplugin.pm.PluginManagerClient;

import java.io.FileNotFoundException;
import java.lang.reflect.Constructor;
import java.util.List;

import lanrovex.ContentProviderStub;

public class ContentProviderProxy extends ContentProvider {

    // Path layout: /<userId>/<package>/<authority>/<original uri>
    public static Uri buildProxyUri(int userId, String authority, Uri uri, String pkg) {
        Uri baseUri = Uri.parse(String.format("content://%1$s.lanrovex.provider_proxy/%2$d/%3$s/%4$s",
                PluginApplication.getAppContext().getPackageName(), userId, pkg, authority));
        return Uri.withAppendedPath(baseUri, uri.toString());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The plug-in client for the provider's package and user supplies the provider binder. Any
     * exception from acquireProvider is dropped and treated like a null binder, so the request
     * ends with null.
     */
    private ContentProviderClient getProviderClient(ProviderRoute route) {
        IPluginClient client = PluginPackageManager.getInstance().getPluginClient(route.providerInfo.packageName, route.userId);
        IBinder binder = null;
        try {
            binder = client.acquireProvider(route.providerInfo);
        } catch (Exception e) {
        }

        if (binder == null) {
            return null;
        }

        // The binder is passed through ContentProviderStub.asInterface, and a null result ends the
        // lookup.
        Object pluginProvider = ContentProviderStub.asInterface.invoke(binder);
        if (pluginProvider == null) {
            return null;
        }

        Object pluginContentProviderClient = null;

        // From Jelly Bean the hidden constructor is looked up by its exact signature and called
        // with stable set to true. If the reflection fails, the exception is printed and the
        // method returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Object wms = null;
            try {
                // (ContentResolver, IContentProvider, stable); later releases add other constructors.
                Constructor<?> constructor = ContentProviderClient.class.getDeclaredConstructor(ContentResolver.class,
                        android.content.IContentProvider.class, boolean.class);
                constructor.setAccessible(true);
                wms = constructor.newInstance(getContext().getContentResolver(), pluginProvider, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            pluginContentProviderClient = wms;
        } else {
            // Before Jelly Bean the first declared constructor is called with the resolver and
            // provider only; if its parameters differ, newInstance throws, the exception is
            // printed and null results.
            Constructor<?> constructor = ContentProviderClient.class.getDeclaredConstructors()[0];
            constructor.setAccessible(true);
            Object wms = null;
            try {
                wms = constructor.newInstance(getContext().getContentResolver(), pluginProvider);
            } catch (Exception e) {
                e.printStackTrace();
            }
            pluginContentProviderClient = wms;
        }
        if (pluginContentProviderClient != null) {
            return (ContentProviderClient) pluginContentProviderClient;
        } else {
            return null;
        }
    }

    /**
     * Needs the segments userId/package/authority/...; fewer than three segments or a non-numeric
     * first segment rejects the request. For /0/p.q/a.b/..., the user is 0, the package is p.q and
     * the authority is a.b.
     */
    private ProviderRoute parseRequest(Uri uri) {
        List<String> pathes = uri.getPathSegments();
        if (pathes == null || pathes.size() < 3) {
            return null;
        }
        int userId;
        try {
            userId = Integer.parseInt(pathes.get(0));
        } catch (Exception e) {
            return null;
        }

        String pkg = pathes.get(1);
        String name = pathes.get(2);
        ComponentName componentName = new ComponentName(pkg, name);
        // The authority is first matched against the providers that the plug-in manager reports
        // for this package and user; a lookup that throws counts as no match.
        ProviderInfo targetProviderInfo = null;
        try {
            PackageInfo packageInfo = PluginManagerClient.getInstance().getPackageInfo(pkg, PackageManager.GET_PROVIDERS, userId);
            if (packageInfo != null && packageInfo.providers != null) {
                for (ProviderInfo p : packageInfo.providers) {
                    if (TextUtils.equals(p.authority, name)) {
                        targetProviderInfo = p;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            targetProviderInfo = null;
        }
        if (targetProviderInfo == null) {
            // The fallback uses the system package manager, but a provider is accepted only if the
            // plug-in manager confirms its package is a plug-in for this user. Anything else is
            // rejected.
            targetProviderInfo = getContext().getPackageManager().resolveContentProvider(name, 0);
            if (targetProviderInfo == null
                    || !PluginManagerClient.getInstance().isPluginPackage(targetProviderInfo.packageName, userId)) {
                return null;
            }
        }
        try {
            String uriString = uri.toString();
            // The wrapped URI starts at the last "content:" in the whole string. An index of 0
            // means only the proxy URI's own scheme was found, so nothing is wrapped.
            int index = uriString.lastIndexOf("content:");
            if (index == 0) {
                return null;
            }
            String uriStr = uri.toString().substring(index, uriString.length());
            if (!uriStr.startsWith("content://") && uriStr.startsWith("content:/")) {
                uriStr = uriStr.replaceFirst("content:/", "content://");
            }
            ProviderRoute route = new ProviderRoute(userId, targetProviderInfo, Uri.parse(uriStr));
            // A client is obtained for every request; a route is returned only when one could be
            // obtained.
            route.client = getProviderClient(route);
            // A provider no running plug-in process serves can't be reached.
            return route.client != null ? route : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Holds the result of parsing one request: the target user, the resolved provider and the
     * unwrapped URI, plus the client that reaches it. parseRequest builds a new route and client
     * on every call, and nothing is cached.
     */
    class ProviderRoute {
        public final int userId;
        public final ProviderInfo providerInfo;
        public final Uri uri;
        /** The plug-in provider, through the process that runs it. */
        ContentProviderClient client;

        public ProviderRoute(int userId, ProviderInfo providerInfo, Uri uri) {
            this.userId = userId;
            this.providerInfo = providerInfo;
            this.uri = uri;
        }

    }

    /**
     * The CancellationSignal is handed to the plug-in provider as-is; on a RemoteException the
     * result stays null.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder, @Nullable CancellationSignal cancellationSignal) {
        Cursor result = null;
        ProviderRoute route = parseRequest(uri);
        if (route == null) {
            return null;
        }
        ContentProviderClient c = route.client;
        try {
            result = c.query(route.uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
        } catch (RemoteException e) {
        }
        return result;
    }

    /**
     * The arguments are, in order, projection, selection, selectionArgs and sortOrder, and they
     * are passed through unchanged.
     */
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable
    String[] strings, @Nullable
    String s, @Nullable
    String[] strings1, @Nullable
    String s1) {
        Cursor result = null;
        ProviderRoute route = parseRequest(uri);
        if (route == null) {
            return null;
        }
        ContentProviderClient c = route.client;
        try {
            result = c.query(route.uri, strings, s, strings1, s1);
        } catch (RemoteException e) {
        }
        return result;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        String result = null;
        ProviderRoute route = parseRequest(uri);
        if (route == null) {
            return null;
        }
        ContentProviderClient c = route.client;
        try {
            result = c.getType(route.uri);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The returned Uri is whatever the plug-in provider returns and is not re-wrapped as a proxy
     * URI.
     */
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable
    ContentValues contentValues) {
        Uri result = null;
        ProviderRoute route = parseRequest(uri);
        if (route == null) {
            return null;
        }
        ContentProviderClient c = route.client;
        try {
            result = c.insert(route.uri, contentValues);
        } catch (RemoteException e) {
        }
        return result;
    }

    /**
     * 0 is returned both when nothing matched and when the request could not be routed or the
     * remote call failed.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable
    String s, @Nullable
    String[] strings) {
        int result = 0;
        ProviderRoute route = parseRequest(uri);
        if (route == null) {
            return 0;
        }
        ContentProviderClient c = route.client;
        try {
            result = c.delete(route.uri, s, strings);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * As with delete, a row count of 0 also covers routing and remote failures.
     */
    @Override
    public int update(@NonNull Uri uri, @Nullable
    ContentValues contentValues, @Nullable
    String s, @Nullable
    String[] strings) {
        int result = 0;
        ProviderRoute route = parseRequest(uri);
        if (route == null) {
            return 0;
        }
        ContentProviderClient c = route.client;
        try {
            result = c.update(route.uri, contentValues, s, strings);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The whole array goes through in one remote bulkInsert, and the count comes back from the
     * plug-in provider; failures give 0.
     */
    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull
    ContentValues[] contentValues) {
        int result = 0;
        ProviderRoute route = parseRequest(uri);
        if (route == null) {
            return 0;
        }
        ContentProviderClient c = route.client;
        try {
            result = c.bulkInsert(route.uri, contentValues);
        } catch (RemoteException e) {
        }
        return result;
    }

    /**
     * The canonical URI comes back in the plug-in provider's own authority, not wrapped in a proxy
     * URI.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public Uri canonicalize(@NonNull Uri url) {
        Uri result = null;
        ProviderRoute route = parseRequest(url);
        if (route == null) {
            return null;
        }
        ContentProviderClient c = route.client;
        try {
            result = c.canonicalize(route.uri);
        } catch (RemoteException e) {
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public Uri uncanonicalize(@NonNull Uri url) {
        Uri result = null;
        ProviderRoute route = parseRequest(url);
        if (route == null) {
            return null;
        }
        ContentProviderClient c = route.client;
        try {
            result = c.uncanonicalize(route.uri);
        } catch (RemoteException e) {
        }
        return result;
    }


    /**
     * A null result covers routing failure, a remote failure and a provider that offers no stream
     * types.
     */
    @Nullable
    @Override
    public String[] getStreamTypes(@NonNull Uri url, @NonNull String mimeTypeFilter) {
        String[] result = null;
        ProviderRoute route = parseRequest(url);
        if (route == null) {
            return null;
        }
        ContentProviderClient c = route.client;
        try {
            result = c.getStreamTypes(route.uri, mimeTypeFilter);
        } catch (RemoteException e) {
        }
        return result;
    }

    /**
     * Only RemoteException is caught here; a FileNotFoundException from the plug-in provider
     * reaches the caller through the declared throws clause.
     */
    @Nullable
    @Override
    public AssetFileDescriptor openAssetFile(@NonNull Uri url, @NonNull String mode) throws FileNotFoundException {
        AssetFileDescriptor result = null;
        ProviderRoute route = parseRequest(url);
        if (route == null) {
            return null;
        }
        ContentProviderClient c = route.client;
        try {
            result = c.openAssetFile(route.uri, mode);
        } catch (RemoteException e) {
        }
        return result;

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public AssetFileDescriptor openAssetFile(@NonNull Uri url, @NonNull String mode, @Nullable CancellationSignal signal) throws FileNotFoundException {
        AssetFileDescriptor result = null;
        ProviderRoute route = parseRequest(url);
        if (route == null) {
            return null;
        }
        ContentProviderClient c = route.client;
        try {
            result = c.openAssetFile(route.uri, mode, signal);
        } catch (RemoteException e) {
        }
        return result;

    }


    /**
     * The mode string is passed through without checks, and the descriptor is returned exactly as
     * the plug-in provider opened it.
     */
    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri url, @NonNull String mode) throws FileNotFoundException {
        ParcelFileDescriptor result = null;
        ProviderRoute route = parseRequest(url);
        if (route == null) {
            return null;
        }
        ContentProviderClient c = route.client;
        try {
            result = c.openFile(route.uri, mode);
        } catch (RemoteException e) {
        }
        return result;
    }

    /**
     * Maps onto openTypedAssetFileDescriptor on the client, and the opts Bundle is passed through
     * unchanged.
     */
    @Nullable
    @Override
    public AssetFileDescriptor openTypedAssetFile(@NonNull Uri url, @NonNull String mimeTypeFilter, @Nullable Bundle opts) throws FileNotFoundException {
        AssetFileDescriptor result = null;
        ProviderRoute route = parseRequest(url);
        if (route == null) {
            return null;
        }
        ContentProviderClient c = route.client;
        try {
            result = c.openTypedAssetFileDescriptor(route.uri, mimeTypeFilter, opts);
        } catch (RemoteException e) {
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public AssetFileDescriptor openTypedAssetFile(@NonNull Uri url, @NonNull String mimeTypeFilter, @Nullable Bundle opts, @Nullable CancellationSignal signal) throws FileNotFoundException {
        AssetFileDescriptor result = null;
        ProviderRoute route = parseRequest(url);
        if (route == null) {
            return null;
        }
        ContentProviderClient c = route.client;
        try {
            result = c.openTypedAssetFileDescriptor(route.uri, mimeTypeFilter, opts, signal);
        } catch (RemoteException e) {
        }
        return result;
    }

    /**
     * Forwards the cancellation signal along with the mode, so the plug-in provider can cancel the
     * open.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri url, @NonNull String mode, @Nullable CancellationSignal signal) throws FileNotFoundException {
        ParcelFileDescriptor result = null;
        ProviderRoute route = parseRequest(url);
        if (route == null) {
            return null;
        }
        ContentProviderClient c = route.client;
        try {
            result = c.openFile(route.uri, mode, signal);
        } catch (RemoteException e) {
        }
        return result;
    }
}
