/*
 * Stores device event messages for one user in a per-user SQLite database with two tables:
 * DeviceMsgInfo holds one seventeen-column row per message, and DeviceMsgDate holds device and day
 * pairs used to list the days that have messages. Writers build rows from MsgContent objects. They
 * either insert with INSERT OR IGNORE, which keeps rows already stored, or rewrite a whole row
 * with replace to change one field. Readers map cursor rows back into MsgContent by column name.
 * Every handle comes from the shared dbHelper, and many methods close it when done, relying on the
 * helper to reopen it on the next call. Message times are kept as epoch seconds, and inserting a
 * message also records its day, while deleting messages leaves those day rows for deleteDateFlags
 * or updateDateFlag.
 */
package com.privaria.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privaria.cloud.CloudMsgInfo.MsgContent;
import com.privaria.utils.DateUtils;
import com.privaria.utils.PasswordUtils;

import java.util.ArrayList;
import java.util.List;

public class MsgDatabase
{
    /**
     * Tag used by every Log.d call in this class.
     */
    private static final String MSG_TAG = "VEyes_Msg_Database";
    /**
     * Every method gets its handle from this helper, so a handle closed by one method is opened
     * again by the next getReadableDatabase or getWritableDatabase call.
     */
    private DeviceMsgSqlOpenHelper dbHelper = null;
    /**
     * Kept only so getUserId can hand back the id the database file was chosen for.
     */
    private String userId = null;

    public MsgDatabase(Context context, String userId)
    {
        this.userId = userId;
        // The file name is the user id passed through PasswordUtils.toFileName with a fixed
        // suffix, so which file is opened depends on the user id.
        dbHelper = new DeviceMsgSqlOpenHelper(context, PasswordUtils.toFileName(userId)
                + "_veyes_msg.db");
    }

    public void closeDatabase()
    {
        // Asking for the readable handle opens the database if it is closed, so this call always
        // ends with the database closed, even when nothing was open before.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db != null)
        {
            db.close();
        }
    }

    /**
     * Writes the full row for msgInfo back with its flag column set to flag. Every other column
     * comes from msgInfo as it stands now, so any field changed on that object since it was read
     * is written too.
     */
    public void updateFlag(MsgContent msgInfo, int flag)
    {
        SQLiteDatabase db;
        ContentValues values = new ContentValues();

        // replace removes a clashing row and inserts a fresh one, so a column left out of values
        // would not keep its old value. That is why all seventeen columns are copied here and in
        // the three update methods below.
        values.put("msgidx", msgInfo.getMsgidx());
        values.put("deviceid", msgInfo.getDeviceid());
        values.put("type", msgInfo.getType());
        values.put("img", msgInfo.getImg());
        values.put("video", msgInfo.getVideo());
        values.put("time", msgInfo.getTime());
        values.put("aeskey", msgInfo.getAeskey());
        values.put("flag", flag);
        values.put("category", msgInfo.getCategory());
        values.put("doorflag", msgInfo.getDoorFlag());
        values.put("downflag", msgInfo.getDownFlag());
        values.put("username", msgInfo.getUsername());
        values.put("eventcode", msgInfo.getEventCode());
        values.put("eventsource", msgInfo.getEventSource());
        values.put("extra", msgInfo.getExtra());
        values.put("battery", msgInfo.getBattery());
        values.put("userid", msgInfo.getuserID());
        // The handle is left open after this write, unlike the insert and query methods, which
        // close it.
        db = dbHelper.getWritableDatabase();
        try
        {
            long ret = -1;
            // ret is the row ID of the inserted row, or -1 if the insert failed. A thrown error is
            // only logged, so the caller gets no result either way.
            ret = db.replace("DeviceMsgInfo", null, values);
            Log.d(MSG_TAG, "updateMsgFlaginfo affected rows ret: " + ret);
        }
        catch (Exception e)
        {
            Log.d(MSG_TAG, "updateMsgFlaginfo() fail:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Same full-row rewrite as updateFlag, but the username column takes the argument and flag
     * keeps msgInfo's own value.
     */
    public void updateUserName(MsgContent msgInfo, String username)
    {
        SQLiteDatabase db;
        ContentValues values = new ContentValues();

        values.put("msgidx", msgInfo.getMsgidx());
        values.put("deviceid", msgInfo.getDeviceid());
        values.put("type", msgInfo.getType());
        values.put("img", msgInfo.getImg());
        values.put("video", msgInfo.getVideo());
        values.put("time", msgInfo.getTime());
        values.put("aeskey", msgInfo.getAeskey());
        values.put("flag", msgInfo.getFlag());
        values.put("category", msgInfo.getCategory());
        values.put("doorflag", msgInfo.getDoorFlag());
        values.put("downflag", msgInfo.getDownFlag());
        values.put("username", username);
        values.put("eventcode", msgInfo.getEventCode());
        values.put("eventsource", msgInfo.getEventSource());
        values.put("extra", msgInfo.getExtra());
        values.put("battery", msgInfo.getBattery());
        values.put("userid", msgInfo.getuserID());

        db = dbHelper.getWritableDatabase();
        try
        {
            long ret = -1;
            ret = db.replace("DeviceMsgInfo", null, values);
            Log.d(MSG_TAG, "updateMsgUserNameInfo affected rows ret: " + ret);
        }
        catch (Exception e)
        {
            Log.d(MSG_TAG, "updateMsgUserNameInfo() fail:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Same full-row rewrite as updateFlag, with only doorflag taken from the argument.
     */
    public void updateDoorFlag(MsgContent msgInfo, int doorflag)
    {
        SQLiteDatabase db;
        ContentValues values = new ContentValues();

        values.put("msgidx", msgInfo.getMsgidx());
        values.put("deviceid", msgInfo.getDeviceid());
        values.put("type", msgInfo.getType());
        values.put("img", msgInfo.getImg());
        values.put("video", msgInfo.getVideo());
        values.put("time", msgInfo.getTime());
        values.put("aeskey", msgInfo.getAeskey());
        values.put("flag", msgInfo.getFlag());
        values.put("category", msgInfo.getCategory());
        values.put("doorflag", doorflag);
        values.put("downflag", msgInfo.getDownFlag());
        values.put("username", msgInfo.getUsername());
        values.put("eventcode", msgInfo.getEventCode());
        values.put("eventsource", msgInfo.getEventSource());
        values.put("extra", msgInfo.getExtra());
        values.put("battery", msgInfo.getBattery());
        values.put("userid", msgInfo.getuserID());


        db = dbHelper.getWritableDatabase();
        try
        {
            long ret = -1;
            ret = db.replace("DeviceMsgInfo", null, values);

            Log.d(MSG_TAG, "updateMsgDoorFlaginfo affected rows ret: " + ret);
        }
        catch (Exception e)
        {

            Log.d(MSG_TAG, "updateMsgDoorFlaginfo() fail:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Same full-row rewrite as updateFlag, with only downflag taken from the argument.
     */
    public void updateDownFlag(MsgContent msgInfo, int downflag)
    {
        SQLiteDatabase db;
        ContentValues values = new ContentValues();

        values.put("msgidx", msgInfo.getMsgidx());
        values.put("deviceid", msgInfo.getDeviceid());
        values.put("type", msgInfo.getType());
        values.put("img", msgInfo.getImg());
        values.put("video", msgInfo.getVideo());
        values.put("time", msgInfo.getTime());
        values.put("aeskey", msgInfo.getAeskey());
        values.put("flag", msgInfo.getFlag());
        values.put("category", msgInfo.getCategory());
        values.put("doorflag", msgInfo.getDoorFlag());
        values.put("downflag", downflag);
        values.put("username", msgInfo.getUsername());
        values.put("eventcode", msgInfo.getEventCode());
        values.put("eventsource", msgInfo.getEventSource());
        values.put("extra", msgInfo.getExtra());
        values.put("battery", msgInfo.getBattery());
        values.put("userid", msgInfo.getuserID());


        db = dbHelper.getWritableDatabase();
        try
        {
            long ret = -1;

            ret = db.replace("DeviceMsgInfo", null, values);
            Log.d(MSG_TAG, "updateMsgDownFlaginfo affected rows ret: " + ret);
        }
        catch (Exception e)
        {

            Log.d(MSG_TAG, "updateMsgDownFlaginfo() fail:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public String getUserId()
    {
        return userId;
    }

    /**
     * Inserts a batch of messages and their day rows in one transaction, so either the whole batch
     * is kept or none of it is.
     */
    public boolean insertMsgs(ArrayList<MsgContent> msgs)
    {
        boolean success = true;
        // An empty list returns false before any handle is opened. A null list throws here.
        if (msgs.size() <= 0)
            return false;

        Log.d(MSG_TAG, "## insertMsginfo >>>>>");
        // Both argument arrays are reused for every message. execSQL binds their values at once,
        // so overwriting them on the next pass does not change rows already written.
        Object[] bindArgs = new Object[17];
        Object[] bindArgsDate = new Object[2];

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.beginTransaction();
        for (MsgContent msg : msgs)
        {
            bindArgs[0] = msg.getMsgidx();
            bindArgs[1] = msg.getDeviceid();
            bindArgs[2] = msg.getType();
            bindArgs[3] = msg.getImg();
            bindArgs[4] = msg.getVideo();
            bindArgs[5] = msg.getTime();
            bindArgs[6] = msg.aeskey;
            bindArgs[7] = msg.getFlag();
            bindArgs[8] = msg.getCategory();
            bindArgs[9] = msg.getDoorFlag();
            bindArgs[10] = msg.getDownFlag();
            bindArgs[11] = msg.getUsername();
            bindArgs[12] = msg.getEventCode();
            bindArgs[13] = msg.getEventSource();
            bindArgs[14] = msg.getExtra();
            bindArgs[15] = msg.getBattery();
            bindArgs[16] = msg.getuserID();
            bindArgsDate[0] = msg.getDeviceid();
            // Stored times are seconds and formatMillis takes milliseconds, so time 90 becomes
            // 90,000 ms. The long literal widens the product, so seconds above 2,147,483 do not
            // wrap as int arithmetic would.
            bindArgsDate[1] = DateUtils.formatMillis(msg.getTime() * 1000L, DateUtils.dateFormat);
            try
            {
                // INSERT OR IGNORE leaves an existing row untouched when the new one clashes with
                // a uniqueness constraint, so re-inserting a known message keeps its stored flags.
                db.execSQL(
                        "insert OR IGNORE into DeviceMsgInfo"
                                + "(msgidx,deviceid,type,img,video,time,aeskey,flag," +
                                "category,doorflag,downflag,username,eventcode,eventsource,extra," +
                                "battery,userid) " +
                                "values(?,?,?,?,?,?,?,?,?,?,?,?,?," +
                                "?,?,?,?)",
                        bindArgs);
                // Records the message's day for its device. OR IGNORE lets many messages from the
                // same day add no further row where the table treats the pair as unique.
                db.execSQL("insert OR IGNORE into DeviceMsgDate"
                        + "(deviceid,time) values(?,?)", bindArgsDate);
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                // The loop keeps going after a failure, so later messages are still tried, but the
                // whole batch is now marked as failed.
                success = false;
            }
        }
        if (success)
        {
            // The transaction is committed only if every message went in. Otherwise endTransaction
            // rolls back all inserts of this call, including those that worked.
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        // The handle is closed here, so later calls depend on the helper to reopen it.
        db.close();
        Log.d(MSG_TAG, "## insertMsginfo <<<<<, success: " + success);
        return success;
    }

    /**
     * Clears every message row in a transaction and returns false if the delete threw.
     */
    public boolean deleteAllMsgs()
    {
        boolean result = true;

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.beginTransaction();
        try
        {
            // Only DeviceMsgInfo is cleared. DeviceMsgDate rows remain until deleteDateFlags(-1)
            // or updateDateFlag removes them.
            db.execSQL("DELETE FROM DeviceMsgInfo");
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            // setTransactionSuccessful was skipped, so endTransaction in finally rolls the delete
            // back and the table is left as it was.
            result = false;

            Log.d(MSG_TAG, "-----Delete fail:" + e.getMessage());
        }
        finally
        {
            db.endTransaction();
        }
        db.close();
        return result;
    }

    /**
     * Deletes messages by age. day > 0 keeps only the last day whole days plus today, -1 clears
     * all messages, and 0 or any other negative value does nothing.
     */
    public void deleteMsgOlderThan(int day)
    {
        long currentTs;
        long deleteBefore;

        if (day > 0)
        {
            int bindArgs1 = 86400;
            // start of the current day, local time; with day = 3 the cutoff is 259,200 s earlier
            currentTs = DateUtils.startOfToday();
            // The helper's value is divided by 1000 to match the epoch seconds in the time column.
            // The check below is inclusive, so a message stamped exactly at the cutoff second is
            // deleted too.
            deleteBefore = currentTs / 1000 - day * bindArgs1;

            Object[] bindArray = new Object[]
                    {deleteBefore};
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            try
            {

                // Only message rows are removed. Their DeviceMsgDate rows stay, and a failure is
                // just logged, with the handle left open.
                db.execSQL("delete from DeviceMsgInfo where time <= ?",
                        bindArray);

            }
            catch (Exception e)
            {

                Log.d(MSG_TAG, "deleteMsg() fail:" + e.getMessage());
                e.printStackTrace();
            }
        }
        else if (day == -1)
        {

            // Delegates the full clear, which also closes the handle.
            deleteAllMsgs();
        }

    }

    /**
     * count(*) always yields exactly one row, so moveToFirst is enough. Any failure is logged and
     * returns 0, the same result as an empty table.
     */
    public long getMsgCount2()
    {
        long count = 0;
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try
        {

            cursor = db.rawQuery("select count(*) from DeviceMsgInfo", null);
            cursor.moveToFirst();
            count = cursor.getLong(0);

        }
        catch (Exception e)
        {
            Log.d(MSG_TAG, "getMsgCount() fail:" + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    /**
     * Single-message version of insertMsgs without a transaction. The two inserts are separate, so
     * if the day insert fails the message row stays while the method returns false.
     */
    public boolean insertMsg(MsgContent msg)
    {
        boolean success = false;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Object bindArgs[] =
                new Object[]
                        {msg.getMsgidx(), msg.getDeviceid(), msg.getType(), msg.getImg(),
                                msg.getVideo(), msg.getTime(), msg.aeskey, msg.getFlag(),
                                msg.getCategory(), msg.getDoorFlag(), msg.getDownFlag(),
                                msg.getUsername(), msg.getEventCode(), msg.getEventSource(),
                                msg.getExtra(), msg.getBattery(), msg.getuserID()};
        Object bindArgs1[] =
                new Object[]
                        {msg.getDeviceid(), msg.getTime()};
        try
        {
            db.execSQL(
                    "insert OR IGNORE into DeviceMsgInfo"
                            + "(msgidx,deviceid,type,img,video,time,aeskey,flag," +
                            "category,doorflag,downflag,username,eventcode,eventsource,extra," +
                            "battery,userid) " +
                            "values(?,?,?,?,?,?,?,?,?,?,?,?,?," +
                            "?,?,?,?)", bindArgs);
            // Here SQLite derives the day itself: date(?, 'unixepoch') turns the epoch seconds
            // into a YYYY-MM-DD string in UTC. For example, time 90,000 falls on day 1 after the
            // epoch, since 90,000 / 86,400 rounds down to 1.
            db.execSQL("insert OR IGNORE into DeviceMsgDate"
                    + "(deviceid,time) values(?,date(?, 'unixepoch'))", bindArgs1);
            Log.d(MSG_TAG, "## insertMsginfo <<<<<, success: " + true);
            // success is set only after both statements have returned without throwing.
            success = true;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            Log.d(MSG_TAG, "## insertMsginfo <<<<<, fail: " + false);
        }
        // The handle is closed whatever the outcome.
        db.close();
        return success;
    }

    /**
     * Returns the newest "event_battery" message for devID. Without a match, or on error, the
     * caller gets a blank MsgContent rather than null.
     */
    public MsgContent getLastLowBatteryMsg(String devID)
    {

        MsgContent msginfo = new MsgContent();
        SQLiteDatabase db = null;

        db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try
        {

            // The subquery finds the latest time among this device's "event_battery" rows, and the
            // outer query returns every such row stamped with that time.
            cursor = db.rawQuery("select * from DeviceMsgInfo where deviceid=? and type=? and time"
                    + "=(select max(time) from DeviceMsgInfo where deviceid=? and type=?)", new String[]
                    {devID, "event_battery", devID, "event_battery"});

            // If several rows share the latest time, each one overwrites msginfo, and the last one
            // the cursor yields is returned.
            while (cursor.moveToNext())
            {

                Log.d(MSG_TAG, "cursor.getInt(cursor.getColumnIndex(time)"
                        + cursor.getInt(cursor.getColumnIndex("time")));

                msginfo = new MsgContent();

                msginfo.type = cursor.getString(cursor.getColumnIndex("type"));
                msginfo.img = cursor.getString(cursor.getColumnIndex("img"));
                msginfo.video = cursor.getString(cursor.getColumnIndex("video"));
                msginfo.time = cursor.getInt(cursor.getColumnIndex("time"));
                msginfo.msgidx = cursor.getLong(cursor.getColumnIndex("msgidx"));
                msginfo.deviceid = cursor.getString(cursor.getColumnIndex("deviceid"));
                // getColumnIndex returns -1 when the column is absent, so aeskey is read only if
                // the table has it and otherwise stays at its default.
                int aesKeyPos = cursor.getColumnIndex("aeskey");
                if (aesKeyPos != -1)
                    msginfo.aeskey = cursor.getString(aesKeyPos);
                msginfo.flag = cursor.getInt(cursor.getColumnIndex("flag"));
                msginfo.category = cursor.getString(cursor.getColumnIndex("category"));
                msginfo.doorflag = cursor.getInt(cursor.getColumnIndex("doorflag"));
                msginfo.downflag = cursor.getInt(cursor.getColumnIndex("downflag"));
                msginfo.username = cursor.getString(cursor.getColumnIndex("username"));
                msginfo.eventCode = cursor.getInt(cursor.getColumnIndex("eventcode"));
                msginfo.eventSource = cursor.getInt(cursor.getColumnIndex("eventsource"));
                msginfo.extra = cursor.getString(cursor.getColumnIndex("extra"));
                msginfo.battery = cursor.getInt(cursor.getColumnIndex("battery"));
                // userid is read with getInt, so only values that fit an int round-trip.
                msginfo.userID = cursor.getInt(cursor.getColumnIndex("userid"));

            }
        }
        catch (Exception e)
        {

            Log.d(MSG_TAG, "getLastLowBattTime() fail:" + e.getMessage());
            e.printStackTrace();
        }

        finally
        {
            if (cursor != null)
                cursor.close();
        }
        db.close();

        return msginfo;


    }

    /**
     * Changes one DeviceMsgDate row for deviceid and time: type "delete" removes it, "replace"
     * writes it, and any other type does nothing.
     */
    public void updateDateFlag(String deviceid, String time, String type)
    {
        SQLiteDatabase db;
        String bindArgs[] =
                new String[]
                        {deviceid, time};
        ContentValues values = new ContentValues();

        values.put("deviceid", deviceid);
        values.put("time", time);

        db = dbHelper.getWritableDatabase();
        try
        {
            long ret = -1;
            // A type matching neither string leaves ret at -1 for the log. A null type throws
            // inside the try and is only logged.
            if (type.equals("delete"))
            {
                // Both device and time must match, so only that single day row for that device is
                // removed.
                ret = db.delete("DeviceMsgDate", "deviceid=? and time=?", bindArgs);

            }
            else if (type.equals("replace"))
            {
                // replace is given only the two columns, so a row clashing on them is swapped for
                // an equal one rather than duplicated.
                ret = db.replace("DeviceMsgDate", null, values);
            }
            Log.d(MSG_TAG, "updateDateFlaginfo affected rows ret: " + ret);
        }
        catch (Exception e)
        {
            Log.d(MSG_TAG, "updateDateFlaginfo() fail:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Lists the stored day strings for one device. The list is empty when there are none or when
     * the query fails.
     */
    public ArrayList<String> getDateList(String deviceid)
    {
        String query[] =
                new String[]
                        {deviceid};
        SQLiteDatabase db = null;
        ArrayList<String> boundary;
        Cursor cursor = null;
        boundary = new ArrayList<String>();


        db = dbHelper.getReadableDatabase();
        try
        {

            // Grouping by device and time returns each stored day once, even if the table holds
            // the same pair more than once.
            cursor = db
                    .rawQuery(
                            "select * from DeviceMsgDate"
                                    + " where deviceid=? group by deviceid, time",
                            query);

            while (cursor.moveToNext())
            {

                boundary.add(cursor.getString(cursor.getColumnIndex("time")));
            }
        }
        catch (Exception e)
        {
            Log.d(MSG_TAG, "getDateFlaginfo() fail:" + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        db.close();
        return boundary;
    }

    /**
     * Prunes day rows: 3 or 7 removes days before that many days ago, -1 removes every row, and
     * any other value deletes nothing and logs -1.
     */
    public void deleteDateFlags(int day)
    {
        SQLiteDatabase db;
        int ret = -1;
        db = dbHelper.getWritableDatabase();

        try
        {
            if (day == 3)
            {
                // date('now','start of day','-3 day') is the UTC date three days before today, as
                // YYYY-MM-DD. The comparison is on text, so it follows day order only for stored
                // values in that same form.
                ret = db.delete(
                        "DeviceMsgDate",
                        "time < date(?,?,?)",
                        new String[]
                                {"now", "start of day", "-3 day"});
            }
            else if (day == 7)
            {
                ret = db.delete(
                        "DeviceMsgDate",
                        "time < date(?,?,?)",
                        new String[]
                                {"now", "start of day", "-7 day"});
            }
            else if (day == -1)
            {
                // A null where clause deletes every row in the table.
                ret = db.delete("DeviceMsgDate", null, null);
            }
            Log.d(MSG_TAG, "deleteDateFlaginfo affected rows ret: " + ret);
        }
        catch (Exception e)
        {
            Log.d(MSG_TAG, "deleteDateFlaginfo() fail:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Copies the row the cursor is currently on into a new MsgContent by column name. The caller
     * must have moved the cursor onto a row first.
     */
    private MsgContent readMsgContent(Cursor cursor)
    {
        MsgContent info = new MsgContent();
        info.time = cursor.getInt(cursor.getColumnIndex("time"));
        info.img = cursor.getString(cursor.getColumnIndex("img"));
        info.video = cursor.getString(cursor.getColumnIndex("video"));
        info.type = cursor.getString(cursor.getColumnIndex("type"));
        info.deviceid = cursor.getString(cursor.getColumnIndex("deviceid"));
        // Unlike getLastLowBatteryMsg and getDayMsgs, aeskey is read without checking that the
        // column exists.
        info.aeskey = cursor.getString(cursor.getColumnIndex("aeskey"));
        info.msgidx = cursor.getLong(cursor.getColumnIndex("msgidx"));
        info.flag = cursor.getInt(cursor.getColumnIndex("flag"));
        info.category = cursor.getString(cursor.getColumnIndex("category"));
        info.doorflag = cursor.getInt(cursor.getColumnIndex("doorflag"));
        info.downflag = cursor.getInt(cursor.getColumnIndex("downflag"));
        info.username = cursor.getString(cursor.getColumnIndex("username"));
        info.eventCode = cursor.getInt(cursor.getColumnIndex("eventcode"));
        info.eventSource = cursor.getInt(cursor.getColumnIndex("eventsource"));
        info.extra = cursor.getString(cursor.getColumnIndex("extra"));
        info.battery = cursor.getInt(cursor.getColumnIndex("battery"));
        info.userID = cursor.getInt(cursor.getColumnIndex("userid"));


        return info;

    }

    /**
     * Looks up one message by its index. An index of 0 returns null without querying, as does no
     * match or a failed query.
     */
    public MsgContent getMsgByIdx(long msgidx)
    {

        if (msgidx == 0)
        {
            Log.d(MSG_TAG, "--- query msgidx == 0 ---");
            return null;
        }
        MsgContent pmInfo = null;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try
        {

            Cursor cursor = db.rawQuery("select * from DeviceMsgInfo"
                    + " where msgidx=?", new String[]
                    {String.valueOf(msgidx)});

            // Only the first matching row is mapped, even if several rows share this msgidx.
            if (cursor.moveToNext())
            {
                if (cursor.getCount() > 0)
                {
                    pmInfo = readMsgContent(cursor);
                }
            }
            cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        db.close();
        return pmInfo;
    }

    /**
     * Returns this device's messages inside one day-long window. day is the window start in epoch
     * seconds, and both bounds are exclusive.
     */
    public List<MsgContent> getDayMsgs(String deviceid, long day)
    {
        Cursor cursor = null;
        long startTs = day;
        // With day = 172,800, the query keeps times 172,801 to 259,199, so a message at exactly
        // 172,800 is left out.
        long finishTs = day + 86400;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<MsgContent> msgList = new ArrayList<MsgContent>();
        try
        {
            cursor = db.rawQuery("select * from DeviceMsgInfo where "
                    + "deviceid=? and time"
                    + ">? and time<?", new String[]
                    {deviceid, String.valueOf(startTs), String.valueOf(finishTs)});

            while (cursor.moveToNext())
            {
                MsgContent info = new MsgContent();

                info.type = cursor.getString(cursor.getColumnIndex("type"));
                info.img = cursor.getString(cursor.getColumnIndex("img"));
                info.video = cursor.getString(cursor.getColumnIndex("video"));
                info.time = cursor.getInt(cursor.getColumnIndex("time"));
                info.msgidx = cursor.getLong(cursor.getColumnIndex("msgidx"));
                info.deviceid = cursor.getString(cursor
                        .getColumnIndex("deviceid"));
                // aeskey is read only if the column is present and otherwise keeps the new
                // object's default.
                int aesKeyPos = cursor.getColumnIndex("aeskey");
                if (aesKeyPos != -1)
                    info.aeskey = cursor.getString(aesKeyPos);

                info.flag = cursor.getInt(cursor.getColumnIndex("flag"));
                info.category = cursor
                        .getString(cursor.getColumnIndex("category"));
                info.doorflag = cursor.getInt(cursor.getColumnIndex("doorflag"));
                info.downflag = cursor.getInt(cursor.getColumnIndex("downflag"));
                info.username = cursor.getString(cursor
                        .getColumnIndex("username"));
                info.eventCode = cursor.getInt(cursor.getColumnIndex("eventcode"));
                info.eventSource = cursor.getInt(cursor.getColumnIndex("eventsource"));
                info.extra = cursor.getString(cursor.getColumnIndex("extra"));
                info.battery = cursor.getInt(cursor.getColumnIndex("battery"));
                info.userID = cursor.getInt(cursor.getColumnIndex("userid"));

                // Rows are collected in the order the cursor returns them, since the query sets no
                // ORDER BY.
                msgList.add(info);
            }
        }
        catch (Exception e)
        {

            Log.d(MSG_TAG, "getDayMsginfo() fail:" + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        db.close();
        return msgList;
    }

    /**
     * Deletes messages by index when isAll is false and returns true only if every index removed
     * exactly one row. With isAll true nothing is deleted and false is returned.
     */
    public boolean deleteMsgsByIdx(String deviceid, boolean isAll, long[] msgidx)
    {
        boolean result = false;

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (!isAll)
        {
            if (msgidx.length <= 0)
                return result;

            // One placeholder is added per index, so three indexes give "msgidx=? or msgidx=? or
            // msgidx=?" with three bound values.
            String queryStr = "msgidx=?";
            String[] queryMsg = new String[msgidx.length];
            queryMsg[0] = String.valueOf(msgidx[0]);
            if (msgidx.length == 1)
            {
                Log.d(MSG_TAG, "ready to delete local idx:" + queryMsg[0]);
            }
            else
            {
                for (int i = 1; i < msgidx.length; i++)
                {
                    queryMsg[i] = String.valueOf(msgidx[i]);
                    queryStr = queryStr + " or msgidx=?";
                }
            }
            try
            {
                int ret = db.delete("DeviceMsgInfo", queryStr, queryMsg);
                Log.d(MSG_TAG, "deleteMsginfoWithIdx affected rows ret: " + ret);
                // Matching rows are deleted either way, but an index repeated in the array, or one
                // with no stored row, makes the count fall short and the result false.
                if (ret == msgidx.length)
                {
                    result = true;
                }

            }
            catch (Exception e)
            {
                Log.d(MSG_TAG, "deleteMsginfoWithIdx() fail:" + e.getMessage());
                e.printStackTrace();
            }
        }
        db.close();
        return result;
    }
}
