/*
 * Owns the SQLite handle shared with subclasses, opening the location3.db file and making sure its
 * tables and version marker exist. open does nothing while db is set; close releases the handle
 * and clears the field so the next open reopens it. Each real open runs checkVersion, which
 * creates missing tables. When the stored version differs from 1.1.1, it drops and recreates both
 * tables, discarding all hotspot rows.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

class LocationDbHelper {
	/**
	 * Null until open succeeds and again after close; subclasses query it directly, so open must
	 * come first.
	 */
	protected SQLiteDatabase db;
	private String dbPathPrefix;

	public final void open(Context context) {
		if (db == null) {
			// With a context, the file is opened through the context; otherwise dbPathPrefix is
			// prepended as a path.
			if (context != null || dbPathPrefix == null) {
				db = context.openOrCreateDatabase("location3.db", 0, null);
				checkVersion();
			} else {
				if (db == null)
				{
					db = SQLiteDatabase.openOrCreateDatabase(dbPathPrefix + "location3.db", null);
					checkVersion();
				}

			}
		}
	}

	public final void close() {
		if (db != null) {
			try {
				db.close();
			} finally {
				// Cleared in finally so even a failing close leaves the helper ready to reopen.
				db = null;
			}
		}
	}

	// checks the version, rebuild if necessary
	private void checkVersion() {
		// Tables must exist before MetaData is queried, or the query fails on a fresh file.
		createTables();
		Cursor cursor = db.rawQuery("SELECT value FROM MetaData where mykey=?",
				new String[] { "version" });
		String version = null;
		if (cursor.moveToNext()) {
			version = cursor.getString(0);
		}
		cursor.close();

		// if need to upgrade, provide the code here. `version` was read from
		// db, will be null if nothing
		if (version != null && !version.equals("1.1.1")) {
			Log.d("qhlocation", "rebuild offlineLocation");

			// Any other stored version wipes both tables; rows are not migrated.
			db.execSQL("drop table HotspotAp");
			db.execSQL("drop table MetaData");
			createTables();
			saveMeta("version", "1.1.1");
		}

		// version null: new database, write the version
		if (version == null) {
			saveMeta("version", "1.1.1");
		}

	}

	private void createTables() {
		db.execSQL("create table if not exists HotspotAp (" + "`bssid` char(64) PRIMARY KEY," + "`lat` double, " + "`lng` double,"
				+ "`type` tinyint, " + "`accuracy` float, "
				+ "`moveCount` int, " + "`checkCount` int, "
				+ "`lastTime` bigint, " + "`lastMoveTime` bigint, "
				+ "`minLat` double, " + "`minLng` double, "
				+ "`maxLat` double, " + "`maxLng` double, "
				+ "`address` text, " + "`coordType` text)");

		db.execSQL("create table if not exists MetaData (" + "`mykey` char(64), "
				+ "`value` text, " + "primary key (mykey))");
	}

	/**
	 * mykey is MetaData's primary key, so inserting an existing key fails and the old row stays;
	 * this is why the rebuild drops MetaData first.
	 */
	private void saveMeta(String key, String value) {
		ContentValues cv = new ContentValues();
		cv.put("mykey", key);
		cv.put("value", value);
		db.insert("MetaData", null, cv);
	}

}
