package com.qihoo.sdk.report.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.Utils;
import com.qihoo.sdk.report.storage.DataFile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Events and headers waiting for upload. upload() packs them into the data file, from which
 * NetworkReporter sends them.
 */
public class ReportDatabase {
    private static final String TABLE = "events";
    private static final int TYPE_EVENT = 0;

    private static volatile SQLiteOpenHelper helper;
    private static final AtomicInteger busy = new AtomicInteger();

    public static synchronized void init(Context context) {
        if (helper != null) {
            return;
        }
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "qhstat.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "type INTEGER, level INTEGER, data TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static boolean isInitialized() {
        return helper != null;
    }

    public static boolean isBusy(Context context) {
        return busy.get() > 0;
    }

    public static void saveEvent(Context context, JSONObject event, boolean realtime, QHStatAgent.DataUploadLevel level) {
        insert(context, TYPE_EVENT, level, event);
    }

    public static void saveHeader(Context context, JSONObject header, long type, QHStatAgent.DataUploadLevel level) {
        insert(context, (int) type, level, header);
    }

    private static void insert(Context context, int type, QHStatAgent.DataUploadLevel level, JSONObject data) {
        if (data == null) {
            return;
        }
        init(context);
        busy.incrementAndGet();
        try {
            ContentValues values = new ContentValues();
            values.put("type", type);
            values.put("level", level == null ? QHStatAgent.DataUploadLevel.L5.ordinal() : level.ordinal());
            values.put("data", data.toString());
            helper.getWritableDatabase().insert(TABLE, null, values);
        } catch (Throwable t) {
            Utils.logError("ReportDatabase", "insert", t);
        } finally {
            busy.decrementAndGet();
        }
    }

    public static int count(Context context) {
        if (helper == null) {
            return 0;
        }
        Cursor c = null;
        try {
            c = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
            return c.moveToFirst() ? c.getInt(0) : 0;
        } catch (Throwable t) {
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Moves every stored row into the data file: the events as one package, each header as a
     * package of its own type. Rows leave the table only once their package is written.
     */
    public static void upload(Context context) {
        init(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = null;
        long lastId = -1;
        JSONArray events = new JSONArray();
        try {
            c = db.query(TABLE, new String[]{"_id", "type", "data"}, null, null, null, null, "_id");
            while (c.moveToNext()) {
                long id = c.getLong(0);
                int type = c.getInt(1);
                JSONObject data = new JSONObject(c.getString(2));
                if (type == TYPE_EVENT) {
                    events.put(data);
                } else {
                    JSONObject pkg = new JSONObject();
                    pkg.put("header", data);
                    pkg.put("type", type);
                    DataFile.write(context, pkg.toString().getBytes("UTF-8"));
                }
                lastId = id;
            }
            if (events.length() > 0) {
                JSONObject pkg = new JSONObject();
                pkg.put("events", events);
                DataFile.write(context, pkg.toString().getBytes("UTF-8"));
            }
            if (lastId >= 0) {
                db.delete(TABLE, "_id <= ?", new String[]{String.valueOf(lastId)});
            }
        } catch (Throwable t) {
            Utils.logError("ReportDatabase", "upload", t);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
