package com.qihoo360.mobilesafe.ipcpref;

import android.app.AppGlobals;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Hands out the preferences: in the provider's process the files themselves, elsewhere a
 * SharedPreferences that reads and writes them through SpreferenceProvider.
 */
public class IpcPrefManagerImpl {

    private static IpcPrefManagerImpl instance;

    /** Set by whoever has the application context first (the provider, or the application). */
    static Context sContext;

    private final HashMap<String, SharedPreferences> remotes = new HashMap<String, SharedPreferences>();

    public static synchronized IpcPrefManagerImpl getInstance() {
        if (instance == null) {
            instance = new IpcPrefManagerImpl();
        }
        return instance;
    }

    private Context remotesContext;

    static Context getContext() {
        Context app = AppGlobals.getInitialApplication();
        return app != null ? app : sContext;
    }

    public synchronized SharedPreferences getSharedPreferences(String name) {
        Context context = getContext();
        if (SpreferenceProvider.isProviderProcess) {
            return SpreferenceProvider.open(context, name);
        }
        if (context != remotesContext) {
            remotes.clear();
            remotesContext = context;
        }
        String key = name == null ? "" : name;
        SharedPreferences prefs = remotes.get(key);
        if (prefs == null) {
            prefs = new RemotePrefs(context, name);
            remotes.put(key, prefs);
        }
        return prefs;
    }

    /** One preferences file of the provider's process, seen from another process. */
    static class RemotePrefs implements SharedPreferences {
        private final Context context;
        private final String name;
        private final HashMap<OnSharedPreferenceChangeListener, ContentObserver> observers =
                new HashMap<OnSharedPreferenceChangeListener, ContentObserver>();

        RemotePrefs(Context context, String name) {
            this.context = context;
            this.name = name;
        }

        private Bundle call(String method, Bundle extras) {
            return context.getContentResolver().call(SpreferenceProvider.getUri(context), method, name, extras);
        }

        @Override
        public Map<String, ?> getAll() {
            Bundle all = call(SpreferenceProvider.METHOD_GET_ALL, null);
            HashMap<String, Object> map = new HashMap<String, Object>();
            if (all != null) {
                for (String key : all.keySet()) {
                    map.put(key, all.get(key));
                }
            }
            return map;
        }

        private Object get(String key) {
            return getAll().get(key);
        }

        @Override
        public String getString(String key, String defValue) {
            Object v = get(key);
            return v != null ? (String) v : defValue;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Set<String> getStringSet(String key, Set<String> defValues) {
            Object v = get(key);
            return v != null ? (Set<String>) v : defValues;
        }

        @Override
        public int getInt(String key, int defValue) {
            Object v = get(key);
            return v != null ? (Integer) v : defValue;
        }

        @Override
        public long getLong(String key, long defValue) {
            Object v = get(key);
            return v != null ? (Long) v : defValue;
        }

        @Override
        public float getFloat(String key, float defValue) {
            Object v = get(key);
            return v != null ? (Float) v : defValue;
        }

        @Override
        public boolean getBoolean(String key, boolean defValue) {
            Object v = get(key);
            return v != null ? (Boolean) v : defValue;
        }

        @Override
        public boolean contains(String key) {
            return getAll().containsKey(key);
        }

        @Override
        public Editor edit() {
            return new RemoteEditor();
        }

        @Override
        public void registerOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
            ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    listener.onSharedPreferenceChanged(RemotePrefs.this, uri == null ? null : uri.getLastPathSegment());
                }
            };
            synchronized (observers) {
                observers.put(listener, observer);
            }
            context.getContentResolver().registerContentObserver(
                    SpreferenceProvider.getFileUri(context, name), true, observer);
        }

        @Override
        public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
            ContentObserver observer;
            synchronized (observers) {
                observer = observers.remove(listener);
            }
            if (observer != null) {
                context.getContentResolver().unregisterContentObserver(observer);
            }
        }

        class RemoteEditor implements Editor {
            private final Bundle values = new Bundle();
            private final ArrayList<String> removes = new ArrayList<String>();
            private boolean clear;

            @Override
            public Editor putString(String key, String value) {
                if (value == null) {
                    return remove(key);
                }
                values.putString(key, value);
                return this;
            }

            @Override
            public Editor putStringSet(String key, Set<String> value) {
                if (value == null) {
                    return remove(key);
                }
                values.putSerializable(key, new HashSet<String>(value));
                return this;
            }

            @Override
            public Editor putInt(String key, int value) {
                values.putInt(key, value);
                return this;
            }

            @Override
            public Editor putLong(String key, long value) {
                values.putLong(key, value);
                return this;
            }

            @Override
            public Editor putFloat(String key, float value) {
                values.putFloat(key, value);
                return this;
            }

            @Override
            public Editor putBoolean(String key, boolean value) {
                values.putBoolean(key, value);
                return this;
            }

            @Override
            public Editor remove(String key) {
                values.remove(key);
                removes.add(key);
                return this;
            }

            @Override
            public Editor clear() {
                clear = true;
                return this;
            }

            @Override
            public boolean commit() {
                Bundle extras = new Bundle();
                extras.putBundle(SpreferenceProvider.EXTRA_VALUES, values);
                extras.putStringArrayList(SpreferenceProvider.EXTRA_REMOVES, removes);
                extras.putBoolean(SpreferenceProvider.EXTRA_CLEAR, clear);
                Bundle result = call(SpreferenceProvider.METHOD_COMMIT, extras);
                return result != null && result.getBoolean(SpreferenceProvider.EXTRA_RESULT);
            }

            @Override
            public void apply() {
                commit();
            }
        }
    }
}
