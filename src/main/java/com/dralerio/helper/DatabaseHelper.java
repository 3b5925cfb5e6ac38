package com.dralerio.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.dralerio.droidplugin.PluginApplication;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Evaluated when the class loads, so PluginApplication must already have its context. Loading
     * any contract class's URI triggers this.
     */
    public static final String AUTHORITY = PluginApplication.getAppContext()
            .getPackageName() + ".plugin.databases";

    public DatabaseHelper(Context context) {
        // Schema version 2. Raising it requires a matching branch in onUpgrade.
        super(context, "plugin_data.db", null, 2);
    }

    /**
     * Fresh installs create all three tables here, including the badge table, so onUpgrade never
     * runs for them.
     */
    @Override public void onCreate(SQLiteDatabase db) {
        String LOG_TABLE_CREATION = String.format("CREATE TABLE IF NOT EXISTS %s (%s %s, %s %s)",
                LogContract.TABLE, LogContract.TIMESTAMP, "INTEGER", LogContract.MESSAGE, "TEXT");
        db.execSQL(LOG_TABLE_CREATION);

        // SQLite has no boolean storage class; a column declared BOOLEAN gets NUMERIC affinity.
        String PLATFORM_CACHE_TABLE_CREATION = String.format(
                "CREATE TABLE IF NOT EXISTS %s (%s %s, %s %s)", PlatformCacheContract.TABLE,
                PlatformCacheContract.CACHE_KEY, "TEXT", PlatformCacheContract.RELEVANCE, "BOOLEAN");
        db.execSQL(PLATFORM_CACHE_TABLE_CREATION);

        createBadgeTable(db);
    }

    /**
     * Version 1 databases lack the badge table. IF NOT EXISTS makes a repeated creation harmless.
     * Later versions need their own branches here.
     */
    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            createBadgeTable(db);
        }
    }

    private void createBadgeTable(SQLiteDatabase db) {
        final String BADGE_TABLE_CREATION =
                String.format("CREATE TABLE IF NOT EXISTS %s (%s %s, %s %s, %s %s, %s %s)",
                        BadgeNumberContract.TABLE, BadgeNumberContract.PACKAGE_NAME, "TEXT",
                        BadgeNumberContract.TARGET_NAME, "TEXT", BadgeNumberContract.TARGET_CLASS,
                        "TEXT", BadgeNumberContract.COUNT, "INTEGER");
        db.execSQL(BADGE_TABLE_CREATION);
    }

    /**
     * Column names and content URIs. Every URI is built from AUTHORITY, so using one loads the
     * outer class.
     */
    public static final class LogContract {
        public static final String TABLE = "log";

        /**
         * <P>Type: INTEGER</P>
         */
        public static final String TIMESTAMP = "timestamp";

        /**
         * <P>Type: TEXT</P>
         */
        public static final String MESSAGE = "message";

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/" + TABLE);
    }

    public static final class PlatformCacheContract {
        public static final String TABLE = "platform_cache";

        public static final String CACHE_KEY = "cache_key";

        public static final String RELEVANCE = "relevance";

        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/" + TABLE);
    }

    public static final class BadgeNumberContract {
        public static final String TABLE = "badge_number";

        public static final String PACKAGE_NAME = "package";

        public static final String TARGET_NAME = "target_package";

        public static final String TARGET_CLASS = "target_class";

        public static final String COUNT = "count";

        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/" + TABLE);
    }
}
