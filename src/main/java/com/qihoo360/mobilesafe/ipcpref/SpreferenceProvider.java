package com.qihoo360.mobilesafe.ipcpref;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.qihoo.magic.notify.ParcelBinder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import unnamed.RemoteServices;

/**
 * Lives in the :CoreService process (authority "&lt;package&gt;.spprovider") and serves that process's
 * preference files to the others: call() reads or commits a file (arg = file name, null for the
 * default one), and every change is announced on content://&lt;authority&gt;/&lt;file&gt;/&lt;key&gt;. Its
 * query_binder path hands out the binders of RemoteServices.
 */
public class SpreferenceProvider extends ContentProvider {

    static final String METHOD_GET_ALL = "get_all";
    static final String METHOD_COMMIT = "commit";
    static final String EXTRA_VALUES = "values";
    static final String EXTRA_REMOVES = "removes";
    static final String EXTRA_CLEAR = "clear";
    static final String EXTRA_RESULT = "result";

    public static final boolean isProviderProcess = isCoreServiceProcess();

    /** The files opened so far, each with its notifier (SharedPreferences keeps listeners weakly). */
    private static final WeakHashMap<SharedPreferences, SharedPreferences.OnSharedPreferenceChangeListener> opened =
            new WeakHashMap<SharedPreferences, SharedPreferences.OnSharedPreferenceChangeListener>();

    private static boolean isCoreServiceProcess() {
        String processName = Application.getProcessName();
        return processName != null && processName.endsWith(":CoreService");
    }

    static Uri getUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".spprovider");
    }

    static Uri getFileUri(Context context, String name) {
        return getUri(context).buildUpon().appendPath(fileName(context, name)).build();
    }

    private static String fileName(Context context, String name) {
        return name != null ? name : context.getPackageName() + "_preferences";
    }

    /** The file itself; its changes are announced to the other processes. */
    static synchronized SharedPreferences open(final Context context, String name) {
        final String file = fileName(context, name);
        SharedPreferences prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        if (!opened.containsKey(prefs)) {
            SharedPreferences.OnSharedPreferenceChangeListener notifier = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
                    Uri uri = getUri(context).buildUpon().appendPath(file).appendPath(key == null ? "" : key).build();
                    context.getContentResolver().notifyChange(uri, null);
                }
            };
            prefs.registerOnSharedPreferenceChangeListener(notifier);
            opened.put(prefs, notifier);
        }
        return prefs;
    }

    @Override
    public boolean onCreate() {
        IpcPrefManagerImpl.sContext = getContext().getApplicationContext();
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle call(String method, String arg, Bundle extras) {
        SharedPreferences prefs = open(getContext(), arg);
        Bundle result = new Bundle();
        if (METHOD_GET_ALL.equals(method)) {
            for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
                Object v = e.getValue();
                if (v instanceof String) {
                    result.putString(e.getKey(), (String) v);
                } else if (v instanceof Integer) {
                    result.putInt(e.getKey(), (Integer) v);
                } else if (v instanceof Long) {
                    result.putLong(e.getKey(), (Long) v);
                } else if (v instanceof Float) {
                    result.putFloat(e.getKey(), (Float) v);
                } else if (v instanceof Boolean) {
                    result.putBoolean(e.getKey(), (Boolean) v);
                } else if (v instanceof Serializable) {
                    result.putSerializable(e.getKey(), (Serializable) v);
                }
            }
        } else if (METHOD_COMMIT.equals(method) && extras != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (extras.getBoolean(EXTRA_CLEAR)) {
                editor.clear();
            }
            ArrayList<String> removes = extras.getStringArrayList(EXTRA_REMOVES);
            if (removes != null) {
                for (String key : removes) {
                    editor.remove(key);
                }
            }
            Bundle values = extras.getBundle(EXTRA_VALUES);
            if (values != null) {
                for (String key : values.keySet()) {
                    Object v = values.get(key);
                    if (v instanceof String) {
                        editor.putString(key, (String) v);
                    } else if (v instanceof Integer) {
                        editor.putInt(key, (Integer) v);
                    } else if (v instanceof Long) {
                        editor.putLong(key, (Long) v);
                    } else if (v instanceof Float) {
                        editor.putFloat(key, (Float) v);
                    } else if (v instanceof Boolean) {
                        editor.putBoolean(key, (Boolean) v);
                    } else if (v instanceof Set) {
                        editor.putStringSet(key, (Set<String>) v);
                    }
                }
            }
            result.putBoolean(EXTRA_RESULT, editor.commit());
        }
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"query_binder".equals(uri.getLastPathSegment())) {
            return null;
        }
        IBinder binder;
        try {
            binder = RemoteServices.getBinder((Class<? extends IBinder>) Class.forName(selection));
        } catch (ClassNotFoundException e) {
            return null;
        }
        Bundle data = new Bundle();
        data.putParcelable("magic_binder", new ParcelBinder(binder));
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
        cursor.setExtras(data);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
