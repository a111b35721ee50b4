/*
 * Manages the SQLite schema for one DeviceBindingInfo table with one row per bound device. A new
 * database gets the full table from createTables. An older file is brought forward in onUpgrade by
 * adding the columns introduced after its stored version. Downgrades are only logged.
 */
package com.privaria.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = "SqlOpenHelper";
    /**
     * Version handed to SQLiteOpenHelper. Raising it makes the next open call onUpgrade with the
     * stored version, so a new column belongs both in createTables and in a new threshold block
     * there.
     */
    private static final int SQL_VERSION = 142;//数据库版本号

    public DbOpenHelper(Context context, String name) {
        // A null cursor factory gives the platform's default cursors. The file is created or
        // upgraded only on the first getReadableDatabase or getWritableDatabase call.
        super(context, name, null, SQL_VERSION);
        Log.d(TAG, "SqlOpenHelper->version:" + SQL_VERSION);
    }

    //创建表结构
    private void createTables(SQLiteDatabase db) {
        try {
            // Holds every column the upgrade steps add. It has no primary key or unique
            // constraint, and IF NOT EXISTS makes a repeat run a no-op.
            String SQL_CreateDeviceBindingInfo = "CREATE TABLE IF NOT EXISTS DeviceBindingInfo (" +
                    "serialnum       TEXT," +
                    "deviceid        TEXT," +
                    "mcu             TEXT," +
                    "macaddress      TEXT," +
                    "mod             TEXT," +
                    "man             TEXT," +
                    "firmware        TEXT," +
                    "updatetime      INTEGER," +
                    "devicename      TEXT," +
                    "status          INTEGER," +
                    "usertype        INTEGER," +
                    "lasttime       INTEGER," +
                    "lastlowbatt     INTEGER," +
                    "cat     TEXT," +
                    "ap_ssid     TEXT," +
                    "ap_ip     TEXT," +
                    "expiretime     INTEGER," +
                    "disable     INTEGER," +
                    "battery     INTEGER," +
                    "prod     TEXT," +
                    "plat     TEXT," +
                    "lockver    INTEGER" +
                    ");";
            db.execSQL(SQL_CreateDeviceBindingInfo);
        } catch (SQLException e) {
            e.printStackTrace();
            // Rethrown after logging, so a failed create propagates out of onCreate to whoever
            // opened the database.
            throw e;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "SqlOpenHelper->onCreate()");
        createTables(db);
    }


    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The log-only body replaces the base class's throw on downgrade, so a file stamped with a
        // higher version opens with its columns and data unchanged.
        Log.d(TAG, "SqlOpenHelper->onDowngrade oldVersion: " + oldVersion + " newVersion: " + newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "SqlOpenHelper->onUpgrade() oldVersion:" + oldVersion + " newVersion: " + newVersion);
        // Each threshold block runs on its own, so an older database gets every later column. For
        // example, oldVersion 139 runs the prod, plat and lockver blocks, while 141 runs only plat
        // and lockver.
        if (oldVersion < SQL_VERSION) {
            Log.d(TAG, "upgrade database from " + oldVersion + " to " + SQL_VERSION);

            if (oldVersion <= 137) {
                // Both columns share one try, so if adding expiretime fails (for instance because
                // it already exists), disable is not attempted. Existing rows get expiretime 0 and
                // a NULL disable.
                try {
                    String SQL_AddColumn1 = "ALTER TABLE DeviceBindingInfo ADD expiretime INTEGER DEFAULT 0";
                    db.execSQL(SQL_AddColumn1);
                    String SQL_AddColumn2 = "ALTER TABLE DeviceBindingInfo ADD disable INTEGER";
                    db.execSQL(SQL_AddColumn2);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }


            if (oldVersion <= 138) {
                try {
                    // Existing rows receive battery -1. Errors are only logged, so the later steps
                    // still run.
                    String SQL_AddColumn4 = "ALTER TABLE DeviceBindingInfo ADD battery INTEGER DEFAULT -1";
                    db.execSQL(SQL_AddColumn4);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (oldVersion <= 139) {
                try {
                    String SQL_AddColumn6 = "ALTER TABLE DeviceBindingInfo ADD prod TEXT";
                    db.execSQL(SQL_AddColumn6);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }


            if (oldVersion <= 141) {
                try {
                    String SQL_AddColumn7 = "ALTER TABLE DeviceBindingInfo ADD plat TEXT";
                    db.execSQL(SQL_AddColumn7);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (oldVersion < 142) {
                try {
                    // Rows carried over from any earlier version hold NULL in lockver.
                    String SQL_AddColumn8 = "ALTER TABLE DeviceBindingInfo ADD lockver INTEGER";
                    db.execSQL(SQL_AddColumn8);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

        }

    }

}
