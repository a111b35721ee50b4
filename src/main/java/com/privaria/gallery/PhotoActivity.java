/*
 * Displays a single photo, flat or panoramic, on a GL media player view and lets the user change
 * how it is viewed, share it or delete it. onCreate reads the file path, panorama flag and
 * rotation from the intent, and only then builds the player, because the player setup needs those
 * values. The player is set up before the views, because restoring the saved lock mode already
 * drives the player. The fullScreen flag is shared by rotation handling, toggleFullscreen,
 * enterFullscreen and hideSystemBars. messageHandler carries decode retries, the delayed bar
 * hiding and progress updates on the thread that created the activity.
 */
package com.privaria.gallery;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.belrolix.lock.R;
import com.media.tool.GLMediaPlayer;
import com.media.tool.interfaces.Callback;
import com.privaria.AppSettings;
import com.privaria.VLockApplication;
import com.privaria.camera.fade.FadeAnimation;
import com.privaria.camera.fade.ViewVisibilityAnimator;
import com.privaria.cloud.CloudConfig;
import com.privaria.fragment.TabMessageFragment;
import com.privaria.utils.ActionTracker;
import com.privaria.utils.FileOperations;
import com.privaria.utils.PasswordUtils;
import com.privaria.utils.RotationObserver;
import com.privaria.widget.DisplayModeSwitcher;
import com.privaria.widget.HorizontalImageText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends FragmentActivity implements View.OnTouchListener, View.OnClickListener, Callback {
   private static final String TAG = "VEyes_PhotoActivity";
   /**
    * Delay in milliseconds before enterFullscreen's scheduled MSG_HIDE_SYSTEM_BARS hides the bars.
    */
   private static final int DELAY_MS = 6000;
   private static final int MSG_START_LOADING = 1002;
   private static final int MSG_HIDE_SYSTEM_BARS = 4100;
   private static final int MSG_UPDATE_FRAME = 1003;
   private DisplayModeSwitcher modeSwitcher;
   private HorizontalImageText imageTextToggle0;
   private HorizontalImageText imageTextToggle1;
   private ImageView imageSensorToggle;
   private ImageView imageLinkageToggle;
   private ImageView imageVRToggle;
   private LinearLayout linearLayout;
   private FadeAnimation animFadeIn;
   private FadeAnimation animFadeOut;
   /**
    * Kept equal to "landscape" by onConfigurationChanged and set directly by enterFullscreen.
    * hideSystemBars does nothing while it is false.
    */
   private boolean fullScreen = false;
   /**
    * Set back to true by handler codes 278 and 277. While it is true, code 277 is ignored, so no
    * failure toast is shown.
    */
   private boolean isIdle = true;
   private GLMediaPlayer mediaPlayer;
   /**
    * Index 0 holds the 360 button and index 1 the panorama button. onClick reads index 1's
    * selection to decide whether VR turns on or off.
    */
   private HorizontalImageText[] modeButtons = new HorizontalImageText[2];
   private boolean isLinkageOn;
   private boolean isSensorOn;
   private boolean isVROn;
   private ViewVisibilityAnimator topBarAnimation;
   private View topBar;
   private ImageView imageViewShare;
   private ImageView imageViewDelete;
   private String fileName;
   private String mediaPath;
   private boolean isPanorama;
   /**
    * Degrees-like value from the "media_rotate" extra. initPlayer forwards it only when it is
    * non-zero.
    */
   private int rotation;
   private TextView tvTitle;
   private RotationObserver screenHelper;
   private View visialeModeSwitchArea;
   private View titleLayout;
   private ViewVisibilityAnimator titleLayoutAnimation;
   /**
    * Cleared when the hide message is handled. Nothing in this class reads it.
    */
   private boolean hidePending;
   private AlertDialog dialog;
   private ProgressBar progressBar;
   private FileActionPopup loadingDialog;

   /**
    * The toggles start with the sensor on and linkage and VR off. toggleFullscreen re-applies the
    * sensor state from isSensorOn when a panorama enters fullscreen.
    */
   public PhotoActivity() {
      this.isLinkageOn = false;
      this.isSensorOn = true;
      this.isVROn = false;
   }

   @Override
   protected void onActivityResult(int i, int i1, Intent intent) {

   }

   /**
    * super.onBackPressed already ends the activity in the default case. The explicit finish also
    * covers the case where super does not end it.
    */
   public void onBackPressed() {
      super.onBackPressed();
      this.finish();
   }

   @Override
   public void onBuffering(boolean b) {

   }

   /**
    * Dispatches by view id for the back buttons, the mode buttons, the two lock toggles, the share
    * buttons and the three player toggles. Each toggle flips a boolean field, calls the player,
    * and swaps the icon so that field, player and icon stay in step.
    */
   public void onClick(View v) {
      switch(v.getId()) {
         case R.id.privaria_title_back:
         case R.id.home_as_up:
            if (this.fullScreen) {
               this.finish();
            } else {
               this.finish();
            }
            break;
         case R.id.privaria_mode_360:
            switchDisplayMode();
            break;
         case R.id.privaria_mode_panorama: {
            boolean vrOn = false;
            // Selecting forces the right toggle on, applies the interactive mode and enters
            // fullscreen before turning VR on. Deselecting turns VR off and leaves the toggles as
            // they are. isVROn and the VR icon follow the result in both branches.
            if (modeButtons[1].isSelected()) {
               modeButtons[1].setSelect(false);
            } else {
               modeButtons[1].setSelect(true);
               imageTextToggle1.setSelect(true);
               updateInteractiveMode(imageTextToggle0.isSelected(), true);
               if (!fullScreen) {
                  enterFullscreen();
               }
               vrOn = true;
            }
            mediaPlayer.setVR(vrOn);
            isVROn = vrOn;
            imageVRToggle.setImageResource(vrOn ? R.drawable.ic_vr_on : R.drawable.ic_vr_off);
            break;
         }
         // If the left toggle is the only one selected, the click is ignored. At least one toggle
         // always stays on, so updateInteractiveMode always has a mode to store.
         case R.id.privaria_pod_left:
            if (imageTextToggle0.isSelected() && !imageTextToggle1.isSelected()) {
               return;
            }
            imageTextToggle0.setSelect(!imageTextToggle0.isSelected());
            updateInteractiveMode(imageTextToggle0.isSelected(), imageTextToggle1.isSelected());
            break;
         // Mirrors the left toggle: the right toggle cannot be switched off while the left one is
         // off. For example, left off and right on means a right click returns early.
         case R.id.privaria_pod_right:
            if(imageTextToggle1.isSelected() && !imageTextToggle0.isSelected()) {
               return;
            }
            imageTextToggle1.setSelect(!imageTextToggle1.isSelected());
            updateInteractiveMode(imageTextToggle0.isSelected(), imageTextToggle1.isSelected());
            break;
         case R.id.viatrch_common_share_bottom_weixin:
            shareFileByType(4);
            break;
         // Checks the network first and the cloud login second. Only a logged-in user with a
         // network reaches share type 3, and the two failures show different toasts.
         case R.id.viatrch_common_share_bottom_cloud:
            if (!PasswordUtils.isNetworkAvailable(this)) {
               VLockApplication.showToast(R.string.get_cloud_auth_fail);
            } else {
               final CloudConfig.LoginUser curUser = CloudConfig.curUser();
               if (curUser != null && curUser.isCloudLogin()) {
                  shareFileByType(3);
               } else {
                  VLockApplication.showToast(R.string.share_login_first);
               }
            }
            break;
         // Same network-then-login gate as the cloud button, but it shares with type 5, which
         // passes true as the last shareFiles argument.
         case R.id.privaria_common_share_bottom_baidu:
            if (!PasswordUtils.isNetworkAvailable(this)) {
               VLockApplication.showToast(R.string.get_cloud_auth_fail);
            } else {
               final CloudConfig.LoginUser loginUser = CloudConfig.curUser();
               if (loginUser != null && loginUser.isCloudLogin()) {
                  shareFileByType(5);
               } else {
                  VLockApplication.showToast(R.string.share_login_first);
               }
            }
            break;
         // These share buttons check only the network. They use types 1 and 2, which take the
         // single-Uri path in shareFileByType.
         case R.id.privaria_common_share_bottom_qq:
            if (!PasswordUtils.isNetworkAvailable(this)) {
               VLockApplication.showToast(R.string.get_cloud_auth_fail);
            } else {
               shareFileByType(1);
            }
            break;
         case R.id.privaria_common_share_bottom_sina:
            if (!PasswordUtils.isNetworkAvailable(this)) {
               VLockApplication.showToast(R.string.get_cloud_auth_fail);
            } else {
               shareFileByType(2);
            }
            break;
         // Sensor registration on the player tracks isSensorOn. Unregistering when it is on and
         // registering when it is off keeps the two from drifting.
         case R.id.imageviewVR0:
            if(this.isSensorOn) {
               this.mediaPlayer.unregisterSensor();
               this.isSensorOn = false;
               this.imageSensorToggle.setImageResource(R.drawable.sensor_off);
            } else {
               this.mediaPlayer.registerSensor();
               this.isSensorOn = true;
               this.imageSensorToggle.setImageResource(R.drawable.sensor_on);
            }
            break;
         case R.id.imageviewVR1:
            if(isVROn) {
               mediaPlayer.setVR(false);
               isVROn = false;
               this.imageVRToggle.setImageResource(R.drawable.ic_vr_off);
            } else {
               mediaPlayer.setVR(true);
               isVROn = true;
               this.imageVRToggle.setImageResource(R.drawable.ic_vr_on);
            }
            break;
         case R.id.imageviewVR2:
            if(this.isLinkageOn) {
               this.mediaPlayer.setLinkage(false);
               this.isLinkageOn = false;
               this.imageLinkageToggle.setImageResource(R.drawable.linkage_off);
            } else {
               this.mediaPlayer.setLinkage(true);
               this.isLinkageOn = true;
               this.imageLinkageToggle.setImageResource(R.drawable.linkage_on);
            }
            break;
      }
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // A configuration change flips fullScreen through toggleFullscreen only when it does not
      // already match the orientation, so landscape goes with fullscreen.
      if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) != fullScreen) {
         toggleFullscreen();
      }
   }

   /**
    * requestWindowFeature must run before any content is set, so it comes ahead of super.onCreate
    * and setContentView. The order after setContentView matters: readIntentExtras fills mediaPath,
    * isPanorama and rotation, initPlayer reads them, and initView needs mediaPlayer for
    * updateInteractiveMode.
    */
   protected void onCreate(Bundle b) {
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      super.onCreate(b);
      // The system auto-rotate setting is read with 0 as the default. Only the value 1 unlocks
      // sensor orientation; any other value pins portrait.
      int autoRotate = Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
      if(true) Log.d(TAG, "onConfigurationChanged: " + autoRotate);
      if(autoRotate == 1) {
         this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
      } else {
         this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }

      screenHelper = new RotationObserver(this);
      this.setContentView(R.layout.activity_photo);
      this.readIntentExtras(this.getIntent());
      this.initPlayer();
      this.initView();
   }

   /**
    * Pending decode retries and the hide message are removed before the player is destroyed.
    * Otherwise a queued runnable could still call setPhoto or hideSystemBars afterwards.
    */
   protected void onDestroy() {
      if(true) Log.d(TAG, "onDestroy: ");

      messageHandler.removeCallbacksAndMessages(null);
      mediaPlayer.destroy();
      screenHelper.unregister();
      super.onDestroy();
   }

   @Override
   public void onDownloadSize(int i) {

   }

   /**
    * Split status true shows only the linkage toggle, and false shows the sensor and VR toggles
    * instead. The visible controls match the player's current split layout.
    */
   @Override
   public void onDoubleClick() {
      if (mediaPlayer.getSplitStatus()) {
         this.imageLinkageToggle.setVisibility(View.VISIBLE);
         this.imageSensorToggle.setVisibility(View.INVISIBLE);
         this.imageVRToggle.setVisibility(View.INVISIBLE);
      } else {
         this.imageLinkageToggle.setVisibility(View.INVISIBLE);
         this.imageSensorToggle.setVisibility(View.VISIBLE);
         this.imageVRToggle.setVisibility(View.VISIBLE);
      }
   }

   @Override
   public void onEndOfFile() {

   }

   @Override
   public void onFirstFrame() {

   }

   /**
    * Home is routed through onBackPressed. Every item returns true, so no menu event falls through
    * to other handlers.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem menuItem) {
      if(menuItem.getItemId() == android.R.id.home) this.onBackPressed();

      return true;
   }

   protected void onPause() {
      if(true) Log.d(TAG, "onPause: ");

      super.onPause();
   }

   @Override
   public void onMediaErr(int i) {

   }

   @Override
   public void onMediaPrepared() {

   }

   @Override
   public void onMediaSeekComplete() {

   }

   /**
    * The rotation observer is registered on each resume and unregistered in onDestroy. The message
    * tab is also flagged to refresh.
    */
   protected void onResume() {
      if(true) Log.d(TAG, "onResume: ");

      super.onResume();
      screenHelper.register();
      TabMessageFragment.refreshOnResume = true;
      ActionTracker.report("photo", 0, 60000);
   }

   @Override
   public void onPlaybackComplete() {

   }

   @Override
   public void onRecorderDone() {

   }

   @Override
   public void onStartUnixTime(int i) {

   }

   @Override
   public void onStreamMode(int i) {

   }

   /**
    * Returning false leaves the touch unconsumed, so the view's own handling still runs.
    */
   public boolean onTouch(View view, MotionEvent ev) {
      return false;
   }

   public void onVideoResolutionChanged(int width, int height) {
   }

   /**
    * Picks the player type from isPanorama, where the second argument is 1 for panorama and 0
    * otherwise. It registers this activity for player callbacks, then starts loading the photo.
    */
   private void initPlayer() {
      mediaPlayer = (GLMediaPlayer)this.findViewById(R.id.global_surface_view);
      if (this.isPanorama) {
         this.mediaPlayer.setPlayerType(1, 1);
      } else {
         this.mediaPlayer.setPlayerType(1, 0);
      }

      this.mediaPlayer.registerCallback(this);
      if(this.rotation != 0) {
         this.mediaPlayer.setPlayerRotate(this.rotation);
      }

      // Retries decoding every 200 ms, up to 100 times, until the file can be read.
      int[] tryCount = new int[]{0};
      final Runnable myRunnable = new Runnable(){

         @Override
         public void run() {
            Bitmap btMap = BitmapFactory.decodeFile(mediaPath);
            Log.d(TAG, "downloadImg, " + tryCount[0] + "  mCurrentPath:" + mediaPath);
            // The post-increment tests the old value. Counts 0 to 99 reschedule, so there is the
            // first try plus up to 100 retries, about 20 seconds. After that, whatever decodeFile
            // returned, even null, goes to setPhoto.
            if(btMap == null && tryCount[0]++ < 100) {
               messageHandler.postDelayed(this, 200);
            } else {
               mediaPlayer.setPhoto(btMap);
            }
         }};

      // The first attempt runs at once on the calling thread, and only failures are posted to
      // messageHandler.
      myRunnable.run();
   }

   /**
    * A missing or empty "media_url" returns early, leaving fileName null, isPanorama false and
    * rotation 0.
    */
   private void readIntentExtras(Intent intent) {

      mediaPath = intent.getStringExtra("media_url");
      if(this.mediaPath == null || this.mediaPath.equals("")) return;
      // The last path segment becomes fileName, so "dir/sub/pic.jpg" gives "pic.jpg". String.split
      // drops trailing empty strings, so "/" alone yields an empty array, which the length check
      // guards against.
      String[] mediaUrl = mediaPath.split("/");
      if(mediaUrl.length >= 1) {
         fileName = mediaUrl[mediaUrl.length - 1];
      }
      intent.getBooleanExtra("media_is_pir", false);

      isPanorama = intent.getBooleanExtra("media_is_pano", false);

      rotation = intent.getIntExtra("media_rotate", 0);
   }

   /**
    * Wires every control to this activity or to small listeners and restores the saved lock and
    * display modes from AppSettings. The mode-switch area starts GONE and appears only through
    * animateTopBar's fade.
    */
   private void initView() {
      this.animFadeIn = new FadeAnimation(0.0F, 1.0F);
      this.animFadeIn.setDuration(300L);
      this.animFadeOut = new FadeAnimation(1.0F, 0.0F);
      this.animFadeOut.setDuration(300L);
      this.topBar = this.findViewById(R.id.topbar);
      this.findViewById(R.id.function_bar);
      this.topBarAnimation = new ViewVisibilityAnimator(this.topBar, R.anim.photo_000c, R.anim.photo_000d);
      this.tvTitle = (TextView)this.findViewById(R.id.title);
      this.tvTitle.setText(Html.fromHtml(this.formatTitle(this.fileName)));
      this.visialeModeSwitchArea = this.findViewById(R.id.center_details);
      this.titleLayout = this.findViewById(R.id.title_layout);
      this.titleLayoutAnimation = new ViewVisibilityAnimator(this.titleLayout, R.anim.photo_000e, R.anim.photo_000f);
      this.findViewById(R.id.privaria_title_back).setOnClickListener(this);
      this.findViewById(R.id.home_as_up).setOnClickListener(this);
      this.modeButtons[0] = (HorizontalImageText)this.findViewById(R.id.privaria_mode_360);
      this.modeButtons[0].setOnClickListener(this);
      this.modeButtons[1] = (HorizontalImageText)this.findViewById(R.id.privaria_mode_panorama);
      this.modeButtons[1].setOnClickListener(this);
      this.modeButtons[0].setSelect(true);
      this.imageTextToggle0 = (HorizontalImageText)this.findViewById(R.id.privaria_pod_left);
      this.imageTextToggle0.setOnClickListener(this);
      this.imageTextToggle1 = (HorizontalImageText)this.findViewById(R.id.privaria_pod_right);
      this.imageTextToggle1.setOnClickListener(this);
      int lockMode = AppSettings.getInstance().getLockMode();
      boolean pod_left;
      boolean pod_right = lockMode != 2;
      // This is true for every stored mode except 1. The right toggle is on except for a stored 2,
      // so the start mode is the stored 1 or 2, and 3 otherwise.
      if(lockMode == 2 || lockMode != 1) {
         pod_left = true;
      } else {
         pod_left = false;
      }

      this.imageTextToggle0.setSelect(pod_left);
      this.imageTextToggle1.setSelect(pod_right);
      this.updateInteractiveMode(pod_left, pod_right);
      this.progressBar = (ProgressBar)this.findViewById(R.id.progress_bar_center);
      this.imageViewShare = (ImageView)this.findViewById(R.id.imageShare);
      this.imageViewShare.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            shareFileAtPath(4, PhotoActivity.this.mediaPath);
         }
      });
      this.imageViewDelete = (ImageView)this.findViewById(R.id.imageDelete);
      this.imageViewDelete.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            PhotoActivity.this.showDeleteDialog();
         }
      });
      ImageView imageFullscreen = (ImageView)this.findViewById(R.id.imageFullscreen);
      this.visialeModeSwitchArea.setVisibility(View.GONE);
      this.loadingDialog = new FileActionPopup(this, this);
      this.modeSwitcher = (DisplayModeSwitcher)this.findViewById(R.id.switcher);
      // Maps switcher choices to view modes: 1 gives 0, 2 gives 2 and 3 gives 1. Any other value
      // changes nothing.
      this.modeSwitcher.setOnDisplayModeSwitchListener(new DisplayModeSwitcher.OnDisplayModeSwitchListener() {
         @Override
         public void onModeSelected(int mode) {
            switch(mode){
               case 1:
                  applyViewMode(0);
                  break;
               case 2:
                  applyViewMode(2);
                  break;
               case 3:
                  applyViewMode(1);
                  break;
            }
         }
      });

      modeSwitcher.setOtherParentView(modeButtons[0]);
      int mode = AppSettings.getInstance().getCounter();
      applyViewMode(mode);

      this.imageSensorToggle = (ImageView)this.findViewById(R.id.imageviewVR0);
      this.imageSensorToggle.setOnClickListener(this);
      this.imageLinkageToggle = (ImageView)this.findViewById(R.id.imageviewVR2);
      this.imageLinkageToggle.setOnClickListener(this);
      this.imageVRToggle = (ImageView)this.findViewById(R.id.imageviewVR1);
      this.imageVRToggle.setOnClickListener(this);
      this.linearLayout = (LinearLayout)this.findViewById(R.id.vertical_panel);
   }

   private void applyViewMode(int mode) {
   }

   // Cycles the display mode 0 -> 1 -> 2 -> 0.
   private void switchDisplayMode() {
      int current = AppSettings.getInstance().getCounter();
      int mode = 0;
      if (current == 0) {
         mode = 1;
      } else if (current == 1) {
         mode = 2;
      }
      mediaPlayer.onMode(mode);
      applyViewMode(mode);
   }

   /**
    * Uses the given path for the Uri branches, while the FileInfo handed to shareFiles carries
    * only fileName. The loading popup is dismissed once the share call returns.
    */
   private void shareFileAtPath(int type, String path){
      FileInfo fileInfo = new FileInfo();
      fileInfo.fileType = 1;
      fileInfo.name = fileName;
      File file = new File(path);

      Log.d(TAG, "file path is " + file);
      if (type == 3) {
         List<FileInfo> fileList = new ArrayList();
         fileList.add(fileInfo);
         FileOperations.getInstance().shareFiles(this, fileList, false, false);
      } else if (type == 5) {
         List<FileInfo> fileList = new ArrayList();
         fileList.add(fileInfo);
         FileOperations.getInstance().shareFiles(this, fileList, false, true);
      } else if (this.getApplicationInfo().targetSdkVersion >= 26) {
         if (Build.VERSION.SDK_INT >= 24) {
            Uri fileUri = FileOperations.getFileUri(this, file);
            FileOperations.getInstance().shareUri(this, fileUri);
         } else {
            Uri fileUri = Uri.fromFile(file);
            FileOperations.getInstance().shareUri(this, fileUri);
         }
      } else {
         Uri fileUri = Uri.fromFile(file);
         FileOperations.getInstance().shareUri(this, fileUri);
      }

      this.loadingDialog.dismiss();
   }

   @SuppressLint({"NewApi"})
   private void shareFileByType(int shareType) {
      FileInfo fileInfo = new FileInfo();
      fileInfo.fileType = 1;
      fileInfo.name = fileName;
      File file = new File(fileInfo.getFullPath());

      Log.d(TAG, "file path is " + file);
      if (shareType == 3) {
         List<FileInfo> fileList = new ArrayList();
         fileList.add(fileInfo);
         FileOperations.getInstance().shareFiles(this, fileList, false, false);
      } else if (shareType == 5) {
         List<FileInfo> fileList = new ArrayList();
         fileList.add(fileInfo);
         FileOperations.getInstance().shareFiles(this, fileList, false, true);
      } else if (this.getApplicationInfo().targetSdkVersion >= 26) {
         if (Build.VERSION.SDK_INT >= 24) {
            Uri fileUri = FileOperations.getFileUri(this, file);
            FileOperations.getInstance().shareUri(this, fileUri);
         } else {
            Uri fileUri = Uri.fromFile(file);
            FileOperations.getInstance().shareUri(this, fileUri);
         }
      } else {
         Uri fileUri = Uri.fromFile(file);
         FileOperations.getInstance().shareUri(this, fileUri);
      }

      this.loadingDialog.dismiss();
   }

   @SuppressLint({"NewApi"})
   private void toggleFullscreen() {
      int a = this.getWindow().getDecorView().getSystemUiVisibility();
      if(Build.VERSION.SDK_INT >= 14) {
         a ^= 2;
      }

      if(Build.VERSION.SDK_INT >= 16) {
         a ^= 4;
      }

      if(Build.VERSION.SDK_INT >= 18) {
         a ^= 4096;
      }

      this.getWindow().getDecorView().setSystemUiVisibility(a);
      this.getWindow().clearFlags(1024);
      this.fullScreen = !this.fullScreen;
      // A panorama entering fullscreen shows the side panel with only the linkage toggle,
      // re-applies the sensor state and forces VR off. Leaving fullscreen hides the panel for any
      // photo.
      if(fullScreen) {
         if(isPanorama) {
            linearLayout.setVisibility(View.VISIBLE);
            imageLinkageToggle.setVisibility(View.VISIBLE);
            imageSensorToggle.setVisibility(View.INVISIBLE);
            imageVRToggle.setVisibility(View.INVISIBLE);

            if(this.isSensorOn) {
               mediaPlayer.registerSensor();
               this.imageSensorToggle.setImageResource(R.drawable.sensor_on);
            } else {
               mediaPlayer.unregisterSensor();
               this.imageSensorToggle.setImageResource(R.drawable.sensor_off);
            }

            this.mediaPlayer.setVR(false);
            this.isVROn = false;
            this.imageVRToggle.setImageResource(R.drawable.ic_vr_off);
         }
      } else {
         linearLayout.setVisibility(View.GONE);
      }
   }

   /**
    * Stores and applies mode 3 for both locks, 2 for the left toggle alone and 1 for the right
    * toggle alone. With neither selected, both the stored mode and the player stay unchanged.
    */
   private void updateInteractiveMode(boolean isHrLock, boolean vrLock) {
      if(isHrLock && vrLock) {
         AppSettings.getInstance().setLockMode(3);
         mediaPlayer.setInteractiveMode(3);
      } else if(isHrLock) {
         AppSettings.getInstance().setLockMode(2);
         mediaPlayer.setInteractiveMode(2);
      } else if(vrLock) {
         AppSettings.getInstance().setLockMode(1);
         mediaPlayer.setInteractiveMode(1);
      }

   }
   @SuppressLint({"NewApi"})
   private void enterFullscreen() {
      this.fullScreen = true;
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
      int a = this.getWindow().getDecorView().getSystemUiVisibility();
      if(Build.VERSION.SDK_INT >= 14) {
         a |= 2;
         if(Build.VERSION.SDK_INT >= 16) {
            a |= 4;
            if(Build.VERSION.SDK_INT >= 18) {
               a |= 4096;
            }
         }
      }

      this.getWindow().getDecorView().setSystemUiVisibility(a);
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      // Removing any queued hide message first restarts the 6000 ms countdown on every call
      // instead of stacking several hides.
      this.messageHandler.removeMessages(MSG_HIDE_SYSTEM_BARS);
      this.messageHandler.sendEmptyMessageDelayed(MSG_HIDE_SYSTEM_BARS, DELAY_MS);
   }
   @Override
   public void onClick() {
      titleLayoutAnimation.toggle();
      if(topBarAnimation != null) {
         topBarAnimation.toggle();
      }
   }

   /**
    * Called from the delayed hide message. The fullScreen check keeps the bars visible if the user
    * left fullscreen before the delay ran out.
    */
   public void hideSystemBars() {
      if(!this.fullScreen) return;

      Log.d("VEyes_PhotoActivity", "hidePlayerSystembar()");
      animateTopBar(8);
      this.topBar.setVisibility(View.INVISIBLE);
      this.titleLayout.setVisibility(View.INVISIBLE);
   }

   /**
    * Zero fades the mode-switch area in. Any other value collapses the switcher and then fades it
    * out.
    */
   private void animateTopBar(int visibility) {
      if(visibility == 0) {
         this.animFadeIn.fadeView(this.visialeModeSwitchArea);
      } else {
         this.modeSwitcher.collapse();
         this.animFadeOut.fadeView(this.visialeModeSwitchArea);
      }

   }

   /**
    * Strips a ".jpg" suffix found after the first character and splits the rest on "_". With seven
    * or more parts, parts 1 to 3 join with "/" and parts 4 to 6 with ":" on a small second line.
    * For example, "a_b_c_d_e_f_g.jpg" becomes "b/c/d<br/><small>e:f:g</small>". Shorter names are
    * returned without the suffix, and null or empty input is returned as given.
    */
   private String formatTitle(String fName) {
      if(fName != null && !fName.isEmpty()) {
         String prefix;
         int index = fName.lastIndexOf(".jpg");
         if(index > 0) {
            prefix = fName.substring(0, index);
         } else {
            prefix = fName;
         }

         String[] infos = prefix.split("_");
         if(infos != null && infos.length >= 7) {
            prefix = String.format("%s/%s/%s<br/><small>%s:%s:%s</small>",
                    infos[1], infos[2], infos[3], infos[4], infos[5], infos[6]);
         }
         return prefix;
      } else {
         return fName;
      }
   }

   private void showDeleteDialog() {
      // Returning while a dialog is showing stops repeated taps from stacking several
      // confirmations.
      if(this.dialog != null && this.dialog.isShowing()) return;
      android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, 2);
      builder.setTitle(R.string.delete_dlg_title);
      builder.setMessage(R.string.delete_this_file);
      builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface a, int b) {
            // The delete is posted to messageHandler, so it runs on the handler thread after this
            // click handler has dismissed the dialog. Success finishes the activity, and failure
            // keeps it open with a toast.
            messageHandler.post(new Runnable() {
               @Override
               public void run() {
                  progressBar.setVisibility(View.VISIBLE);
                  File file = new File(mediaPath);
                  boolean isSuccess = deleteFile(file);
                  if(isSuccess) {
                     VLockApplication.showToast(R.string.file_delete_success);
                     progressBar.setVisibility(View.INVISIBLE);
                     finish();
                  } else {
                     progressBar.setVisibility(View.INVISIBLE);
                     VLockApplication.showToast(R.string.file_operation_failure);
                  }
               }
            });
            dialog.dismiss();
         }
      });
      builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface arg0, int arg1) {
            dialog.dismiss();
         }
      });
      this.dialog = builder.create();
      this.dialog.show();
   }

   /**
    * A file that does not exist counts as deleted and returns true. Only a false result from
    * delete or an exception reports failure.
    */
   private boolean deleteFile(File file) {
      boolean bDelete = true;
      try {
         if (file.exists()) {
            bDelete = file.delete();
         }
      } catch (Exception e) {
         e.printStackTrace();
         bDelete = false;
      }
      return bDelete;
   }
   /**
    * Created as a field initializer, so it exists before onCreate runs and initPlayer can post to
    * it. The no-argument Handler binds to the looper of the thread building the activity.
    */
   private Handler messageHandler = new Handler() {
      public void handleMessage(Message msg) {
         switch (msg.what) {
            case MSG_UPDATE_FRAME: {
               progressBar.setVisibility(View.INVISIBLE);
               // Code 1003 equals MSG_UPDATE_FRAME, so this drops any further queued frame
               // updates. The bitmap in msg.obj is only logged.
               messageHandler.removeMessages(1003);
               Bitmap bitmap = (Bitmap) msg.obj;
               if (bitmap != null) {
                  Log.d(TAG, "Callback. set texture() bitmap ");
               }
               break;
            }
            case MSG_START_LOADING: {
               progressBar.setVisibility(View.VISIBLE);
               break;
            }
            case 278: {
               progressBar.setVisibility(View.INVISIBLE);
               isIdle = true;
               // An arg1 of 0 reports success and closes the screen. Any other value shows the
               // failure toast and keeps the screen open.
               switch (msg.arg1) {
                  case 0: {
                     VLockApplication.showToast(R.string.file_delete_success);
                     finish();
                     break;
                  }
                  default: {
                     VLockApplication.showToast(R.string.file_operation_failure);
                     break;
                  }
               }
               break;
            }
            case 277: {
               if (isIdle) break;
               progressBar.setVisibility(View.INVISIBLE);
               VLockApplication.showToast(R.string.file_operation_failure);
               isIdle = true;
               break;
            }

            // 4100 equals MSG_HIDE_SYSTEM_BARS, the message enterFullscreen schedules.
            case 4100: {
               hidePending = false;
               hideSystemBars();
               break;
            }

            default:
               break;
         }
      }
   };
}
