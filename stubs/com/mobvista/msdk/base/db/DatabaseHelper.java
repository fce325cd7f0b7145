// Stand-in for the Mobvista SDK's database (the SDK is not served): played campaigns, stored
// reports and downloaded videos in SQLite.
package com.mobvista.msdk.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;
    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, "mobvista_sdk.db", null, 1);
        this.context = context;
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE campaign (id TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE report (key TEXT, network_type INTEGER, data TEXT, message TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE video (url TEXT PRIMARY KEY, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
