package com.dralerio.droidplugin.stub;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.core.PluginProcessManager;
import com.dralerio.droidplugin.pm.PluginManagerClient;
import com.dralerio.helper.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The provider slot of a stub process (ContentProviderStub$StubPnn). It hosts the plug-in
 * providers of this process: each is made once, from the plug-in's ProviderInfo and application,
 * when its authority is first asked for. A uri of the slot itself names the plug-in authority as
 * its first path segment: content://&lt;slot&gt;/&lt;authority&gt;/&lt;path&gt;.
 */
public class ProxyProvider extends ContentProvider {
    private static final String TAG = "ProxyProvider";
    private static volatile ProxyProvider proxyInstance;

    private final Map<String, ContentProvider> providers = new HashMap<String, ContentProvider>();

    public static ProxyProvider getProxyInstance() {
        return proxyInstance;
    }

    @Override
    public boolean onCreate() {
        proxyInstance = this;
        return true;
    }

    /** A client of the plug-in provider serving this authority, or null when none is installed. */
    public ContentProviderClient getContentProviderClient(String authority) {
        ContentProvider provider = getProvider(authority);
        if (provider == null) {
            return null;
        }
        return new ContentProviderClient(getContext().getContentResolver(), provider.getIContentProvider(), true);
    }

    private ContentProvider getProvider(String authority) {
        if (TextUtils.isEmpty(authority)) {
            return null;
        }
        synchronized (providers) {
            ContentProvider provider = providers.get(authority);
            if (provider != null) {
                return provider;
            }
            ProviderInfo info = PluginManagerClient.getInstance().resolveContentProvider(-2, authority, 0, DockerClient.getDefaultVuid());
            if (info == null) {
                return null;
            }
            Application app = PluginProcessManager.getOrCreateApplication(info.packageName);
            if (app == null) {
                return null;
            }
            try {
                provider = (ContentProvider) app.getClassLoader().loadClass(info.name).newInstance();
                provider.attachInfo(app, info);
            } catch (Exception e) {
                Log.e(TAG, "can not install provider " + info.name, e);
                return null;
            }
            for (String name : info.authority.split(";")) {
                providers.put(name, provider);
            }
            // A process started for this provider runs the application's onCreate after it, as the device does.
            PluginProcessManager.prepareProcess(getContext(), DockerClient.getDefaultVuid(), info.packageName, info.processName);
            return provider;
        }
    }

    /** The plug-in uri a uri of this slot stands for. */
    private static Uri targetUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments == null || segments.isEmpty()) {
            return null;
        }
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(segments.get(0));
        for (int i = 1; i < segments.size(); i++) {
            builder.appendPath(segments.get(i));
        }
        builder.encodedQuery(uri.getEncodedQuery());
        return builder.build();
    }

    private ContentProvider providerFor(Uri target) {
        return target != null ? getProvider(target.getAuthority()) : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Uri target = targetUri(uri);
        ContentProvider provider = providerFor(target);
        return provider != null ? provider.query(target, projection, selection, selectionArgs, sortOrder) : null;
    }

    @Override
    public String getType(Uri uri) {
        Uri target = targetUri(uri);
        ContentProvider provider = providerFor(target);
        return provider != null ? provider.getType(target) : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri target = targetUri(uri);
        ContentProvider provider = providerFor(target);
        return provider != null ? provider.insert(target, values) : null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Uri target = targetUri(uri);
        ContentProvider provider = providerFor(target);
        return provider != null ? provider.delete(target, selection, selectionArgs) : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Uri target = targetUri(uri);
        ContentProvider provider = providerFor(target);
        return provider != null ? provider.update(target, values, selection, selectionArgs) : 0;
    }
}
