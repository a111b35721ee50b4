/*
 * Holds one process-wide configuration that owns the signed-in user's profile and that user's
 * device and message stores. initialize must run exactly once before any other static accessor,
 * because inst, curUser, getCloudStorage and getMsgStorage all go through the single instance and
 * throw otherwise. LoginUser mirrors its fields in the default SharedPreferences. load reads them
 * back and save writes them, and both open or close the DeviceBindingDao and MsgDatabase so that
 * these follow the current unionid.
 */
package com.privaria.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.privaria.database.DeviceBindingDao;
import com.privaria.database.MsgDatabase;

public final class CloudConfig {
    public final static String CLOUDSERVER = "iot.vendor-cloud.example";
    public final static String APSERVER = "192.168.35.1";
    public final static int CLOUDSERVER_PORT = 8080;
    public final static int CLOUDSERVER_STUN_PORT = 3478;
    public final static int APSERVER_PORT = 8000;

    public final static boolean debugServer = false;

    /**
     * Set by initialize and never cleared, so a second initialize call throws instead of replacing
     * the user state.
     */
    private static CloudConfig sInst;
    private final LoginUser mCurUser;
    private Context mContext;

    private CloudConfig(Context ctx) {
        mContext = ctx;
        // Loading here means the stores for the saved unionid are already open when initialize
        // returns.
        mCurUser = new LoginUser(ctx);
        mCurUser.load();
    }

    public static void initialize(Context ctx) {
        if (sInst != null)
            throw new RuntimeException("CloudConfig.initialize already called");
        // Storing the application context means the singleton does not keep the caller's Activity
        // or Service alive.
        sInst = new CloudConfig(ctx.getApplicationContext());
    }

    public static CloudConfig inst() {
        if (sInst == null)
            throw new RuntimeException("CloudConfig.initialize has not been called");
        return sInst;
    }

    public static LoginUser curUser() {
        return inst().mCurUser;
    }

    /**
     * Both store getters return null while the saved unionid is empty, because neither load nor
     * save creates a store in that case.
     */
    public static DeviceBindingDao getCloudStorage() {
        return inst().mCurUser.mCloudStorage;
    }

    public static MsgDatabase getMsgStorage() {
        return inst().mCurUser.mMsgStorage;
    }

    public static String getAppname(final Context context) {
        // Matching is on substrings of the package name, and the first matching branch wins; a
        // package containing none of the three substrings yields an empty string.
        String pk = context.getPackageName();
        if (pk.contains("veyes"))
            return "VPaiHome";
        else if (pk.contains("mieye"))
            return "mieye";
        else if (pk.contains("belrolix"))
            return "sxys";

        return "";
    }

    /**
     * Callers edit the public fields directly, and the changes are persisted only when save is
     * called; the two private stores are keyed by unionid.
     */
    public static final class LoginUser {
        private final static String TAG = "LoginUser";
        private final static String KEY_OPENID = "openid";
        private final static String KEY_UNIONID = "unionid";
        private final static String KEY_IMAGE_URL = "image_url";
        private final static String KEY_NICKNAME = "nickname";
        private final static String KEY_USERID = "userid";
        private final static String KEY_PASSWD_MD5 = "passwd";
        private final static String KEY_APPNAME = "appname";
        private final static String KEY_P2PLIVEFIRST = "p2plivefirst";

        public String openid;
        public String unionid;
        public String imageurl;
        public String nickname;
        public String userid;
        public String password;
        /**
         * phone is never read from or written to preferences, and reset leaves it untouched.
         */
        public String phone = "";
        public String appname;

        private DeviceBindingDao mCloudStorage;
        private MsgDatabase mMsgStorage;
        private Context mContext;

        private LoginUser(Context ctx) {
            mContext = ctx;
        }

        /**
         * After load or reset, userid is "" rather than null, so the empty check is what decides
         * the result.
         */
        public boolean isCloudLogin() {
            return userid != null && !userid.isEmpty();
        }

        public boolean isWXLogin() {
            // Both social checks need load to have run first, because the fields start out null;
            // the WX variant also requires the "WX:" prefix on unionid.
            return !unionid.isEmpty() && !nickname.isEmpty() && unionid.startsWith("WX:");
        }

        public boolean isSocialLogin() {
            return !unionid.isEmpty() && !nickname.isEmpty();
        }

        public void load() {
            // Missing keys come back as "", so after load every persisted string field is
            // non-null.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            openid = prefs.getString(KEY_OPENID, "");
            unionid = prefs.getString(KEY_UNIONID, "");
            nickname = prefs.getString(KEY_NICKNAME, "");
            imageurl = prefs.getString(KEY_IMAGE_URL, "");
            userid = prefs.getString(KEY_USERID, "");
            password = prefs.getString(KEY_PASSWD_MD5, "");
            appname = prefs.getString(KEY_APPNAME, "");

            // The old handles are closed before new ones are made, so a reload never leaves a
            // previous user's database open.
            if (mCloudStorage != null)
                mCloudStorage.close();
            if (mMsgStorage != null)
                mMsgStorage.closeDatabase();
            mCloudStorage = null;
            mMsgStorage = null;
            if (!unionid.isEmpty()) {
                mCloudStorage = new DeviceBindingDao(mContext, unionid);
                mMsgStorage = new MsgDatabase(mContext, unionid);
            }
        }

        /**
         * Because unionid becomes empty, the save call closes both stores and leaves them null.
         */
        public void reset() {
            appname = "";
            password = "";
            imageurl = "";
            nickname = "";
            unionid = "";
            openid = "";
            userid = "";
            save();
        }

        public void save() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_OPENID, openid);
            editor.putString(KEY_UNIONID, unionid);
            editor.putString(KEY_IMAGE_URL, imageurl);
            editor.putString(KEY_NICKNAME, nickname);
            editor.putString(KEY_USERID, userid);
            editor.putString(KEY_PASSWD_MD5, password);
            editor.putString(KEY_APPNAME, appname);
            // For accounts whose unionid has the "EM:" prefix, the nickname is also copied to an
            // email_account key, which reset does not clear.
            if (unionid.startsWith("EM:")) {
                editor.putString("email_account", nickname);
            }

            // commit writes synchronously, so the preferences are stored before the stores are
            // switched below.
            editor.commit();

            // A store is replaced only when it is missing or bound to another user id, so saving
            // with an unchanged unionid keeps the open handles. For example, changing "EM:a" to
            // "WX:b" closes both stores and opens new ones for "WX:b".
            if (mCloudStorage == null || !mCloudStorage.getUserId().equals(unionid)) {
                if (mCloudStorage != null)
                    mCloudStorage.close();
                mCloudStorage = null;
                if (!unionid.isEmpty())
                    mCloudStorage = new DeviceBindingDao(mContext, unionid);
            }
            if (mMsgStorage == null || !mMsgStorage.getUserId().equals(unionid)) {
                if (mMsgStorage != null)
                    mMsgStorage.closeDatabase();
                mMsgStorage = null;
                if (!unionid.isEmpty())
                    mMsgStorage = new MsgDatabase(mContext, unionid);
            }
        }

        @Override
        public String toString() {
            // password and openid are left out, and userid is printed under the label authorid.
            return "unionid=" + unionid + ",nickname=" + nickname + ",imageurl=" + imageurl + ",authorid=" + userid + ",appname" + appname;
        }
    }

}
