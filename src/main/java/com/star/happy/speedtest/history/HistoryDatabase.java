package com.star.happy.speedtest.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.star.happy.speedtest.history.model.SpeedTestResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps finished speed tests across restarts, one row per SpeedTestResult. Every method is
 * synchronous and touches the disk, so callers run them through ThreadHelper.postToDb, whose single
 * thread also keeps inserts, reads and clears in the order they were posted.
 */
public class HistoryDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "speed_history.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE = "speed_history";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_DATE = "date";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_PING = "ping";
    private static final String COLUMN_DOWNLOAD = "download";
    private static final String COLUMN_UPLOAD = "upload";

    private static HistoryDatabase instance;

    private HistoryDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Bound to the application context, so the shared instance never holds an activity.
     */
    public static synchronized HistoryDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement id grows with each insert, so ordering by it gives the newest first
        // without parsing the date text.
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_NAME + " TEXT, "
                + COLUMN_DATE + " TEXT, "
                + COLUMN_TYPE + " INTEGER, "
                + COLUMN_PING + " TEXT, "
                + COLUMN_DOWNLOAD + " REAL, "
                + COLUMN_UPLOAD + " REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far, so there is nothing to migrate.
    }

    public void insert(SpeedTestResult result) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, result.getName());
        values.put(COLUMN_DATE, result.getDate());
        values.put(COLUMN_TYPE, result.getType());
        values.put(COLUMN_PING, result.getPing());
        values.put(COLUMN_DOWNLOAD, result.getDownload());
        values.put(COLUMN_UPLOAD, result.getUpload());
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Every stored result, newest first. An empty table gives an empty list.
     */
    public List<SpeedTestResult> loadAll() {
        List<SpeedTestResult> results = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE,
                new String[]{COLUMN_NAME, COLUMN_DATE, COLUMN_TYPE, COLUMN_PING, COLUMN_DOWNLOAD,
                        COLUMN_UPLOAD},
                null, null, null, null, COLUMN_ID + " DESC");
        try {
            while (cursor.moveToNext()) {
                SpeedTestResult result = new SpeedTestResult();
                result.setName(cursor.getString(0));
                result.setDate(cursor.getString(1));
                result.setType(cursor.getInt(2));
                result.setPing(cursor.getString(3));
                result.setDownload(cursor.getDouble(4));
                result.setUpload(cursor.getDouble(5));
                results.add(result);
            }
        } finally {
            cursor.close();
        }
        return results;
    }

    public void clear() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
