package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.dralerio.droidplugin.PluginApplication;

public class DockerDbHelper extends SQLiteOpenHelper {

    private static final String TAG = DockerDbHelper.class.getSimpleName();

    public DockerDbHelper(Context context) {
        // Raising the version 4 here makes SQLiteOpenHelper call onUpgrade for files at lower
        // versions, so each schema change needs a matching step there as well as in onCreate.
        super(context, "docker_ver.db", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Expands to CREATE TABLE IF NOT EXISTS plugins (package_name TEXT, private_shortcut
        // BOOLEAN, mutiple_name TEXT, groupid INTEGER DEFAULT 0, position_index INTEGER).
        String sql = String.format("CREATE TABLE IF NOT EXISTS %s (%s %s, %s %s, %s %s, %s %s, %s %s)",
                PluginsTable.TABLE_NAME
                , PluginsTable.COLUMN_PKG_NAME, PluginsTable.COLUMN_PKG_NAME_TYPE
                , PluginsTable.COLUMN_PRIVATE_SHORTCUT, PluginsTable.COLUMN_PRIVATE_SHORTCUT_TYPE
                , PluginsTable.COLUMN_MUTIPLE_APPNAME, PluginsTable.COLUMN_MUTIPLE_APPNAME_TYPE
                , PluginsTable.COLUMN_GROUP_ID, PluginsTable.COLUMN_GROUP_ID_TYPE
                , PluginsTable.COLUMN_POSITION_INDEX, PluginsTable.COLUMN_POSITION_INDEX_TYPE
        );
        db.execSQL(sql);
        // New files get the white-list table here because onUpgrade does not run when the database
        // is first created.
        createCleanWhiteListTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are separate ifs, not else-ifs, so a file at version 2 runs both upgradeTo3
        // and the white-list step.
        if (oldVersion < 3) {
            upgradeTo3(db);
        }
        // With the constructor's version 4, newVersion is at least 4 whenever this runs; IF NOT
        // EXISTS keeps the step harmless if the table is already there.
        if (oldVersion < 4 && newVersion >= 4) {
            createCleanWhiteListTable(db);
        }
    }

    public void createCleanWhiteListTable(SQLiteDatabase db) {
        // Expands to CREATE TABLE IF NOT EXISTS clean_white_list (package_name TEXT,userid
        // INTEGER).
        String sql = String.format("CREATE TABLE IF NOT EXISTS %s (%s %s,%s %s)",
                DockerDbHelper.CleanWhiteList.TABLE_NAME,
                DockerDbHelper.CleanWhiteList.COLUMN_PKG_NAME, DockerDbHelper.CleanWhiteList.COLUMN_PKG_NAME_TYPE,
                DockerDbHelper.CleanWhiteList.COLUMN_USERID, DockerDbHelper.CleanWhiteList.COLUMN_USERID_TYPE
        );
        db.execSQL(sql);
    }

    private void upgradeTo3(SQLiteDatabase db) {
        boolean debug = Environment2.debug;
        if (debug) {
            Log.e(TAG, "upgrade3");
        }
        // Both ALTERs share one transaction, so if either throws, setTransactionSuccessful is
        // skipped and endTransaction rolls both back; the exception is caught and logged only in
        // debug builds.
        db.beginTransaction();
        String sql;
        try {
            sql = String.format("ALTER TABLE %s ADD COLUMN %s %s;",
                    PluginsTable.TABLE_NAME,
                    PluginsTable.COLUMN_MUTIPLE_APPNAME,
                    PluginsTable.COLUMN_MUTIPLE_APPNAME_TYPE);
            db.execSQL(sql);

            sql = String.format("ALTER TABLE %s ADD COLUMN %s %s;",
                    PluginsTable.TABLE_NAME,
                    PluginsTable.COLUMN_GROUP_ID,
                    PluginsTable.COLUMN_GROUP_ID_TYPE);
            db.execSQL(sql);

            db.setTransactionSuccessful();

        } catch (Exception e) {
            if (debug) {
                Log.e(TAG, "", e);
            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Read once when the class is initialized, so the application context must be available before
     * this class is first used.
     */
    public static final String AUTHORITY = PluginApplication.getAppContext().getPackageName() + ".databases";

    public static final class PluginsTable {
        static final String TABLE_NAME = "plugins";
        static final String COLUMN_PKG_NAME = "package_name";
        static final String COLUMN_PKG_NAME_TYPE = "TEXT";
        static final String COLUMN_PRIVATE_SHORTCUT = "private_shortcut";
        static final String COLUMN_PRIVATE_SHORTCUT_TYPE = "BOOLEAN";
        static final String COLUMN_MUTIPLE_APPNAME = "mutiple_name";
        static final String COLUMN_MUTIPLE_APPNAME_TYPE = "TEXT";
        static final String COLUMN_GROUP_ID = "groupid";
        /**
         * When the column is added by ALTER, the DEFAULT fills existing rows with 0.
         */
        static final String COLUMN_GROUP_ID_TYPE = "INTEGER DEFAULT 0";
        static final String COLUMN_POSITION_INDEX = "position_index";
        static final String COLUMN_POSITION_INDEX_TYPE = "INTEGER";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + "/" + TABLE_NAME);
    }

    public static final class CleanWhiteList {
        static final String TABLE_NAME = "clean_white_list";
        public static final String COLUMN_PKG_NAME = "package_name";
        public static final String COLUMN_PKG_NAME_TYPE = "TEXT";
        public static final String COLUMN_USERID = "userid";
        public static final String COLUMN_USERID_TYPE = "INTEGER";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + "/" + TABLE_NAME);
    }

}
