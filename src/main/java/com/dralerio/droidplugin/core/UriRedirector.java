/*
 * Rewrites URIs leaving a plugin so they point at host-reachable targets. File URIs go through
 * NativeHookFactory.nativeReplacePath. Content URIs whose authority resolves to a plugin provider
 * go through ContentProviderProxy.buildProxyUri. redirectUri returns null when nothing applies,
 * and callers then keep the original. The intent and bundle methods apply this to data, ClipData
 * items and extras, recursing into nested Bundles and Intents.
 */
package com.dralerio.droidplugin.core;

import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.hook.NativeHookFactory;
import com.dralerio.droidplugin.pm.PluginManagerClient;
import com.dralerio.droidplugin.service.proxy.ContentProviderProxy;

import java.io.File;
import java.util.Set;

public final class UriRedirector {

    @Nullable
    public static Uri redirectUri(@Nullable Uri origin) {
        Uri result = null;
        // Null input and schemes other than "file" and "content" give null.
        if (origin != null && "file".equals(origin.getScheme())) {
            String pathNativeReplaced = NativeHookFactory.nativeReplacePath(origin.getPath());
            // A null or empty replacement means no mapping, so the URI stays as it is.
            if (!TextUtils.isEmpty(pathNativeReplaced)) {
                result = Uri.fromFile(new File(pathNativeReplaced));
            }
        } else if (origin != null && TextUtils.equals(origin.getScheme(), "content")) {
            final String authority = origin.getAuthority();
            if (authority != null) {
                ProviderInfo ai = null;
                try {
                    // Any exception counts as "no plugin provider", so the URI is left unchanged.
                    ai = PluginManagerClient.getInstance().resolveContentProvider(-2, authority, 0, DockerClient.getDefaultVuid());
                } catch (Exception e) {
                    // 只要不崩就行
                }
                // Only authorities known to the plugin manager are proxied; other providers pass
                // through untouched.
                if (ai != null) {
                    result = ContentProviderProxy.buildProxyUri(DockerClient.getDefaultVuid(), authority, origin, DockerClient.getProcessName());
                }
            }
        }
        return result;
    }

    public static void redirectBundleUris(@NonNull Bundle extras) {
        Set<String> keys = extras.keySet();
        // Only values of existing keys are replaced inside the loop, so no key is added while
        // iterating.
        for (String key : keys) {
            Object value = extras.get(key);
            if (value instanceof Bundle) {
                redirectBundleUris((Bundle) value);
            }
            if (value instanceof Intent) {
                redirectIntentUris((Intent) value);
            }
            if (value instanceof Uri) {
                Uri result = redirectUri((Uri) value);
                if (result != null) {
                    extras.putParcelable(key, result);
                }
            }
        }
    }

    public static void redirectIntentUris(@NonNull Intent intent) {
        Uri result = redirectUri(intent.getData());
        if (result != null) {
            // setDataAndType keeps the MIME type, which setData alone would clear.
            intent.setDataAndType(result, intent.getType());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ClipData clipData = intent.getClipData();
            if (clipData != null && clipData.getItemCount() > 0) {
                ClipData.Item item0 = clipData.getItemAt(0);
                Uri itemUri0 = item0.getUri();
                if (itemUri0 != null) {
                    Uri redirect = redirectUri(itemUri0);
                    // The first item decides: ClipData is rebuilt only when item 0 is redirected,
                    // and later items are then redirected where possible.
                    if (redirect != null && redirect != itemUri0) {
                        // The rebuilt items keep each original item's text, HTML text and intent,
                        // and the description is reused.
                        ClipData newClipData = new ClipData(clipData.getDescription(), new ClipData.Item(item0.getText(), item0.getHtmlText(), item0.getIntent(), redirect));
                        for (int i = 1; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            Uri itemUri = item.getUri();
                            if (itemUri != null) {
                                Uri redirected = redirectUri(itemUri);
                                if (redirected != null) {
                                    itemUri = redirected;
                                }
                            }
                            newClipData.addItem(new ClipData.Item(item.getText(), item.getHtmlText(), item.getIntent(), itemUri));
                        }
                        intent.setClipData(newClipData);
                    }
                }
            }
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Set<String> keys = extras.keySet();
            for (String key : keys) {
                Object value = extras.get(key);
                if (value instanceof Bundle) {
                    redirectBundleUris((Bundle) value);
                }
                if (value instanceof Intent) {
                    redirectIntentUris((Intent) value);
                }
                if (value instanceof Uri) {
                    Uri uri = redirectUri((Uri) value);
                    if (uri != null) {
                        // Top-level URI extras are written back through intent.putExtra, replacing
                        // the value under the same key.
                        intent.putExtra(key, uri);
                    }
                }
            }
        }
    }
}
