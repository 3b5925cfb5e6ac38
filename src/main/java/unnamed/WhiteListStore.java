/*
 * Reads and writes the clean white list through the ContentResolver, one row per package name and
 * user id. queryAll groups rows by user id, then by package name, keeping only packages whose
 * default install state is 2. add and remove insert or delete a single row.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dralerio.helper.Log;
import com.qihoo.magic.DockerApplication;

import java.util.HashMap;

public class WhiteListStore {

    private static final String TAG = WhiteListStore.class.getSimpleName();
    private static volatile WhiteListStore sInstance = null;
    private static String KEY_WHITE_LIST_INIT = "key_white_list_init";

    private WhiteListStore() {
    }

    /**
     * Double-checked locking on the volatile field builds the instance once.
     */
    public static WhiteListStore getInstance() {
        if (sInstance == null) {
            synchronized (WhiteListStore.class) {
                if (sInstance == null) {
                    sInstance = new WhiteListStore();
                }
            }
        }
        return sInstance;
    }

    /**
     * The result maps a user id to a map from package name to a NamedCounter whose count holds
     * that user id. For example, rows (a,0), (b,0) and (a,10) give {0: {a, b}, 10: {a}}.
     */
    public HashMap<Integer, HashMap<String, NamedCounter>> queryAll() {
        String[] projection = new String[]{"package_name", "userid"
        };

        HashMap<Integer, HashMap<String, NamedCounter>> whiteListMap =
                new HashMap<Integer, HashMap<String, NamedCounter>>();

        Cursor cursor = null;
        try {
            cursor = DockerApplication.getAppContext().getContentResolver().query(
                    DockerDbHelper.CleanWhiteList.CONTENT_URI,
                    projection, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    NamedCounter whiteItem = new NamedCounter();
                    whiteItem.name = cursor.getString(0);
                    whiteItem.count = cursor.getInt(1);
                    // Packages whose UserPluginHelper default install state is not 2 are skipped.
                    if (UserPluginHelper.getInstallStateDefault(DockerApplication.getAppContext(), whiteItem.name)
                            == 2) {
                        // The first package seen for a user creates that user's inner map; a
                        // repeated package for the same user replaces the earlier entry.
                        HashMap<String, NamedCounter> packageMap = whiteListMap.get(whiteItem.count);
                        if (packageMap == null) {
                            HashMap<String, NamedCounter> itemMap = new HashMap<String, NamedCounter>();
                            itemMap.put(whiteItem.name, whiteItem);
                            whiteListMap.put(whiteItem.count, itemMap);
                        } else {
                            packageMap.put(whiteItem.name, whiteItem);
                        }
                    }

                }
            }
            return whiteListMap;
        } catch (Exception e) {
            // On a query failure the partly filled map is returned instead of null, and the cursor
            // is closed in every case.
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return whiteListMap;
    }

    /**
     * The user id is stored as the string passed in; exceptions are logged and swallowed.
     */
    public boolean add(String name, String userId) {
        boolean result = false;
        ContentValues values = new ContentValues();
        try {
            values.put("package_name",
                    name);
            values.put("userid",
                    userId);
            Uri uri = DockerApplication.getAppContext().getContentResolver().insert(
                    DockerDbHelper.CleanWhiteList.CONTENT_URI,
                    values);
            if (uri == null) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return result;
    }

    public boolean remove(String name, String userId) {
        String selection = "package_name=? and userid=?";
        String[] selectionArgs = new String[]{name, userId};
        int result = DockerApplication.getAppContext().getContentResolver().delete(
                DockerDbHelper.CleanWhiteList.CONTENT_URI,
                selection,
                selectionArgs);

        // True when at least one matching row was deleted; unlike add, exceptions from the
        // resolver reach the caller.
        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }
}
