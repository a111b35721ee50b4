/*
 * Stores and reads one user's bound devices in a per-user SQLite file. Every public read or write
 * opens the database through the DbOpenHelper, does its work and closes it before returning, so no
 * call order is needed beyond construction. Rows become CloudDeviceInfo objects through
 * readDeviceInfo. Objects go back to rows through three ContentValues builders: a full one for
 * replaceAll, and narrower status and battery ones for the two partial updates. Writes run inside
 * a transaction and report a boolean, and failures are logged rather than thrown.
 */
package com.privaria.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.utils.PasswordUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceBindingDao {
    private String userId = "";
    private DbOpenHelper dbHelper;

    public DeviceBindingDao(Context context, String userId) {
        this.userId = userId;
        String userid_encode = PasswordUtils.toFileName(userId);
        // Each user id gets its own file, so instances built with different ids never see each
        // other's rows. PasswordUtils.toFileName turns the id into the name prefix.
        String dbFilePath = userid_encode + "_veyes.db";
        this.dbHelper = new DbOpenHelper(context, dbFilePath);
    }

    public void close() {
        // getReadableDatabase opens the file if it is closed, so close may open the database only
        // to close it. Later calls reopen it on demand.
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        if (db != null) {
            db.close();
        }
    }

    public String getUserId() {
        return this.userId;
    }


    public List<CloudDeviceInfo> getAll() {
        List<CloudDeviceInfo> list = new ArrayList<>();
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        String sql = "select * from DeviceBindingInfo ";
        Cursor cursor = null;
        try {
            // Exceptions are only logged, so an empty table gives an empty list and a failure
            // partway gives a partial one, never an exception.
            for (cursor = db.rawQuery(sql, null); cursor.moveToNext(); ) {
                CloudDeviceInfo info = this.readDeviceInfo(cursor);
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        db.close();
        return list;
    }

    /**
     * Reads the row at the cursor's current position, so the caller must already have moved onto a
     * row. Columns are found by name, so their order in the schema does not matter.
     */
    private CloudDeviceInfo readDeviceInfo(Cursor cursor) {
        CloudDeviceInfo device = new CloudDeviceInfo();
        device.macaddress = cursor.getString(cursor.getColumnIndex("macaddress"));
        device.serialnum = cursor.getString(cursor.getColumnIndex("serialnum"));
        device.deviceid = cursor.getString(cursor.getColumnIndex("deviceid"));
        device.manufacture = cursor.getString(cursor.getColumnIndex("man"));
        device.firmware = cursor.getInt(cursor.getColumnIndex("firmware"));
        device.updatetime = cursor.getInt(cursor.getColumnIndex("updatetime"));
        device.devicename = cursor.getString(cursor.getColumnIndex("devicename"));
        device.module = cursor.getString(cursor.getColumnIndex("mod"));
        device.status = cursor.getInt(cursor.getColumnIndex("status"));
        device.usertype = cursor.getInt(cursor.getColumnIndex("usertype"));
        device.mcuVer = cursor.getInt(cursor.getColumnIndex("mcu"));
        device.lockVer = cursor.getInt(cursor.getColumnIndex("lockver"));
        device.lasttime = cursor.getInt(cursor.getColumnIndex("lasttime"));
        device.lastlowbatt = cursor.getInt(cursor.getColumnIndex("lastlowbatt"));
        device.cat = cursor.getString(cursor.getColumnIndex("cat"));
        device.ap_ssid = cursor.getString(cursor.getColumnIndex("ap_ssid"));
        device.ap_ip = cursor.getString(cursor.getColumnIndex("ap_ip"));
        device.expiretime = cursor.getInt(cursor.getColumnIndex("expiretime"));
        device.disable = cursor.getInt(cursor.getColumnIndex("disable"));
        device.battery = cursor.getInt(cursor.getColumnIndex("battery"));
        device.prodname = cursor.getString(cursor.getColumnIndex("prod"));
        device.platfeature = cursor.getString(cursor.getColumnIndex("plat"));

        return device;
    }

    //批量修改deviceid 对应设备的状态信息
    public boolean updateDevices(List<CloudDeviceInfo> devices, List<CloudDeviceInfo> updates) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        boolean success = false;

        try {
            ContentValues values = new ContentValues();

            for (CloudDeviceInfo info : updates) {
                for (CloudDeviceInfo device : devices) {
                    // Only entries of updates whose deviceid also appears in devices are written.
                    // For example, devices [A, B] with updates [B, C] issues one update for B and
                    // skips C. A null deviceid in devices throws here and lands in the catch, so
                    // the transaction is rolled back and false is returned.
                    if (device.deviceid.equals(info.deviceid)) {
                        values = buildStatusValues(info);
                        int flag = db.update("DeviceBindingInfo", values, "deviceid=?", new String[]{device.deviceid});
                        // Zero matched rows is logged but neither stops the loop nor rolls back
                        // the transaction.
                        if (flag <= 0) {
                            Log.e("VEyes_Device_Database", "update device info:" + values.get("deviceid") + "_" + values.get("status") + " failed:" + flag);
                        }
                    }
                }
            }

            db.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        db.close();
        return success;
    }

    //更新设备信息
    public boolean updateDevice(String deviceid, CloudDeviceInfo newDevice) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        boolean success = false;

        try {
            // Writes battery and prod to the row matching the deviceid argument, and also sets
            // that row's deviceid column to newDevice.deviceid.
            ContentValues values = buildBatteryValues(newDevice);
            int flag = db.update("DeviceBindingInfo", values, "deviceid=?", new String[]{deviceid});
            if (flag <= 0) {
                Log.e("VEyes_Device_Database", "update device info:" + newDevice.toString() + " failed: " + flag);
            }
            // Marked successful even when no row matched, so true means no exception was thrown,
            // not that a row changed.
            db.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        db.close();
        return success;
    }


    public boolean replaceAll(List<CloudDeviceInfo> devices) {
        boolean success = false;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            // The delete and the inserts share one transaction. Any exception before
            // setTransactionSuccessful restores the old rows. An empty list leaves the table
            // empty.
            db.execSQL("DELETE FROM DeviceBindingInfo");

            for (CloudDeviceInfo device : devices) {
                ContentValues values = this.buildFullValues(device);
                long flag = db.insert("DeviceBindingInfo", null, values);
                // insert returns -1 for a failed row. That is only logged, so the remaining
                // devices are still inserted and the method still returns true.
                if (flag <= 0L) {
                    Log.d("VEyes_Device_Database", "add device info" + device.toString() + " failed: " + flag);
                }
            }

            db.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        db.close();
        return success;
    }

    //查找Device信息，可能会为<null>
    public CloudDeviceInfo findByDeviceId(String deviceid) {
        // Null or empty ids return null without opening the database.
        if (deviceid == null || deviceid.isEmpty()) {
            Log.d("VEyes_Device_Database", "-----deviceid==null");
            return null;
        } else {
            CloudDeviceInfo deviceInfo = null;
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();

            try {
                Cursor cursor = db.rawQuery("select * from DeviceBindingInfo where deviceid=?", new String[]{deviceid});
                // Only the first matching row is used when several share a deviceid. No match, or
                // a query error, leaves the result null.
                if (cursor.moveToNext() && cursor.getCount() > 0) {
                    deviceInfo = this.readDeviceInfo(cursor);
                }

                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            db.close();
            return deviceInfo;
        }
    }

    // 完整更新数据库
    private ContentValues buildFullValues(CloudDeviceInfo device) {
        // Puts every schema column that readDeviceInfo reads, so a row inserted from an object
        // reads back with the same fields.
        ContentValues values = new ContentValues();
        values.put("serialnum", device.serialnum);
        values.put("deviceid", device.deviceid);
        values.put("macaddress", device.macaddress);
        values.put("mod", device.module);
        values.put("man", device.manufacture);
        values.put("firmware", device.firmware);
        values.put("updatetime", device.updatetime);
        values.put("devicename", device.devicename);
        values.put("status", device.status);
        values.put("usertype", device.usertype);
        values.put("mcu", device.mcuVer);
        values.put("lockver", device.lockVer);
        values.put("lasttime", device.lasttime);
        values.put("lastlowbatt", device.lastlowbatt);
        values.put("cat", device.cat);
        values.put("ap_ssid", device.ap_ssid);
        values.put("ap_ip", device.ap_ip);
        values.put("expiretime", device.expiretime);
        values.put("disable", device.disable);
        values.put("battery", device.battery);
        values.put("prod", device.prodname);
        values.put("plat", device.platfeature);
        return values;
    }


    // 部分更新设备状态
    private ContentValues buildStatusValues(CloudDeviceInfo device) {
        ContentValues values = new ContentValues();
        // deviceid matches the where-clause value in updateDevices, so in effect only status and
        // lasttime change.
        values.put("deviceid", device.deviceid);
        values.put("status", device.status);
        values.put("lasttime", device.lasttime);
        return values;
    }

    private ContentValues buildBatteryValues(CloudDeviceInfo device) {
        ContentValues values = new ContentValues();
        values.put("deviceid", device.deviceid);
        values.put("battery", device.battery);
        values.put("prod", device.prodname);
        return values;
    }

}
