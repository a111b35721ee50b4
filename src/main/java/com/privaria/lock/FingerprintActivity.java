/*
 * Serves as the hub screen for one lock's credentials: it reads the device from the "deviceinfo"
 * intent extra, shows or hides the face, hand, password-change and forced-password rows, and opens
 * a sub-screen for each row with the device id and platform string. On every resume it asks
 * CloudUtil for the one-shot password and the finger, card, face and hand lists. The replies come
 * back as EventBus cloud events and are parsed into static fields that other classes in the
 * package can read. instanceCount makes the first onCreate create those lists and the last
 * onDestroy clear them. While the screen is in the foreground, a handler sends a wakeup every 20
 * seconds.
 */
package com.privaria.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privaria.camera.SettingActivity;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 指纹主界面
 */
public class FingerprintActivity extends Activity {
  private static final String TAG = FingerprintActivity.class.getSimpleName();

  private String deviceId;
  private String userId;
  /**
   * Holds raw entries from the latest "su-fingerlist" reply, in the order received. The field is
   * null between the last onDestroy and the next onCreate.
   */
  protected static List<String> fingerList;
  protected static List<String> faceList;
  protected static List<String> cardList;
  protected static List<String> handList;
  /**
   * Holds the "pwd" value of the latest "su-oneshotpwd" reply. It is null until a reply arrives,
   * and "" if the reply has no "pwd" key. It is passed as the "pwd" extra to the one-time and
   * forced password screens.
   */
  protected static String oneTimePwd;

  private String devicePlat;
  private LinearLayout changePwdLayout;
  private RelativeLayout forcePwdLayout;
  /**
   * Only the value 1 keeps the change-password row visible.
   */
  private int userType;
  protected static List<String> normalPwds;
  /**
   * Used only to decide whether the forced-password row is visible when the device lacks
   * FEATURE_PREFIX_FLAG.
   */
  private int firmware;
  private CloudDeviceInfo deviceInfo;
  private boolean faceSupported;
  /**
   * Counts instances created minus instances destroyed, so that with two screens open the shared
   * lists survive until both are gone.
   */
  private static int instanceCount;

  /**
   * Handles message what=1 by sending a wakeup and queueing the next what=1 20000 ms later, so the
   * chain keeps running until onPause removes it. Removing pending what=1 messages first merges
   * any duplicates into one chain.
   */
  private Handler wakeupHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 1) {
        removeMessages(1);
        CloudUtil cloudUtil = CloudUtil.getInstance();
        // If getInstance returns null, the wakeup is skipped but the 20 s reschedule still
        // happens, so a later tick can retry.
        if (cloudUtil != null)
          cloudUtil.wakeup(deviceId, userId, 30, devicePlat);
        sendMessageDelayed(obtainMessage(1), 20 * 1000);
      }
    }
  };

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void EventOnCloudSocketEvent(CloudEvent event) {
    if (event != null && event.getType() == 6) {
      JSONObject jso = event.getJso();
      // optString yields "" for a missing key, so the equals checks below never see null and
      // simply match nothing.
      String msg = jso.optString("msg");
      String peer = jso.optString("peer");
      if (msg.equals("su-fingerlist")) {
        String finger = jso.optString("finger");
        // The list is cleared before parsing, so an empty or missing "finger" value leaves it
        // empty. For example, "1-a,2-b" stores "1-a" and "2-b" unchanged; a trailing comma adds
        // nothing because split drops trailing empty strings.
        fingerList.clear();
        if (!TextUtils.isEmpty(finger)) {
          String[] fingerArray = finger.split(",");
          fingerList.addAll(Arrays.asList(fingerArray));
        }
      }

      if (msg.equals("su-handlist")) {
        Log.d(TAG, "EventOnCloudSocketEvent: hand" + jso.toString());
        String finger = jso.optString("hand");
        // Parsed the same way as the finger list, using the "hand" key.
        handList.clear();
        if (!TextUtils.isEmpty(finger)) {
          String[] fingerArray = finger.split(",");
          handList.addAll(Arrays.asList(fingerArray));
        }
      }

      if (msg.equals("su-facelist")) {
        String finger = jso.optString("face");
        // Parsed the same way, using the "face" key.
        faceList.clear();
        if (!TextUtils.isEmpty(finger)) {
          String[] fingerArray = finger.split(",");
          faceList.addAll(Arrays.asList(fingerArray));
        }
      }


      if (msg.equals("su-cardlist")) {
        String finger = jso.optString("card");
        // Parsed the same way, using the "card" key.
        cardList.clear();
        if (!TextUtils.isEmpty(finger)) {
          String[] fingerArray = finger.split(",");
          cardList.addAll(Arrays.asList(fingerArray));
        }
      }

      if (msg.equals("su-oneshotpwd")) {
        String pwd = jso.optString("pwd");
        // The value is stored as received, even when empty, and replaces any earlier one.
        oneTimePwd = pwd;
      }

      if (msg.equals("su-normalpwds")) {
        String pwds = jso.optString("pwd");
        // Uses the same comma split. An empty "pwd" leaves the list empty.
        normalPwds.clear();
        if (pwds != null && !pwds.equals("")) {
          String[] pwdInfoArray = pwds.split(",");
          for (int i = 0; i < pwdInfoArray.length; i++) {
            normalPwds.add(pwdInfoArray[i]);
          }
        }
      }
    }
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fingerprint);
    userId = PreferenceManager.getDefaultSharedPreferences(this).getString("userid", "");
    // The launching intent must carry a serializable "deviceinfo"; the fields below read it
    // without a null check.
    deviceInfo =
        (CloudDeviceInfo) getIntent().getSerializableExtra("deviceinfo");

    deviceId = deviceInfo.getDeviceid();
    devicePlat = deviceInfo.getPlatFeature();
    userType = deviceInfo.getUsertype();
    firmware = deviceInfo.getFirmware();
    // The two feature flags select one of four titles. The hand group is hidden whenever handprint
    // is unsupported; for example, face without handprint gives face_card and no hand rows.
    boolean fuSupport = deviceInfo.isFeatureSupport(CloudDeviceInfo.FEATURE_SUPPORT_HANDPRINT);
    boolean faceSupport = deviceInfo.isFeatureSupport(CloudDeviceInfo.FEATURE_SUPPORT_FACE);//人脸识别
    if (faceSupport) {
      faceSupported = true;
      if (fuSupport) {
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.face_fp_card);
      } else {
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.face_card);
        findViewById(R.id.layoutHandGroup).setVisibility(View.GONE);
      }
    } else {
      faceSupported = false;
      if (fuSupport) {
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.fp_u_card);
      } else {
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.fp_card);
        findViewById(R.id.layoutHandGroup).setVisibility(View.GONE);
      }
    }

    // Sends the first wakeup 100 ms after creation. The handler checks only what, so arg1 has no
    // effect.
    wakeupHandler.sendMessageDelayed(wakeupHandler.obtainMessage(1, 1, 0), 100);

    // Lists are created only when null, so a second instance reuses the lists of the first and
    // keeps their contents.
    instanceCount++;
    if (normalPwds == null) {
      normalPwds = new ArrayList<>();
    }

    if (fingerList == null) {
      fingerList = new ArrayList<>();
    }

    if (handList == null) {
      handList = new ArrayList<>();
    }

    if (faceList == null) {
      faceList = new ArrayList<>();
    }

    if (cardList == null) {
      cardList = new ArrayList<>();
    }


    findViewById(R.id.ivLeft).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    // Each row below starts its screen with the same "deviceid" and "deviceplat" extras.
    findViewById(R.id.layoutFp).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(FingerprintActivity.this, FingerprintExistActivity.class);
        i.putExtra("deviceid", deviceId);
        i.putExtra("deviceplat", devicePlat);
        startActivity(i);

      }
    });

    findViewById(R.id.layoutUFp).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(FingerprintActivity.this, UpdateFingerActivity.class);
        i.putExtra("deviceid", deviceId);
        i.putExtra("deviceplat", devicePlat);
        startActivity(i);
      }
    });

    // Face rows get listeners only when the face feature is supported; otherwise the whole face
    // group is hidden.
    if (faceSupported) {
      findViewById(R.id.layoutFace).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent i = new Intent(FingerprintActivity.this, FaceExistActivity.class);
          i.putExtra("deviceid", deviceId);
          i.putExtra("deviceplat", devicePlat);
          startActivity(i);
        }
      });
      findViewById(R.id.layoutUFace).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent i = new Intent(FingerprintActivity.this, UpdateFaceActivity.class);
          i.putExtra("deviceid", deviceId);
          i.putExtra("deviceplat", devicePlat);
          startActivity(i);
        }
      });
    } else {
      findViewById(R.id.layoutFaceGroup).setVisibility(View.GONE);
    }

    findViewById(R.id.layoutDoorCard).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(FingerprintActivity.this, DoorCardExistActivity.class);
        i.putExtra("deviceid", deviceId);
        i.putExtra("deviceplat", devicePlat);
        startActivity(i);
      }
    });

    findViewById(R.id.layoutUCard).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(FingerprintActivity.this, UpdateCardActivity.class);
        i.putExtra("deviceid", deviceId);
        i.putExtra("deviceplat", devicePlat);
        startActivity(i);
      }
    });

    findViewById(R.id.layoutHand).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(FingerprintActivity.this, HandprintExistActivity.class);
        i.putExtra("deviceid", deviceId);
        i.putExtra("deviceplat", devicePlat);
        startActivity(i);

      }
    });

    findViewById(R.id.layoutUHand).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(FingerprintActivity.this, UpdateHandActivity.class);
        i.putExtra("deviceid", deviceId);
        i.putExtra("deviceplat", devicePlat);
        startActivity(i);
      }
    });

    changePwdLayout = findViewById(R.id.layoutChangePwd);


    findViewById(R.id.layoutChangePwd).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(FingerprintActivity.this, ChangePasswordActivity.class);
        i.putExtra("deviceid", deviceId);
        i.putExtra("deviceplat", devicePlat);
        startActivity(i);
      }
    });

    // Any userType other than 1 hides change-password. The listener stays attached, but a GONE
    // view cannot be tapped.
    if (userType != 1) {
      changePwdLayout.setVisibility(View.GONE);
    }


    findViewById(R.id.layoutNormalPwd).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(FingerprintActivity.this, NormalpwdExistActivity.class);
        i.putExtra("deviceid", deviceId);
        i.putExtra("deviceplat", devicePlat);
        startActivity(i);
      }
    });

    findViewById(R.id.layoutOneTimePw).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // oneTimePwd is read at click time, so it carries whatever the latest reply stored,
        // possibly null.
        Intent i = new Intent(FingerprintActivity.this, LockSetOneTimePwActivity.class);
        i.putExtra("deviceid", deviceId);
        i.putExtra("deviceplat", devicePlat);
        i.putExtra("pwd", oneTimePwd);
        startActivity(i);
      }
    });

    forcePwdLayout = findViewById(R.id.layoutForcePwd);
    // The row shows when the feature flag is set, or else when firmware is 183 or more. For
    // example, firmware 182 without the flag hides it.
    if (deviceInfo != null && deviceInfo.isFeatureSupport(CloudDeviceInfo.FEATURE_PREFIX_FLAG)) {
      forcePwdLayout.setVisibility(View.VISIBLE);
    } else {
      if (firmware >= 183) {
        forcePwdLayout.setVisibility(View.VISIBLE);
      } else {
        forcePwdLayout.setVisibility(View.GONE);
      }
    }

    findViewById(R.id.layoutForcePwd).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(FingerprintActivity.this, ChangeForcePdActivity.class);
        i.putExtra("deviceid", deviceId);
        i.putExtra("deviceplat", devicePlat);
        i.putExtra("pwd", oneTimePwd);
        startActivity(i);
      }
    });

    // Registration comes after the static lists are created, because the subscriber clears and
    // fills them on delivery.
    EventBus.getDefault().register(this);
    SettingActivity.openActivities.add(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregistering before the lists may be nulled below keeps late events from reaching them.
    EventBus.getDefault().unregister(this);
    instanceCount--;
    if (instanceCount > 0) {
      return;
    }
    // When the last instance goes, clears and nulls the shared lists, so the next onCreate starts
    // with new empty ones.
    if (normalPwds != null) {
      normalPwds.clear();
      normalPwds = null;
    }
    if (fingerList != null) {
      fingerList.clear();
      fingerList = null;
    }

    if (handList != null) {
      handList.clear();
      handList = null;
    }

    if (faceList != null) {
      faceList.clear();
      faceList = null;
    }

    if (cardList != null) {
      cardList.clear();
      cardList = null;
    }
    if (oneTimePwd != null) {
      oneTimePwd = null;
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Stops the wakeup chain while the screen is not in the foreground.
    wakeupHandler.removeMessages(1);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Each call is answered through EventOnCloudSocketEvent, which refreshes the matching static
    // field.
    CloudUtil cloudUtil = CloudUtil.getInstance();
    if (cloudUtil != null) {
      cloudUtil.handleLockOneShotPw(deviceId, null, 1);
      cloudUtil.fingerlist(deviceId);
      cloudUtil.getCardList(deviceId);
      cloudUtil.facelist(deviceId);
      cloudUtil.handlist(deviceId);
    }
    // Right after onCreate, the 100 ms message is still pending, so no second chain starts. After
    // a pause, the chain restarts 20 s later.
    if (!wakeupHandler.hasMessages(1)) {
      wakeupHandler.sendEmptyMessageDelayed(1, 20 * 1000);
    }
  }
}
