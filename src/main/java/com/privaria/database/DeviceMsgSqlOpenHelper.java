/*
 * Defines and migrates the SQLite schema for stored device messages: DeviceMsgInfo holds one row
 * per message with media, key, flag and event fields, and DeviceMsgDate holds device and time
 * pairs. SQLiteOpenHelper calls onCreate when the file has no schema and onUpgrade when its stored
 * version is below the constant. It stamps the new version only if the callback returns without
 * throwing.
 */
package com.privaria.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DeviceMsgSqlOpenHelper extends SQLiteOpenHelper {

        /**
         * Raising this number sends every existing file at a lower version through onUpgrade on
         * its next open. onDowngrade is not overridden, so a file stamped higher gets the
         * library's default, which throws.
         */
        private static final int version = 49;

    /**
     * The name is the database file name, and the null factory gives standard cursors. The file is
     * not opened until a readable or writable database is first requested.
     */
    public DeviceMsgSqlOpenHelper(Context context,String name) {
        super(context,name, null,version);
        Log.d("VEyes_MsgSqlOpenHelper", "MsgSqlOpenHelper->version:" + version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("VEyes_MsgSqlOpenHelper", "MsgSqlOpenHelper->onCreate()");
        try {
            // Because msgidx is an INTEGER primary key it is the rowid, so an insert that leaves
            // it out gets the next free value. This column set equals what onUpgrade ends with,
            // aeskey through userid, so new and upgraded files match.
            db.execSQL("CREATE TABLE IF NOT EXISTS DeviceMsgInfo ("+
                    "msgidx     INTEGER primary key," +
                    "deviceid   TEXT," +
                    "type       TEXT," +
                    "img        TEXT," +
                    "video      TEXT," +
                    "aeskey     TEXT," +
                    "time       INTEGER," +
                    "flag       INTEGER," +
                    "category   TEXT, "+
                    "doorflag   INTEGER," +
                    "downflag   INTEGER," +
                    "username   TEXT," +
                    "eventcode  INTEGER, " +
                    "eventsource  INTEGER, " +
                    "extra   TEXT, " +
                    "battery   INTEGER, " +
                    "userid    INTEGER );");
        
            // The composite key allows one row per device and time string, so a second insert of
            // the same pair violates the key.
            db.execSQL("CREATE TABLE IF NOT EXISTS DeviceMsgDate ("+
                    "deviceid   TEXT," +
                    "time       TEXT," +
                    "PRIMARY KEY(deviceid,time));");
        } catch (android.database.SQLException e) {
            // A failure is printed and rethrown, so the file is not stamped with the current
            // version and onCreate runs again on the next open.
            e.printStackTrace();
            throw e;
        }
    }

    // Each step adds the columns introduced after that schema version; a column that
    // already exists makes the rest of its step fail and the error is only printed. The 45
    // step rethrows any other error, so the upgrade is rolled back and tried again.
    @Override
    public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
        Log.d("VEyes_MsgSqlOpenHelper", "MsgSqlOpenHelper->onUpgrade()");
        Log.d("VEyes_MsgSqlOpenHelper", "upgrade database from "+oldVersion+" to "+version);
        // The steps are separate ifs, so every step whose bound is at or above oldVersion runs, in
        // order. Their lists overlap, so a step that fails partway has its later columns added
        // again by the next step.
        if(oldVersion <= 36)
        {
            try {
                db.execSQL("ALTER TABLE DeviceMsgInfo ADD COLUMN aeskey TEXT;");
                db.execSQL("ALTER TABLE DeviceMsgInfo ADD COLUMN flag INTEGER;");
                db.execSQL("ALTER TABLE DeviceMsgInfo ADD COLUMN category TEXT;");
                db.execSQL("ALTER TABLE DeviceMsgInfo ADD COLUMN doorflag INTEGER;");
                db.execSQL("ALTER TABLE DeviceMsgInfo ADD COLUMN downflag INTEGER;");
                db.execSQL("ALTER TABLE DeviceMsgInfo ADD COLUMN username TEXT;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if(oldVersion <= 37) {
            try {
                // Example from 36: the previous step already added flag, so this statement fails
                // as a duplicate and the step's other four are skipped. The 41 to 44 steps fail
                // the same way.
                db.execSQL("ALTER TABLE DeviceMsgInfo ADD COLUMN flag INTEGER;");
                db.execSQL("ALTER TABLE DeviceMsgInfo ADD COLUMN category TEXT;");
                db.execSQL("ALTER TABLE DeviceMsgInfo ADD COLUMN doorflag INTEGER;");
                db.execSQL("ALTER TABLE DeviceMsgInfo ADD COLUMN downflag INTEGER;");
                db.execSQL("ALTER TABLE DeviceMsgInfo ADD COLUMN username TEXT;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if(oldVersion <= 41) {
            try {
                db.execSQL("ALTER TABLE DeviceMsgInfo ADD COLUMN category TEXT;");
                db.execSQL("ALTER TABLE DeviceMsgInfo ADD COLUMN doorflag INTEGER;");
                db.execSQL("ALTER TABLE DeviceMsgInfo ADD COLUMN downflag INTEGER;");
                db.execSQL("ALTER TABLE DeviceMsgInfo ADD COLUMN username TEXT;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if(oldVersion <= 42) {
            try {
                db.execSQL("ALTER TABLE DeviceMsgInfo ADD COLUMN doorflag INTEGER;");
                db.execSQL("ALTER TABLE DeviceMsgInfo ADD COLUMN downflag INTEGER;");
                db.execSQL("ALTER TABLE DeviceMsgInfo ADD COLUMN username TEXT;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if(oldVersion <= 43) {
            try {
                db.execSQL("ALTER TABLE DeviceMsgInfo ADD COLUMN downflag INTEGER;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if(oldVersion <= 44) {
            try {
                db.execSQL("ALTER TABLE DeviceMsgInfo ADD COLUMN username TEXT;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if(oldVersion <= 45) {
            try {
                db.execSQL("ALTER TABLE DeviceMsgInfo ADD COLUMN eventcode INTEGER;");
                db.execSQL("ALTER TABLE DeviceMsgInfo ADD COLUMN eventsource INTEGER;");
                db.execSQL("ALTER TABLE DeviceMsgInfo ADD COLUMN extra TEXT;");
                db.execSQL("ALTER TABLE DeviceMsgInfo ADD COLUMN battery INTEGER;");
                db.execSQL("ALTER TABLE DeviceMsgInfo ADD COLUMN userid INTEGER;");
            } catch (SQLException e) {
                e.printStackTrace();
                // The message is checked for null first so contains is never called on null, and a
                // null message counts as an error to rethrow.
                if (e.getMessage() == null || !e.getMessage().contains("duplicate column")) {
                    throw e;
                }
            }
        }
        if(oldVersion <= 46) {
            try {
                // From 46 this step adds userid, and the 48 step then fails as a duplicate. From
                // 47 or 48 only the 48 step adds it.
                db.execSQL("ALTER TABLE DeviceMsgInfo ADD COLUMN userid INTEGER;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if(oldVersion <= 48) {
            try {
                db.execSQL("ALTER TABLE DeviceMsgInfo ADD COLUMN userid INTEGER;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }else if(oldVersion < 49) {
            try {
                Log.d("VEyes_MsgSqlOpenHelper", "upgrade : drop");
                db.execSQL("DROP TABLE DeviceMsgInfo");
                db.execSQL("DROP TABLE DeviceMsgDate");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            this.onCreate(db);
        }
    }
}
