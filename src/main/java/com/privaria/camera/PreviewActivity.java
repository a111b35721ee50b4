/*
 * Runs the live-view and playback screen for one cloud camera, doorbell or lock, built around a
 * GLMediaPlayer view. The device comes from the launching intent, and startLiving asks the cloud
 * for a stream. EventBus CloudEvents then answer: a start reply with a play id goes through
 * startLiveFromJson to startStream, which opens that id on the player. Player callbacks and cloud
 * events mostly post numbered messages to uiHandler, which handles dialogs, timeouts, battery
 * polling and status text on the main thread. Shared fields such as playbackMode, liveFlag,
 * mediaReady and lastActiveTime decide which buttons respond and whether a ruler or date seek can
 * request playback.
 */
package com.privaria.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.media.tool.GLMediaPlayer;
import com.media.tool.JpegInsertTag;
import com.squareup.picasso.MemoryPolicy;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.privaria.AppSettings;
import com.privaria.VLockApplication;
import com.privaria.camera.fade.FadeAnimation;
import com.privaria.camera.fade.ViewVisibilityAnimator;
import com.privaria.camera.library.LiveStopEvent;
import com.privaria.camera.library.Ruler;
import com.privaria.camera.library.RulerHandler;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudFriendInfo;
import com.privaria.cloud.CloudStorage;
import com.privaria.cloud.CloudUtil;
import com.privaria.cloud.PriorityThreadPool;
import com.privaria.cloud.STCPServerConn;
import com.privaria.utils.ActionTracker;
import com.privaria.utils.Base64Codec;
import com.privaria.utils.BitmapUtils;
import com.privaria.utils.DateUtils;
import com.privaria.utils.DebugConfig;
import com.privaria.utils.ImageLoader;
import com.privaria.utils.PasswordUtils;
import com.privaria.utils.SnackBarUtil;
import com.privaria.utils.SoundPlayer;
import com.privaria.voice.AudioRecorderButton;
import com.privaria.voice.VoiceSender;
import com.privaria.widget.DisplayModeSwitcher;
import com.privaria.widget.HorizontalImageText;
import com.privaria.widget.dialogs.CustomAlertBuilder;
import com.privaria.widget.dialogs.PasswordDialog;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.angmarch.views.NiceSpinner;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements the player Callback interface, so GLMediaPlayer events arrive in the on* methods
 * below. startStream calls registerCallback and stopLiving calls unregisterCallback, so those
 * callbacks only flow while a stream is set up.
 */
public class PreviewActivity extends FragmentActivity implements View.OnClickListener,
		com.media.tool.interfaces.Callback {
	private static final String TAG = PreviewActivity.class.getSimpleName();

	/**
	 * Message codes for uiHandler. The values only need to be distinct. Several cases remove
	 * pending copies of their own code, or of a related one, before acting or rescheduling, so at
	 * most one of each stays queued.
	 */
	private static final int MSG_DO_REDRAW = 272;
	private static final int MSG_BUFFERING = 274;
	private static final int MSG_LIVE_START = 275;
	private static final int MSG_LIVE_TIMEOUT = 283;
	private static final int MSG_WAITING_DEVICE = 286;
	private static final int MSG_STREAM_TIME = 288;
	private static final int MSG_UPDATE_SPEED = 289;
	private static final int MSG_RECORD_DONE = 290;
	private static final int MSG_WSSOCKET_ERROR = 291;
	private static final int MSG_SNAPSHOT_DONE = 292;
	private static final int MSG_FINISH = 293;
	private static final int MSG_DEVICE_SUSPEND = 294;
	private static final int MSG_STREAM_MODE = 295;
	private static final int MSG_VIDEO_ERROR = 296;
	private static final int MSG_WSSOCKET_ERROR_START = 297;
	private static final int MSG_NO_PERMISSION = 304;
	private static final int MSG_HIDE_OVERLAY = 1011;
	private static final int MSG_REFRESH_TIME = 1017;
	private static final int MSG_PLAYBACK_FAILED = 1018;
	private static final int MSG_GET_BATTERY = 1019;
	private static final int MSG_RESTART_LIVE = 1020;
	private static final int MSG_USER_EXITING = 1021;
	private static final int MSG_START_PLAYBACK_AT = 1022;
	private static final int MSG_KEEP_LIVE = 1023;
	private static final int MSG_SERVICE_BUSY = 1024;
	private static final int MSG_UPDATE_VOLUME = 1025;
	private static final int MSG_TOGGLE_PANELS = 1026;
	private static final int MSG_SWITCH_ROTATE_ORIENTATION = 1027;
	private static final int MSG_LOW_BATTERY = 1028;
	private static final int MSG_NO_PLAYBACK_PERMISSION = 1029;
	private static final int MSG_SHOW_KEYBOARD = 2456;
	private static final int MSG_HIDE_KEYBOARD = 2457;

	/**
	 * Values of recordState. RECORD_TYPE_MIC means a local recording is running. Screen off, a
	 * return to live, seeking, user exit and device-list changes all check for it and call
	 * stopRecording first.
	 */
	private static final int RECORD_TYPE_NONE = 0;
	private static final int RECORD_TYPE_MIC = 2;

	/**
	 * Values of playbackMode: MODE_INITIAL before any stream, after a forced stop or after a
	 * failed start; MODE_REALTIME_VIDEO after setLiveMode; MODE_HISTORY_RECORD after
	 * setPlaybackMode.
	 */
	private static final int MODE_INITIAL = -1;
	private static final int MODE_REALTIME_VIDEO = 0;
	private static final int MODE_HISTORY_RECORD = 1;

	/**
	 * Request codes for requestRuntimePermissions. RESULT_OPEN_LOCK ties the device-credential
	 * screen launched by remoteUnlock to its answer in onActivityResult.
	 */
	private static final int REQUEST_AUDIO_PERM = 0;
	private static final int REQUEST_STORAGE_PERM = 1;
	private static final int RESULT_OPEN_LOCK = 888;

	private ImageView fullscreenButtonLandscape;
	private AlphaAnimation blinkAnimation;
	private TextView p2pInfoText;
	private TextView inputAnchorText;
	private ImageView exitButton;
	private ImageView openLockButton;
	private ImageView unlockButton;
	private ImageView lockDoorButton;
	private ImageView openLockIcon;
	private ImageView switchCamButton;
	private int volumeLevel;
	private TextView camSideText;
	private LinearLayout portraitControls;
	private LinearLayout landscapeControls;
	private LinearLayout panoControls;
	private LinearLayout lockControls;
	private LinearLayout lockDoorLayout;
	private LinearLayout bottomControls;
	private ImageButton playbackPrevButton;
	private ImageButton playbackNextButton;
	private RelativeLayout toolbarLayout;
	private ImageView topBackButton;
	private ViewVisibilityAnimator bottomPanelAnimator;
	private RelativeLayout bottomLayout;
	private ViewVisibilityAnimator sideTipAnimator;
	private RelativeLayout liveLayout;
	private View overlayView;
	private Chronometer recordTimer;
	private FadeAnimation fadeInAnimation;
	private Chronometer playbackTimer;
	private FadeAnimation fadeOutAnimation;
	private AlertDialog alertDialog;
	private ProgressBar leftVolumeBar;
	private ProgressBar rightVolumeBar;
	private LinearLayout rulerLayout;
	private GLMediaPlayer mediaPlayer;
	private LinearLayout voiceLayout;
	private long liveTriggerTime;
	private ImageView snapshotView;
	private Ruler ruler;
	private TextView dateText;
	private TextView modeText;
	private ImageButton prevDayButton;
	private TextView deviceNameText;
	private TextView speedText;
	private ImageButton nextDayButton;
	private TextView debugText;
	private TextView statusText;
	private RelativeLayout dateBar;
	private long todayStartTimeSec;
	private ImageView batteryIcon;
	private AudioRecorderButton leftVolumeBtn;
	private long todayEndTimeSec;
	private ImageView irButton;
	private AudioRecorderButton rightVolumeBtn;
	private Context appContext;
	private NiceSpinner resolutionSpinner;
	private ImageView settingsButton;
	private NiceSpinner volumeSpinner;
	private ImageView loadingIcon;
	private Chronometer liveTimer;
	private TextView statusLabel;
	private ImageView loadingAnimIcon;
	private View loadingView;
	private RelativeLayout recordingIndicator;
	private DisplayModeSwitcher displayModeSwitcher;
	private Dialog socketErrorDialog;
	private CloudFriendInfo peerFriendInfo;
	private Dialog errorDialog;
	private HorizontalImageText rightModeButton;
	private TextView cameraNameText;
	private HorizontalImageText leftModeButton;
	private ImageView sensorButton;
	private ImageView muteButton;
	private ImageView linkageButton;
	private ImageView muteButtonLandscape;
	private ImageView vrButton;
	private ImageView snapshotButton;
	private RelativeLayout topLayout;
	private ImageView snapshotButtonLandscape;
	private SharedPreferences prefs;
	private ImageView recordButton;
	private CloudDeviceInfo deviceInfo;
	private ImageView recordButtonLandscape;
	private ImageView fullscreenButton;
	private int recordState = RECORD_TYPE_NONE;
	private int playbackMode = MODE_INITIAL;
	private Surface surface = null;
	private HorizontalImageText[] modeButtons = new HorizontalImageText[2];
	private String serialNum = null;
	private String deviceId = null;
	private String deviceName = null;
	private boolean isFullscreen = false;
	private boolean irEnabled = false;
	private boolean linkageEnabled = false;
	private boolean sensorEnabled = true;
	private boolean vrEnabled = false;
	private int currentHour = 0;
	private int currentMinute = 0;
	/**
	 * Byte total at the previous speed tick. Its difference from bytesDownloaded gives the rate
	 * shown in speedText, and both are reset for each new stream.
	 */
	private long bytesAtLastTick = 0L;
	private String playId = null;
	/**
	 * Set from the bk field of a live start reply. It stays null until the first reply, and the
	 * voice record-finish listener refuses to send a clip while it or playId is null.
	 */
	private String bookmark = null;
	private String sourceTag = "";
	/**
	 * 0 when idle, 1 after startLiving, 2 after startPlaybackAt. setLiveFlag mirrors it to prefs,
	 * onResume restarts live only while it is 0, and the battery poll retries offline devices only
	 * at 0.
	 */
	private int liveFlag = 0;
	/**
	 * -1 until a history list arrives, and again after a day change. 0 when the list is empty.
	 * Otherwise the last range end plus one 360-second unit. seekPlayback reads it to decide
	 * whether playback can be requested.
	 */
	private long lastActiveTime = -1L;
	private ArrayList<CloudDeviceInfo> deviceList = new ArrayList<>();
	/**
	 * Queue of voice clip paths waiting to be sent. New names go in at index 0, and each upload
	 * thread waits until its own name is the last entry, so clips are sent oldest first, one at a
	 * time.
	 */
	private List<String> pendingUploads = Collections.synchronizedList(new ArrayList<String>());
	private boolean isDoorbell = false;
	/**
	 * From the livespeedup extra. When true, the next startLiving call skips sending the stream
	 * request and then clears the flag, so any later call sends it normally.
	 */
	private boolean speedUp = false;
	private boolean firstFrameShown = false;
	/**
	 * Becomes true on the first MSG_LIVE_START and is not reset in this class, so the one-time
	 * setup in that case runs once per activity.
	 */
	private boolean liveReady = false;
	/**
	 * Limits MSG_VIDEO_ERROR to a single report per activity; nothing in this class resets it.
	 */
	private boolean errorReported = false;
	/**
	 * -1 means unknown. onResume resets it, handleBatteryInfo fills it from the level field, and
	 * the battery poll passes it back to getBattery.
	 */
	private int batteryPercent = -1;
	private int bytesDownloaded = 0;
	private long liveStartTime = 0L;
	private long firstFrameTime = 0L;
	/**
	 * True while the resolution spinner has three entries (1080p, 720p, 480p). False after
	 * handleDeviceInfo shrinks it to two (720p, 480p), which shifts every index by one in the
	 * spinner listener and in selectResolution.
	 */
	private boolean highResDefault = true;
	/**
	 * rotateDegree is saved in prefs under the device id. isRotated turns true when a nonzero
	 * value is applied to the player, and it sends snapshot, full-screen and recording-name code
	 * down their rotated branches.
	 */
	private boolean isRotated = false;
	private int rotateDegree = 0;
	/**
	 * True while a runtime permission request is pending. onPause then skips its teardown, because
	 * the system permission dialog pauses this activity.
	 */
	boolean permissionRequesting = false;
	/**
	 * From the IsFromLock extra. For devices in the doorbell open-door list, false makes the
	 * open-lock buttons show a warning instead of unlocking. previewReceiver sets it back to true.
	 */
	private boolean isFromLock = true;
	/**
	 * 0 or 1. switchCamera toggles it, and it is sent with the real-time P2P start and stop
	 * requests.
	 */
	private int cameraId = 0;
	private long lastSwitchTime = 0L;
	/**
	 * voiceSession exists only while voiceActive is true. The talk button listener and onDestroy
	 * stop it.
	 */
	private boolean voiceActive = false;
	private VoiceSender voiceSession = null;
	private long recordStartTime = 0L;
	private long recordStopTime = 0L;

	/**
	 * Stops a running local recording when the screen turns off. Registered in screenOnOffRegister
	 * and unregistered in onDestroy.
	 */
	BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				Log.d(TAG, "screen off");
				if (recordState == RECORD_TYPE_MIC) {
					stopRecording();
				}
			}
		}
	};

	/**
	 * Does not read the intent's contents. Any broadcast of the registered action re-enables
	 * unlocking for doorbell open-door devices by setting isFromLock and swapping the grayed
	 * button for the icon.
	 */
	BroadcastReceiver previewReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isDoorbellOpenDoor()) {
				isFromLock = true;
				openLockButton.setVisibility(View.GONE);
				openLockIcon.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Set once the stream produces data, through MSG_LIVE_START or onBuffering(false). Until then
	 * onClick ignores everything except the exit and open-lock buttons.
	 */
	private boolean mediaReady = false;
	private int tickCounter = 0;

	/**
	 * Main-thread dispatcher for every MSG_ code. The no-argument Handler binds to the looper of
	 * the thread that builds the activity, which is the main thread, so each case may touch views
	 * directly.
	 */
	protected Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Keeps a one-second redraw tick going. It drops any queued duplicate first, so
				// only one tick is pending at a time.
				case MSG_DO_REDRAW:
					removeMessages(MSG_DO_REDRAW);
					sendEmptyMessageDelayed(MSG_DO_REDRAW, 1000);
					break;
				// Fires 30 seconds after startLiving unless a start, buffering, stop or
				// socket-error message removed it first. It shares errorDialog with the occupied
				// cases and leaves an already showing dialog alone.
				case MSG_LIVE_TIMEOUT:
					PreviewActivity.this.uiHandler.removeMessages(MSG_WSSOCKET_ERROR);
					if (PreviewActivity.this.errorDialog != null && PreviewActivity.this.errorDialog.isShowing()) {
						break;
					}

					PreviewActivity.this.loadingIcon.setVisibility(View.INVISIBLE);
					PreviewActivity.this.statusLabel.setVisibility(View.GONE);
					PreviewActivity.this.loadingView.setVisibility(View.GONE);

					// Not cancelable, so OK is the only way out, and OK finishes the activity.
					PreviewActivity.this.errorDialog = new AlertDialog.Builder(PreviewActivity.this, AlertDialog.THEME_HOLO_DARK)
							.setTitle(PreviewActivity.this.getString(R.string.app_name))
							.setMessage(PreviewActivity.this.getString(R.string.request_live_timeout))
							.setIcon(R.drawable.ic_launcher)
							.setCancelable(false)
							.setPositiveButton(PreviewActivity.this.getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											PreviewActivity.this.finish();
										}
									}).create();
					// The show is skipped while the activity is finishing, because its window may
					// already be going away.
					if (!PreviewActivity.this.isFinishing()) {
						PreviewActivity.this.errorDialog.show();
					}
					break;
				// Only updates the wait text while the loading spinner is still visible, so a late
				// message cannot bring the overlay back after video has started.
				case MSG_WAITING_DEVICE:
					if (PreviewActivity.this.loadingIcon.getVisibility() == View.VISIBLE) {
						PreviewActivity.this.statusLabel.setText(R.string.request_live_command);
						PreviewActivity.this.statusLabel.setVisibility(View.VISIBLE);
						PreviewActivity.this.loadingView.setVisibility(View.VISIBLE);
					}
					break;
				// MSG_WSSOCKET_ERROR_START comes from event type 102 with a nonzero extra.
				// MSG_NO_PERMISSION comes from an rtp2p message with msgid 100, and its dialog
				// names the friend from peerFriendInfo when that is known.
				case MSG_WSSOCKET_ERROR_START:
				case MSG_NO_PERMISSION: {
					PreviewActivity.this.uiHandler.removeMessages(MSG_WSSOCKET_ERROR);
					if (PreviewActivity.this.errorDialog != null && PreviewActivity.this.errorDialog.isShowing()) {
						break;
					}

					String errorMessage;
					if (msg.what == MSG_WSSOCKET_ERROR_START) {
						errorMessage = PreviewActivity.this.getString(R.string.request_live_exit_old);
					} else if (PreviewActivity.this.peerFriendInfo != null) {
						errorMessage = PreviewActivity.this.getString(R.string.live_user_occupy, PreviewActivity.this.peerFriendInfo.nickname);
					} else {
						errorMessage = PreviewActivity.this.getString(R.string.live_occupy);
					}

					PreviewActivity.this.loadingIcon.setVisibility(View.INVISIBLE);
					PreviewActivity.this.statusLabel.setVisibility(View.GONE);
					PreviewActivity.this.loadingView.setVisibility(View.GONE);
					PreviewActivity.this.errorDialog = new AlertDialog.Builder(PreviewActivity.this, AlertDialog.THEME_HOLO_DARK)
							.setTitle(PreviewActivity.this.getString(R.string.app_name))
							.setMessage(errorMessage)
							.setIcon(R.drawable.ic_launcher)
							.setCancelable(false)
							.setPositiveButton(PreviewActivity.this.getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											PreviewActivity.this.finish();
										}
									}).create();
					if (!PreviewActivity.this.isFinishing()) {
						PreviewActivity.this.errorDialog.show();
					}
					break;
				}
				// Fades the overlay out and collapses the mode switcher only if the overlay is
				// currently visible.
				case MSG_HIDE_OVERLAY:
					if (PreviewActivity.this.overlayView != null && PreviewActivity.this.overlayView.getVisibility() == View.VISIBLE) {
						PreviewActivity.this.fadeOutAnimation.fadeView(PreviewActivity.this.overlayView);
						PreviewActivity.this.displayModeSwitcher.collapse();
					}
					PreviewActivity.this.uiHandler.removeMessages(MSG_HIDE_OVERLAY);
					break;
				// Posted as soon as startStream opens a stream, and 2 seconds after
				// onBuffering(true). It cancels the 30-second live timeout, so once a stream is
				// opened that timeout no longer applies.
				case MSG_BUFFERING:
					PreviewActivity.this.uiHandler.removeMessages(MSG_LIVE_TIMEOUT);
					PreviewActivity.this.loadingIcon.setVisibility(View.VISIBLE);
					PreviewActivity.this.statusLabel.setText(PreviewActivity.this.getString(R.string.live_stream_buffering));
					PreviewActivity.this.statusLabel.setVisibility(View.VISIBLE);
					break;
				// The inner block enables capture buttons and the IR button. The lines after it
				// hide the loading views on every call.
				case MSG_LIVE_START:
					if (!PreviewActivity.this.liveReady) {
						// Debug timing from the launch intent's trigger time. For example, a
						// trigger 1234 ms ago prints 1.234s.
						if (DebugConfig.debugEnabled && PreviewActivity.this.liveTriggerTime != 0L) {
							DecimalFormat df = new DecimalFormat("0.000");
							VLockApplication.toast.showMessage(df.format((System.currentTimeMillis() - PreviewActivity.this.liveTriggerTime) / 1000f) + "s");
						}

						// tips mobile network info
						if (PreferenceManager.getDefaultSharedPreferences(PreviewActivity.this.appContext)
								.getBoolean("enable_mobile_tip", true) && PasswordUtils.getNetworkType(PreviewActivity.this.appContext) == 2) {
							VLockApplication.showToast(R.string.tip_mobile_flow);
						}

						PreviewActivity.this.updateMuteIcons();
						PreviewActivity.this.mediaReady = true;
						PreviewActivity.this.snapshotButton.setClickable(true);
						PreviewActivity.this.snapshotButtonLandscape.setClickable(true);
						PreviewActivity.this.recordButton.setClickable(true);
						PreviewActivity.this.recordButtonLandscape.setClickable(true);
						PreviewActivity.this.irButton.setVisibility(View.VISIBLE);

						// Devices flagged FEATURE_NO_IR_THRESHOLD keep the IR button hidden.
						if (PreviewActivity.this.deviceInfo.isFeatureSupport(CloudDeviceInfo.FEATURE_NO_IR_THRESHOLD)) {
							PreviewActivity.this.irButton.setVisibility(View.GONE);
						}
					}

					PreviewActivity.this.liveReady = true;
					PreviewActivity.this.loadingIcon.setVisibility(View.INVISIBLE);
					PreviewActivity.this.statusLabel.setVisibility(View.INVISIBLE);
					PreviewActivity.this.loadingView.setVisibility(View.INVISIBLE);
					PreviewActivity.this.uiHandler.removeMessages(MSG_LIVE_TIMEOUT);
					// Removing MSG_BUFFERING here means a buffering pause shorter than its
					// 2-second delay never shows the buffering text.
					PreviewActivity.this.uiHandler.removeMessages(MSG_BUFFERING);
					break;
				case MSG_SHOW_KEYBOARD: {
					InputMethodManager imm = (InputMethodManager) PreviewActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
					break;
				}
				case MSG_HIDE_KEYBOARD: {
					InputMethodManager imm = (InputMethodManager) PreviewActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(PreviewActivity.this.inputAnchorText.getWindowToken(), 0);
					}
					break;
				}
				// Reposts itself every 3 seconds. The shown value is the byte delta divided by
				// 3000; for example, 600000 new bytes shows 200 followed by KB/s.
				case MSG_UPDATE_SPEED:
					PreviewActivity.this.tickCounter += 3;
					sendEmptyMessageDelayed(MSG_UPDATE_SPEED, 3000);
					PreviewActivity.this.speedText.setText((PreviewActivity.this.bytesDownloaded
							- PreviewActivity.this.bytesAtLastTick) / 3000L + "KB/s");
					PreviewActivity.this.bytesAtLastTick = PreviewActivity.this.bytesDownloaded;
					break;
				case MSG_RECORD_DONE:
					// a pano recording shorter than a second is discarded
					if (PreviewActivity.this.deviceInfo.isPano()
							&& PreviewActivity.this.recordStopTime - PreviewActivity.this.recordStartTime <= 1000L) {
						VLockApplication.showToast(R.string.msg_live_too_short);
						// Deletes only the file at this exact name, which is built from
						// recordStartTime the way startRecording names an unrotated panocam clip.
						File file = new File(AppSettings.cameraDir + "/Panolivestream-"
								+ PreviewActivity.this.formatTimestamp(PreviewActivity.this.recordStartTime) + ".mp4");
						if (file.exists()) {
							file.delete();
						}
						break;
					}
					VLockApplication.showToast(R.string.msg_live_storaged);
					break;
				// Posted 1 second after a socket-error event (type 5). It has its own dialog
				// field, so it can appear even when errorDialog is up. Devices with
				// FEATURE_PREFIX_FLAG get no dialog.
				case MSG_WSSOCKET_ERROR: {
					PreviewActivity.this.uiHandler.removeMessages(MSG_LIVE_TIMEOUT);
					Log.d(TAG, "## recv MSG_WSSOCKET_ERROR");

					// show dialog just once
					if (PreviewActivity.this.socketErrorDialog != null && PreviewActivity.this.socketErrorDialog.isShowing()) {
						break;
					}

					if (PreviewActivity.this.deviceInfo.isFeatureSupport(CloudDeviceInfo.FEATURE_PREFIX_FLAG)) {
						break;
					}

					// stop live loading
					PreviewActivity.this.loadingIcon.setVisibility(View.INVISIBLE);
					PreviewActivity.this.statusLabel.setVisibility(View.GONE);
					PreviewActivity.this.loadingView.setVisibility(View.GONE);

					PreviewActivity.this.socketErrorDialog = new AlertDialog.Builder(PreviewActivity.this, AlertDialog.THEME_HOLO_DARK)
							.setTitle(PreviewActivity.this.getString(R.string.app_name))
							.setMessage(PreviewActivity.this.getString(R.string.error_network_not_available))
							.setIcon(R.drawable.ic_launcher)
							.setCancelable(false)
							.setPositiveButton(PreviewActivity.this.getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											PreviewActivity.this.finish();
										}
									}).create();
					if (!PreviewActivity.this.isFinishing()) {
						Log.d(TAG, "## show mAlertDialogSocketErr");
						PreviewActivity.this.socketErrorDialog.show();
					}
					break;
				}
				// Runs 1 second after takePhoto asks the player for a snapshot; msg.obj is the
				// file path. When a decode returns null, that step is skipped without a message.
				case MSG_SNAPSHOT_DONE:
					if (PreviewActivity.this.deviceInfo.isPano()) {
						String path = (String) msg.obj;
						Bitmap bitmap = BitmapFactory.decodeFile(path);
						JpegInsertTag tag = new JpegInsertTag();
						if (bitmap != null) {
							// Pano photos get a panorama tag written into the JPEG, using the
							// decoded pixel size.
							tag.addPanoTag(path, bitmap.getWidth(), bitmap.getHeight());
							bitmap.recycle();
						}
					}
					// On rotated devices the saved image is rotated by rotateDegree and rewritten
					// in place at quality 100.
					if (PreviewActivity.this.isRotated) {
						String path = (String) msg.obj;
						Bitmap bitmap = BitmapFactory.decodeFile(path);
						if (bitmap != null) {
							Bitmap rotated = BitmapUtils.rotate(bitmap, PreviewActivity.this.rotateDegree);
							try {
								BitmapUtils.compressToFile(rotated, path, 100);
							} catch (IOException e) {
								e.printStackTrace();
							}
							bitmap.recycle();
						}
					}
					VLockApplication.showToast(R.string.msg_snap_storaged);
					break;
				case MSG_FINISH:
					PreviewActivity.this.finish();
					break;
				// Same visibility guard as MSG_WAITING_DEVICE, with the suspend wording.
				case MSG_DEVICE_SUSPEND:
					if (PreviewActivity.this.loadingIcon.getVisibility() == View.VISIBLE) {
						PreviewActivity.this.statusLabel.setText(R.string.request_live_from_suspend);
						PreviewActivity.this.statusLabel.setVisibility(View.VISIBLE);
						PreviewActivity.this.loadingView.setVisibility(View.VISIBLE);
					}
					break;
				// arg1 indexes a six-entry label table, so valid modes are 0 to 5. Real-time P2P
				// devices leave statusText to the debug polling thread instead.
				case MSG_STREAM_MODE: {
					int mode = msg.arg1;
					String[] strs = new String[]{"N", "R", "P", "P2", "A", "I"};
					if (!PreviewActivity.this.deviceInfo.isFeatureSupport(CloudDeviceInfo.FEATURE_SUPPORT_REALTIME_P2P)) {
						PreviewActivity.this.statusText.setText(strs[mode]);
					}
					break;
				}
				case MSG_VIDEO_ERROR:
					// Only code 403 reaches the user as a toast; every other code goes to the log.
					if (!PreviewActivity.this.errorReported) {
						PreviewActivity.this.errorReported = true;
						int errCode = msg.arg1;
						if (errCode == 403) {
							VLockApplication.showToast(": (  ERR CODE: " + errCode);
						} else {
							Log.d(TAG, "Media Err code:" + errCode);
						}
					}
					break;
				// Posted once from initView, 1 second after start, and not reposted here. It sets
				// the ruler label to the current time, and sets todayStartTimeSec and
				// todayEndTimeSec to local midnight and 24 hours later.
				case MSG_REFRESH_TIME: {
					int hour = DateUtils.getHour(new Date());
					int min = DateUtils.getMinute(new Date());
					PreviewActivity.this.currentHour = hour;
					PreviewActivity.this.currentMinute = min;
					PreviewActivity.this.ruler.setTimeText(String.format("%02d:%02d", hour, min));

					PreviewActivity.this.todayStartTimeSec = PreviewActivity.this.todayStartUnix();
					PreviewActivity.this.todayEndTimeSec = PreviewActivity.this.todayStartTimeSec + 86400L;

					// The ruler is hidden for lock devices and for doorbells on the module matched
					// by isVH820Module.
					if ((PreviewActivity.this.deviceInfo.isDoorBell() && PreviewActivity.this.isVH820Module())
							|| PreviewActivity.this.deviceInfo.isLock()) {
						PreviewActivity.this.ruler.setVisibility(View.INVISIBLE);
					} else {
						PreviewActivity.this.ruler.setVisibility(View.VISIBLE);
					}
					break;
				}
				case MSG_PLAYBACK_FAILED:
					PreviewActivity.this.loadingIcon.setVisibility(View.INVISIBLE);
					PreviewActivity.this.statusLabel.setVisibility(View.GONE);
					PreviewActivity.this.loadingView.setVisibility(View.GONE);
					VLockApplication.toast.showResource(R.string.could_not_create_playback);
					break;
				// Battery poll loop. Online devices are queried now and again in 2 minutes.
				// Offline ones are retried every second while liveFlag is 0, with arg1 counting
				// attempts only for the log. Any other case ends the loop.
				case MSG_GET_BATTERY:
					PreviewActivity.this.uiHandler.removeMessages(MSG_GET_BATTERY);

					if (!PreviewActivity.this.deviceInfo.hasBattery()) {
						Log.d(TAG, "## MSG_GET_BATTERY, break as no battery");
						break;
					}

					if (PreviewActivity.this.isDestroyed()) {
						Log.d(TAG, "## MSG_GET_BATTERY, break as activity destroyed");
						break;
					}

					if (PreviewActivity.this.deviceInfo.getStatus() == CloudDeviceInfo.DEVICE_STATUS_ONLINE) {
						CloudUtil.getInstance().getBattery(PreviewActivity.this.deviceId, PreviewActivity.this.batteryPercent, true);
						Log.d(TAG, "## MSG_GET_BATTERY, online, percent: " + PreviewActivity.this.batteryPercent);
						sendEmptyMessageDelayed(MSG_GET_BATTERY, 2 * 60 * 1000);
					} else if (PreviewActivity.this.liveFlag == 0) {
						Log.d(TAG, "## MSG_GET_BATTERY, offline: " + msg.arg1);
						sendMessageDelayed(obtainMessage(MSG_GET_BATTERY, msg.arg1 + 1, 0), 1000);
					}
					break;
				// Posted 2 seconds after a playback reaches its end. It stops a running recording
				// before asking for live again.
				case MSG_RESTART_LIVE:
					VLockApplication.showToast(R.string.return_to_live);
					if (PreviewActivity.this.recordState == RECORD_TYPE_MIC) {
						PreviewActivity.this.stopRecording();
					}
					PreviewActivity.this.startLiving();
					break;
				// Posted 500 ms after onPause and removed by onResume, so a pause that ends
				// quickly keeps the stream. Otherwise it force-stops the stream, clears liveFlag,
				// and stops the timers and any recording.
				case MSG_USER_EXITING:
					PreviewActivity.this.uiHandler.removeMessages(MSG_USER_EXITING);
					PreviewActivity.this.uiHandler.removeMessages(MSG_GET_BATTERY);
					PreviewActivity.this.uiHandler.removeMessages(MSG_LOW_BATTERY);
					// Clearing this lets the type-20 device-list handler close the activity for an
					// offline device while it is in the background.
					VLockApplication.deviceInfo = null;
					PreviewActivity.this.stopLiving(PreviewActivity.this.playbackMode, "onPause", true);
					PreviewActivity.this.setLiveFlag(0);
					if (PreviewActivity.this.mediaReady) {
						if (PreviewActivity.this.isDoorbell) {
							PreviewActivity.this.recordTimer.stop();
						} else {
							PreviewActivity.this.liveTimer.stop();
						}
						if (PreviewActivity.this.recordState == RECORD_TYPE_MIC) {
							PreviewActivity.this.stopRecording();
						}
					}
					break;
				// Posted by seekPlayback with a 2-second delay, carrying the target unix second as
				// a Long. The ruler's touch-down removes it, so only the last drag position is
				// requested.
				case MSG_START_PLAYBACK_AT: {
					long unixTimestamp = (Long) msg.obj;
					PreviewActivity.this.startPlaybackAt(unixTimestamp);
					break;
				}
				case MSG_KEEP_LIVE:
					VLockApplication.toast.showResource(R.string.could_not_switch_playback);
					break;
				case MSG_SERVICE_BUSY:
					PreviewActivity.this.loadingIcon.setVisibility(View.INVISIBLE);
					PreviewActivity.this.statusLabel.setVisibility(View.GONE);
					PreviewActivity.this.loadingView.setVisibility(View.GONE);
					VLockApplication.toast.showResource(R.string.too_busy_create_playback);
					PreviewActivity.this.finish();
					break;
				case MSG_UPDATE_VOLUME: {
					// arg1 is a level. Only values strictly between 0 and 100 move both bars;
					// anything else sets them to 0.
					int dB = msg.arg1;
					if (dB > 0 && dB < 100) {
						PreviewActivity.this.leftVolumeBar.setProgress(msg.arg1);
						PreviewActivity.this.rightVolumeBar.setProgress(msg.arg1);
					} else {
						PreviewActivity.this.leftVolumeBar.setProgress(0);
						PreviewActivity.this.rightVolumeBar.setProgress(0);
					}
					break;
				}
				case MSG_TOGGLE_PANELS:
					// The top panel always toggles. The side tips toggle too, except on the lock
					// and matched-module doorbell layouts that keep them hidden.
					PreviewActivity.this.bottomPanelAnimator.toggle();
					if ((PreviewActivity.this.deviceInfo.isDoorBell() && PreviewActivity.this.isVH820Module())
							|| PreviewActivity.this.deviceInfo.isLock()) {
						break;
					}
					PreviewActivity.this.sideTipAnimator.toggle();
					break;
				case MSG_SWITCH_ROTATE_ORIENTATION:
					PreviewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					break;
				case MSG_LOW_BATTERY:
					// Repeats every minute while the battery icon is blinking. handleBatteryInfo
					// clears the animation and removes this message when the level recovers, which
					// ends the loop.
					if (PreviewActivity.this.batteryIcon.getAnimation() != null) {
						VLockApplication.showActivityToast(R.string.msg_low_battery, PreviewActivity.class.getName(), 1);
						PreviewActivity.this.uiHandler.sendEmptyMessageDelayed(MSG_LOW_BATTERY, 60 * 1000);
					}
					break;
				case MSG_NO_PLAYBACK_PERMISSION:
					VLockApplication.toast.showMessage("Tips: you have no permission to preview record.");
					break;
				default:
					break;
			}
		}
	};

	/**
	 * The ruler reports an hour, a six-minute unit and a fraction within that unit. For example,
	 * unit 7 with fraction 0.5 gives minute 42 + 3 = 45, and seekPlayback is then called for that
	 * time.
	 */
	private RulerHandler rulerListener = new RulerHandler() {
		@Override
		public void onTimeChanged(int hour, int unit, float fraction) {
			PreviewActivity.this.currentHour = hour;
			PreviewActivity.this.currentMinute = unit * 6 + (int) (fraction * 6.0F);
			PreviewActivity.this.seekPlayback(PreviewActivity.this.currentHour, PreviewActivity.this.currentMinute, 0);
		}

		@Override
		public void onTouchDown() {
			// Cancels a pending playback request while the user is still dragging the ruler.
			PreviewActivity.this.uiHandler.removeMessages(MSG_START_PLAYBACK_AT);
		}
	};

	/**
	 * Recorded intervals from the most recent history list, in unix seconds, kept in list order.
	 */
	private ArrayList<TimeRange> timeRanges = new ArrayList<>();

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	/**
	 * Order matters here. prefs must exist before readIntentExtras reads the saved rotation, and
	 * initPlayer sets isRotated before initView sizes the snapshot. startLiving inside initPlayer
	 * only posts messages, which run after onCreate has bound the views.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		this.appContext = this;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);

		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
						WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
						WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		this.setContentView(R.layout.activity_preview);
		EventBus.getDefault().register(this);
		this.readIntentExtras(this.getIntent());
		this.initPlayer();
		this.initView();

		// Photos and recordings are written under cameraDir, so the directory is created up front.
		File cameraFile = new File(AppSettings.cameraDir);
		if (!cameraFile.exists()) {
			cameraFile.mkdirs();
		}
		// Returns early if the player view is not visible, which skips the rest of the setup,
		// including receiver registration.
		if (!this.isPlayerReady()) {
			return;
		}
		this.topLayout.setVisibility(View.VISIBLE);
		this.loadingIcon.setVisibility(View.VISIBLE);
		this.statusLabel.setVisibility(View.VISIBLE);
		this.loadingView.setVisibility(View.VISIBLE);
		this.mediaPlayer.setVisibility(View.VISIBLE);
		// Matched-module doorbells drop the date bar and lock controls. Every device starts with
		// the ruler invisible until MSG_REFRESH_TIME decides.
		if (deviceInfo.isDoorBell() && isVH820Module()) {
			this.dateBar.setVisibility(View.GONE);
			this.ruler.setVisibility(View.INVISIBLE);
			this.lockDoorLayout.setVisibility(View.GONE);
		} else {
			this.dateBar.setVisibility(View.VISIBLE);
			this.ruler.setVisibility(View.INVISIBLE);
		}
		this.bottomLayout.setVisibility(View.GONE);
		this.recordTimer.setVisibility(View.GONE);
		this.screenOnOffRegister();
		this.previewIntentReceiver();
	}

	/**
	 * On API 30 and above, asks the user for the all-files access permission.
	 */
	private void requestAllFilesAccess() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
			// Opens the system settings page for this package; the result is not tracked.
			intent.setData(Uri.parse("package:" + getPackageName()));
			startActivity(intent);
		}
	}

	/**
	 * Undoes what onCreate set up: message loops, receivers and the EventBus subscription.
	 * Doorbells also send an answer with code 2 for the user id stored in prefs, and an active
	 * voice session is stopped.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "## onDestroy");
		this.uiHandler.removeMessages(MSG_DO_REDRAW);
		this.uiHandler.removeMessages(MSG_UPDATE_SPEED);
		VLockApplication.deviceInfo = null;
		if (this.deviceInfo.isDoorBell()) {
			String userID = PreferenceManager.getDefaultSharedPreferences(this).getString("userid", "");
			CloudUtil.getInstance().answer(this.deviceInfo.deviceid, userID, 2);
		}

		if (this.screenOffReceiver != null) {
			unregisterReceiver(this.screenOffReceiver);
		}

		if (this.previewReceiver != null) {
			unregisterReceiver(this.previewReceiver);
		}

		EventBus.getDefault().unregister(this);
		if (this.voiceActive) {
			this.leftVolumeBtn.setImageResource(R.drawable.preview_0272);
			this.rightVolumeBtn.setImageResource(R.drawable.preview_0272);
			this.voiceActive = false;
			this.voiceSession.stop();
		}
	}

	/**
	 * Binds every view and listener. It reads deviceInfo, isRotated and rotateDegree, so it must
	 * run after readIntentExtras and initPlayer.
	 */
	private void initView() {
		this.recordTimer = (Chronometer) this.findViewById(R.id.door_bell_time);
		this.snapshotView = (ImageView) this.findViewById(R.id.last_snap_img);

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// On rotated devices the last-frame image fills the height. Both sizes are capped at the
		// screen width.
		ViewGroup.LayoutParams snapshotLayoutParams = this.snapshotView.getLayoutParams();
		snapshotLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		if (this.isRotated) {
			snapshotLayoutParams.height = ViewGroup.LayoutParams.FILL_PARENT;
		} else {
			snapshotLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		this.snapshotView.setLayoutParams(snapshotLayoutParams);
		this.snapshotView.setMaxWidth(dm.widthPixels);
		this.snapshotView.setMaxHeight(dm.widthPixels);
		// Shows the thumbnail saved by saveSnapshot in the previous session, keyed by serial
		// number, until onFirstFrame fades it out.
		File snapshotFile = new File(AppSettings.thumbnailDir, this.deviceInfo.getSerialnum() + ".jpg");
		if (snapshotFile.exists()) {
			// A saved rotation is loaded through ImageLoader with NO_STORE, so the result is not
			// kept in the memory cache, and it is rotated by rotateDegree.
			if (this.rotateDegree != 0) {
				Log.d(TAG, "mRotateDegree != 0");
				ImageLoader.with(this).load(snapshotFile).memoryPolicy(MemoryPolicy.NO_STORE).rotate(this.rotateDegree).placeholder(R.drawable.preview_0124).into(this.snapshotView);
			} else {
				Log.d(TAG, "mRotateDegree == 0");
				// Without a saved rotation the file is decoded directly, and it is rotated by -90
				// only when isRotated is set.
				int degree = -90;
				if (!this.isRotated) {
					degree = 0;
				}
				Bitmap bitmap = BitmapFactory.decodeFile(snapshotFile.getAbsolutePath());
				this.snapshotView.setImageBitmap(BitmapUtils.rotate(bitmap, degree));
			}
		} else {
			this.snapshotView.setImageResource(R.drawable.preview_0124);
		}

		this.topBackButton = (ImageView) this.findViewById(R.id.hang_up);
		this.topBackButton.setOnClickListener(this);

		this.liveLayout = (RelativeLayout) this.findViewById(R.id.record_view);
		this.bottomLayout = (RelativeLayout) this.findViewById(R.id.hang_up_view);

		this.deviceNameText = (TextView) this.findViewById(R.id.title_preview_veyes_nick);
		// An empty device name falls back to the serial number.
		if (deviceName.length() == 0) {
			this.deviceNameText.setText(serialNum);
		} else {
			this.deviceNameText.setText(deviceName);
		}

		findViewById(R.id.back_image_preview).setOnClickListener(this);

		settingsButton = (ImageView) findViewById(R.id.preview_setting_cur_camera);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends a 30-second wakeup before opening settings, and passes the device and the
				// user id along.
				String userid = PreferenceManager.getDefaultSharedPreferences(PreviewActivity.this)
						.getString("userid", "");
				CloudUtil.getInstance().wakeup(deviceId, userid, 30, deviceInfo.getPlatFeature());
				Intent intent = new Intent(PreviewActivity.this, SettingActivity.class);
				intent.putExtra("FromCaller", "IntefacePreview");
				intent.putExtra("CloudDeviceInfo", deviceInfo);
				intent.putExtra("userid", userid);
				startActivity(intent);
			}
		});

		// Settings stay hidden while the keyguard restricts input, so they cannot be reached over
		// the lock screen.
		if (((KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) {
			settingsButton.setVisibility(View.INVISIBLE);
		}

		sensorButton = (ImageView) findViewById(R.id.preview_pano_land_gyroscope);
		sensorButton.setOnClickListener(this);

		linkageButton = (ImageView) findViewById(R.id.preview_pano_land_linkage);
		linkageButton.setOnClickListener(this);

		vrButton = (ImageView) findViewById(R.id.preview_pano_land_vr);
		vrButton.setOnClickListener(this);

		this.portraitControls = (LinearLayout) this.findViewById(R.id.preview_control_view_pano);
		this.landscapeControls = (LinearLayout) this.findViewById(R.id.preview_control_view_pano_land);
		this.panoControls = (LinearLayout) this.findViewById(R.id.preview_control_view_pano_land_rightbar);
		this.lockControls = (LinearLayout) this.findViewById(R.id.preview_control_view_lock_land_rightbar);

		this.unlockButton = (ImageView) this.findViewById(R.id.preview_lock_land_open_gate);

		this.lockDoorLayout = (LinearLayout) this.findViewById(R.id.preview_control_view);
		// The side-tip animator drives lockDoorLayout and the bottom-panel animator drives
		// topLayout. Both toggle from player taps and from MSG_TOGGLE_PANELS.
		this.sideTipAnimator = new ViewVisibilityAnimator(this.lockDoorLayout, R.anim.photo_000c, R.anim.photo_000d);

		this.bottomControls = (LinearLayout) this.findViewById(R.id.preview_bar_voice_or_live);
		// These two buttons are shown only in playback mode, and onClick treats either one as a
		// return to live.
		this.playbackPrevButton = (ImageButton) this.findViewById(R.id.preview_bar_live);
		this.playbackPrevButton.setOnClickListener(this);
		this.playbackPrevButton.setVisibility(View.GONE);
		this.playbackNextButton = (ImageButton) this.findViewById(R.id.preview_bar_live_land);
		this.playbackNextButton.setOnClickListener(this);
		this.playbackNextButton.setVisibility(View.GONE);
		this.toolbarLayout = (RelativeLayout) this.findViewById(R.id.title_layout_preview);

		this.topLayout = (RelativeLayout) this.findViewById(R.id.preview_top_bar);
		this.bottomPanelAnimator = new ViewVisibilityAnimator(this.topLayout, R.anim.photo_000e, R.anim.photo_000f);

		this.overlayView = this.findViewById(R.id.player_mode_view);

		this.loadingIcon = (ImageView) this.findViewById(R.id.preview_progressbar);
		this.statusLabel = (TextView) this.findViewById(R.id.tip_prompt);
		this.loadingView = this.findViewById(R.id.view_video_view_load_back);
		this.modeText = (TextView) this.findViewById(R.id.text_live_or_playback);
		this.speedText = (TextView) this.findViewById(R.id.text_oss_rate);
		this.statusText = (TextView) this.findViewById(R.id.text_stream_type);
		this.batteryIcon = (ImageView) this.findViewById(R.id.battery_icon);
		this.irButton = (ImageView) this.findViewById(R.id.infrared_icon);
		this.irButton.setOnClickListener(this);

		// Low-battery blink: alpha goes from 1 to 0 over 750 ms and reverses forever, until
		// handleBatteryInfo clears it.
		this.blinkAnimation = new AlphaAnimation(1f, 0f);
		this.blinkAnimation.setDuration(750);
		this.blinkAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		this.blinkAnimation.setRepeatCount(Animation.INFINITE);
		this.blinkAnimation.setRepeatMode(Animation.REVERSE);

		if (this.deviceInfo.isPano()) {
			this.batteryIcon.setVisibility(View.GONE);
		}

		this.cameraNameText = (TextView) this.findViewById(R.id.preview_debug);
		if (DebugConfig.debugEnabled) {
			this.cameraNameText.setVisibility(View.VISIBLE);
		}

		this.modeButtons[0] = (HorizontalImageText) this.findViewById(R.id.displaymode_panorama);
		this.modeButtons[0].setOnClickListener(this);
		this.modeButtons[1] = (HorizontalImageText) this.findViewById(R.id.displaymode_vr);
		this.modeButtons[1].setOnClickListener(this);
		this.modeButtons[0].setSelect(true);

		this.rightModeButton = (HorizontalImageText) this.findViewById(R.id.interactivemode_touch);
		this.rightModeButton.setOnClickListener(this);
		this.leftModeButton = (HorizontalImageText) this.findViewById(R.id.interactivemode_motion);
		this.leftModeButton.setOnClickListener(this);

		// A saved mode of 1 selects only the left (motion) button, 2 selects only the right
		// (touch) button, and any other value selects both. applyInteractiveMode then writes the
		// combination back as 1, 2 or 3.
		int interactiveMode = AppSettings.getInstance().getLockMode();
		boolean selectRight;
		if (interactiveMode == 2 || interactiveMode != 1) {
			selectRight = true;
		} else {
			selectRight = false;
		}
		this.rightModeButton.setSelect(selectRight);
		this.leftModeButton.setSelect(interactiveMode != 2);
		this.applyInteractiveMode(selectRight, interactiveMode != 2);

		this.displayModeSwitcher = (DisplayModeSwitcher) this.findViewById(R.id.preview_displsy_mode_switcher);
		this.displayModeSwitcher.setOnDisplayModeSwitchListener(new DisplayModeSwitcher.OnDisplayModeSwitchListener() {
			@Override
			public void onModeSelected(int mode) {
				if (mode == 1) {
					setDisplayMode(0);
				} else if (mode == 2) {
					setDisplayMode(2);
				} else if (mode == 3) {
					setDisplayMode(1);
				}
			}
		});
		this.displayModeSwitcher.setOtherParentView(this.modeButtons[0]);
		// Restores the display mode stored as the AppSettings counter.
		setDisplayMode(AppSettings.getInstance().getCounter());

		this.exitButton = (ImageView) this.findViewById(R.id.preview_lock_hangup);
		this.lockDoorButton = (ImageView) this.findViewById(R.id.preview_lock_door);
		this.openLockButton = (ImageView) this.findViewById(R.id.preview_lock_open);
		this.openLockIcon = (ImageView) this.findViewById(R.id.preview_lock_open_back);
		this.inputAnchorText = (TextView) this.findViewById(R.id.preview_lock_open_txt);

		this.exitButton.setOnClickListener(this);
		this.openLockButton.setOnClickListener(this);
		this.lockDoorButton.setOnClickListener(this);
		this.unlockButton.setOnClickListener(this);
		this.openLockIcon.setOnClickListener(this);
		this.openLockIcon.setEnabled(true);
		// applyGrayscaleFilter reads isFromLock and the prefs list, so it runs after
		// readIntentExtras. setupCameraSwitch needs modeText, which is bound above.
		this.applyGrayscaleFilter();
		this.setupCameraSwitch();

		this.muteButton = (ImageView) this.findViewById(R.id.preview_mute);
		this.muteButton.setOnClickListener(this);

		this.snapshotButton = (ImageView) this.findViewById(R.id.preview_take_photo);
		this.snapshotButton.setOnClickListener(this);
		// The capture buttons stay unclickable until MSG_LIVE_START or onBuffering(false) enables
		// them.
		this.snapshotButton.setClickable(false);

		this.recordButton = (ImageView) this.findViewById(R.id.preview_start_stop_record);
		this.recordButton.setClickable(false);
		this.recordButton.setOnClickListener(this);

		this.fullscreenButton = (ImageView) this.findViewById(R.id.preview_fullscreen);
		this.fullscreenButton.setOnClickListener(this);

		this.muteButtonLandscape = (ImageView) this.findViewById(R.id.preview_mute_land);
		this.muteButtonLandscape.setOnClickListener(this);

		this.snapshotButtonLandscape = (ImageView) this.findViewById(R.id.preview_take_photo_land);
		this.snapshotButtonLandscape.setOnClickListener(this);
		this.snapshotButtonLandscape.setClickable(false);

		this.recordButtonLandscape = (ImageView) this.findViewById(R.id.preview_start_stop_record_land);
		this.recordButtonLandscape.setClickable(false);
		this.recordButtonLandscape.setOnClickListener(this);

		this.fullscreenButtonLandscape = (ImageView) this.findViewById(R.id.preview_fullscreen_land);
		this.fullscreenButtonLandscape.setOnClickListener(this);

		this.fadeInAnimation = new FadeAnimation(0f, 1f);
		this.fadeInAnimation.setDuration(300);

		this.fadeOutAnimation = new FadeAnimation(1f, 0f);
		this.fadeOutAnimation.setDuration(300);

		this.voiceLayout = (LinearLayout) this.findViewById(R.id.db_upgrade_bar_wrap);
		this.leftVolumeBar = (ProgressBar) this.findViewById(R.id.db_upgrade_bar_left);
		this.rightVolumeBar = (ProgressBar) this.findViewById(R.id.db_upgrade_bar_right);
		this.rulerLayout = (LinearLayout) this.findViewById(R.id.ruler_preview_wrapper);

		this.ruler = (Ruler) this.findViewById(R.id.ruler_preview);
		this.ruler.setRulerHandler(this.rulerListener);
		// MSG_REFRESH_TIME is skipped for matched-module doorbells, which keep the ruler hidden.
		if (!deviceInfo.isDoorBell() || !this.isVH820Module()) {
			this.uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_TIME, 1000);
		}

		this.dateText = (TextView) this.findViewById(R.id.dateCenter_preview);
		this.prevDayButton = (ImageButton) this.findViewById(R.id.dateLeft_preview);
		this.nextDayButton = (ImageButton) this.findViewById(R.id.dateRight_preview);
		this.dateBar = (RelativeLayout) this.findViewById(R.id.layout_calendar_navigation_preview);
		this.prevDayButton.setOnClickListener(this);
		this.nextDayButton.setOnClickListener(this);
		// Day navigation stays disabled until startLiveFromJson enables it, and onPause disables
		// it again.
		this.prevDayButton.setEnabled(false);
		this.nextDayButton.setEnabled(false);
		this.dateText.setText(this.todayDateText());

		this.recordingIndicator = (RelativeLayout) this.findViewById(R.id.preview_recording_wrapper);

		this.loadingAnimIcon = (ImageView) this.findViewById(R.id.preview_img_recording);
		AnimationDrawable animationDrawable = (AnimationDrawable) this.loadingAnimIcon.getDrawable();
		animationDrawable.start();

		this.volumeSpinner = (NiceSpinner) findViewById(R.id.preview_decibel_nice_spinner);
		// Five fixed entries that map one to one onto volumeLevel 0 to 4.
		List<String> dataset = new LinkedList<>(Arrays.asList(" 最大音 ", " 较大音 ", " 中等音 ", " 较小音 ", " 最小音 "));
		this.volumeSpinner.attachDataSource(dataset);
		this.volumeSpinner.b();
		this.volumeSpinner.c();
		this.volumeSpinner.d();
		this.volumeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					volumeLevel = 0;
				} else if (position == 1) {
					volumeLevel = 1;
				} else if (position == 2) {
					volumeLevel = 2;
				} else if (position == 3) {
					volumeLevel = 3;
				} else if (position == 4) {
					volumeLevel = 4;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Starts on the middle entry, then hides the spinner.
		this.volumeSpinner.setSelectedIndex(2);
		this.volumeSpinner.setVisibility(View.GONE);

		this.resolutionSpinner = (NiceSpinner) this.findViewById(R.id.preview_resolution_nice_spinner);

		// Category panocam never shows the resolution spinner; onFirstFrame checks the same
		// category.
		if (this.deviceInfo.getCat().equals("panocam")) {
			this.resolutionSpinner.setVisibility(View.GONE);
		}

		if (deviceInfo.isPano()) {
			// Pano devices show quality names instead of resolutions, in the same three positions.
			List<String> dataset3 = new LinkedList<>(Arrays.asList(" " + getString(R.string.superclear) + " ", " " + getString(R.string.high_definition) + " ", " " + getString(R.string.fluent) + " "));
			this.resolutionSpinner.attachDataSource(dataset3);
		} else {
			List<String> dataset1 = new LinkedList<>(Arrays.asList(
					this.getString(R.string.resolution_1080P),
					this.getString(R.string.resolution_720P),
					this.getString(R.string.resolution_480P)
			));
			this.resolutionSpinner.attachDataSource(dataset1);
		}
		// Index 1 is the 720p entry in the three-entry list.
		this.resolutionSpinner.setSelectedIndex(1);
		this.resolutionSpinner.b();
		this.resolutionSpinner.c();
		this.resolutionSpinner.d();
		this.resolutionSpinner.setVisibility(View.GONE);
		this.resolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String toastStr = "";

				// Positions are read against the current list. With highResDefault, 0, 1 and 2 ask
				// for 1920x1080, 1280x720 and 640x368. With the two-entry list, 0 and 1 ask for
				// 1280x720 and 640x368.
				if (highResDefault) {
					if (position == 0) {
						toastStr = PreviewActivity.this.getString(R.string.resolution_1080P);
						if (deviceInfo.isPano()) {
							toastStr = PreviewActivity.this.getString(R.string.superclear);
						}
						CloudUtil.getInstance().switchReso(deviceId, 1920, 1080);
					} else if (position == 1) {
						toastStr = PreviewActivity.this.getString(R.string.resolution_720P);
						if (deviceInfo.isPano()) {
							toastStr = PreviewActivity.this.getString(R.string.high_definition);
						}
						CloudUtil.getInstance().switchReso(deviceId, 1280, 720);
					} else if (position == 2) {
						toastStr = PreviewActivity.this.getString(R.string.resolution_480P);
						if (deviceInfo.isPano()) {
							toastStr = PreviewActivity.this.getString(R.string.fluent);
						}
						CloudUtil.getInstance().switchReso(deviceId, 640, 368);
					}
				} else {
					if (position == 0) {
						toastStr = PreviewActivity.this.getString(R.string.resolution_720P);
						if (deviceInfo.isPano()) {
							toastStr = PreviewActivity.this.getString(R.string.high_definition);
						}
						CloudUtil.getInstance().switchReso(deviceId, 1280, 720);
					} else if (position == 1) {
						toastStr = PreviewActivity.this.getString(R.string.resolution_480P);
						if (deviceInfo.isPano()) {
							toastStr = PreviewActivity.this.getString(R.string.fluent);
						}
						CloudUtil.getInstance().switchReso(deviceId, 640, 368);
					}
				}
				// Every selection shows the switching toast, even when toastStr stayed empty for
				// an unmatched position.
				VLockApplication.showToast(PreviewActivity.this.getString(R.string.resolution_switching, toastStr));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		this.liveTimer = (Chronometer) this.findViewById(R.id.preview_live_chronometer);

		this.leftVolumeBtn = (AudioRecorderButton) this.findViewById(R.id.recordButton);
		this.rightVolumeBtn = (AudioRecorderButton) this.findViewById(R.id.recordButton_land);

		// Tap handler shared by both talk buttons. After the stream and permission checks, it
		// toggles the real-time voice session, taking transient audio focus while talking and
		// releasing it afterwards.
		View.OnClickListener volumeClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mediaReady) {
					return;
				}

				boolean isPermitted = PasswordUtils.isPermissionGranted(PreviewActivity.this, "android.permission.RECORD_AUDIO");
				Log.d(TAG, "record_audio stream permission:" + isPermitted);

				// Without RECORD_AUDIO it asks for the permission and shows why; the tap itself is
				// dropped.
				if (!isPermitted) {
					requestRuntimePermissions(REQUEST_AUDIO_PERM, "android.permission.RECORD_AUDIO");
					SnackBarUtil.showSnackBar((Activity) appContext, R.string.permission_explain_audio, R.string.permission_use_for_speak);
				} else if (deviceInfo.isSupportRealtimeVoice()) {
					if (voiceActive) {
						leftVolumeBtn.setImageResource(R.drawable.preview_0272);
						rightVolumeBtn.setImageResource(R.drawable.preview_0272);
						voiceActive = false;
						voiceLayout.setVisibility(View.INVISIBLE);
						voiceSession.stop();
						voiceSession.release();
						setMusicMuted(appContext, false);
					} else {
						setMusicMuted(appContext, true);
						leftVolumeBtn.setImageResource(R.drawable.preview_03f2);
						rightVolumeBtn.setImageResource(R.drawable.preview_03f2);
						voiceActive = true;
						voiceSession = new VoiceSender(appContext, uiHandler, deviceInfo, playId, mediaPlayer);
						voiceLayout.setVisibility(View.VISIBLE);
						voiceSession.start(false);
					}
				} else if (deviceInfo.isBatCam() || deviceInfo.isDoorBell()) {
					VLockApplication.showToast(R.string.msg_stream_fw_unsupport);
				}
			}
		};

		this.leftVolumeBtn.setOnClickListener(volumeClickListener);
		this.rightVolumeBtn.setOnClickListener(volumeClickListener);

		// Push-to-talk clips are enabled only outside AP mode and without FEATURE_PREFIX_FLAG. A
		// long press arms the button for recording unless real-time voice is already on.
		if (!this.deviceInfo.apmode && !deviceInfo.isFeatureSupport(CloudDeviceInfo.FEATURE_PREFIX_FLAG)) {
			this.leftVolumeBtn.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (!voiceActive) {
						boolean isPermitted = PasswordUtils.isPermissionGranted(PreviewActivity.this, "android.permission.RECORD_AUDIO");
						Log.d(TAG, "record_audio permission:" + isPermitted);
						if (!isPermitted) {
							requestRuntimePermissions(REQUEST_AUDIO_PERM, "android.permission.RECORD_AUDIO");
							SnackBarUtil.showSnackBar((Activity) appContext, R.string.permission_explain_audio, R.string.permission_use_for_speak);
						} else {
							leftVolumeBtn.reset();
							leftVolumeBtn.setState(2);
							setMusicMuted(appContext, true);
						}
					}
					return true;
				}
			});
			this.rightVolumeBtn.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (!voiceActive) {
						boolean isPermitted = PasswordUtils.isPermissionGranted(PreviewActivity.this, "android.permission.RECORD_AUDIO");
						Log.d(TAG, "record_audio permission:" + isPermitted);
						if (!isPermitted) {
							requestRuntimePermissions(REQUEST_AUDIO_PERM, "android.permission.RECORD_AUDIO");
							SnackBarUtil.showSnackBar((Activity) appContext, R.string.permission_explain_audio, R.string.permission_use_for_speak);
						} else {
							rightVolumeBtn.reset();
							rightVolumeBtn.setState(2);
							setMusicMuted(appContext, true);
						}
					}
					return true;
				}
			});

			// Called when a held recording ends. It always returns audio focus first, deletes or
			// ignores clips that cannot be sent, and queues the rest for upload.
			AudioRecorderButton.RecordFinishListener listener = new AudioRecorderButton.RecordFinishListener() {
				@Override
				public void onRecordFinish(float seconds, final String name, final int permitLevel) {
					setMusicMuted(appContext, false);
					// playId and bookmark come from the current live start. Without them there is
					// no stream to send the clip on, so the file is removed.
					if (playId == null || bookmark == null) {
						VLockApplication.showToast(R.string.voice_failed);
						if (name != null) {
							new File(name).delete();
						}
						return;
					}
					// permitLevel 4 returns without a toast and keeps the file. Level 3 deletes
					// the file and shows voice_back.
					if (permitLevel == 4) {
						return;
					}
					if (name == null || name.length() == 0) {
						return;
					}
					File file = new File(name);
					if (!file.exists()) {
						return;
					}

					if (permitLevel == 3) {
						file.delete();
						VLockApplication.showToast(R.string.voice_back);
						return;
					}
					VLockApplication.showToast(R.string.voice_sending);
					// The newest clip goes at the head; the sender thread below waits for this
					// name to reach the tail.
					pendingUploads.add(0, name);

					new Thread(new Runnable() {
						@Override
						public void run() {
							// uploads go out oldest first, one at a time
							while (!name.equals(lastPendingUpload())) {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// Remote path is veyes/d1/<device hash>/voice/<unix seconds>_<six
							// random digits>.amr.
							String path = "veyes/d1/" + CloudStorage.getDeviceIDHashValue(deviceId) + "/voice/" + System.currentTimeMillis() / 1000 + "_" + randomDigits() + ".amr";
							Log.d(TAG, "## putFile, url: " + path + ", file: " + name);
							uploadVoiceFile(path, name);
						}
					}).start();
				}
			};

			this.leftVolumeBtn.setOnRecordFinishListener(listener);
			this.rightVolumeBtn.setOnRecordFinishListener(listener);
		}

		this.p2pInfoText = (TextView) this.findViewById(R.id.p2p_connection_info);
		if (DebugConfig.debugEnabled) {
			this.p2pInfoText.setVisibility(View.VISIBLE);
		}

		this.updateMuteIcons();
		this.debugText = (TextView) findViewById(R.id.dump_message);
		// The debug overlay appears only with debug on and real-time P2P support. Tapping the mode
		// label shows or hides it.
		if (DebugConfig.debugEnabled && this.deviceInfo.isFeatureSupport(CloudDeviceInfo.FEATURE_SUPPORT_REALTIME_P2P)) {
			this.debugText.setVisibility(View.VISIBLE);
			this.modeText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (PreviewActivity.this.debugText.getVisibility() == View.VISIBLE) {
						PreviewActivity.this.debugText.setVisibility(View.INVISIBLE);
					} else {
						PreviewActivity.this.debugText.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		// Background poller for real-time P2P devices. Every 3 seconds, checked in 500 ms steps,
		// it fetches dumpMessage and posts it to the UI thread, first line to statusText and the
		// rest to debugText, until the activity is destroyed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!deviceInfo.isFeatureSupport(CloudDeviceInfo.FEATURE_SUPPORT_REALTIME_P2P)) {
					return;
				}
				final long kUpdateDebugInterval = 3000;
				long lastUpdateTime = 0;
				while (!isDestroyed()) {
					if (System.currentTimeMillis() - lastUpdateTime < kUpdateDebugInterval) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					final String kDumpMsgStr = CloudUtil.getInstance().dumpMessage();
					lastUpdateTime = System.currentTimeMillis();
					PreviewActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (PreviewActivity.this.debugText != null && kDumpMsgStr.length() > 0) {
								String[] lines = kDumpMsgStr.split("\n");
								if (lines != null && lines.length > 0) {
									PreviewActivity.this.statusText.setText(lines[0]);
									if (DebugConfig.debugEnabled) {
										PreviewActivity.this.debugText.setText(kDumpMsgStr.substring(lines[0].length() + 1));
									}
								}
							}
						}
					});
				}
			}
		}).start();

		// Camera-only devices lose the lock-door button and its label.
		if (this.isOnlyCamera()) {
			this.hideSecondaryControls();
		}
	}

	private void clearRuler() {
		this.ruler.clear();
	}

	/**
	 * Runs on the main thread for each CloudEvent. The numeric type picks the branch, and type-6
	 * relay messages are routed further by their msg field after the peer check.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void EventOnCloudSocketEvent(CloudEvent event) {
		if (event == null) {
			return;
		}

		if (event.getType() == 100) {
			this.handleStartCommand(event.getJso());
		} else if (event.getType() == 4) {
			this.handleLiveStartEvent(event);
		} else if (event.getType() == 6) {
			JSONObject jso = event.getJso();
			String peer = jso.optString("peer");
			String msg = jso.optString("msg");
			// Relay messages for another device are dropped; the peer @* is accepted for any
			// device.
			if (!peer.equals(this.deviceId) && !("@*".equals(peer))) {
				Log.e(TAG, "history relay not current peer is:" + peer + " expected mDeviceID:" + this.deviceId);
				return;
			}
			if (msg.equals("rtp2p")) {
				this.handleFriendInfo(jso);
			} else if (msg.equals("historylist")) {
				this.handleHistoryList(jso);
			} else if (msg.equals("voicesend")) {
				VLockApplication.showToast(R.string.voice_sent);
			} else if (msg.equals("getbattery")) {
				this.handleBatteryInfo(jso);
			} else if (msg.equals("deviceupgradestatus")) {
				if (!jso.optString("peer").equals(this.deviceInfo.deviceid)) {
					return;
				}

				// A progress strictly between 0 and 100 closes the preview; 0 or 100 leaves it
				// open.
				int prog = jso.optInt("progress", 0);
				if (prog > 0 && prog < 100) {
					this.finish();
				}
			} else if (msg.equals("su-openlock")) {
				this.handleOpenLockResult(jso);
			} else if (msg.equals("su-lockdoor")) {
				this.handleLockDoorResult(jso);
			} else if (msg.equals("getdevinfo")) {
				this.handleDeviceInfo(jso);
			}
		} else if (event.getType() == 5) {
			VLockApplication.showToast(R.string.network_error);
			// Socket error: a toast now, and the blocking dialog after 1 second.
			this.uiHandler.sendEmptyMessageDelayed(MSG_WSSOCKET_ERROR, 1000);
		} else if (event.getType() == 102) {
			// An extra of 1 is treated as the live-request timeout; any other value gets the
			// start-error dialog.
			if (event.getExtra() == 1) {
				VLockApplication.showToast(R.string.request_live_timeout);
				this.uiHandler.sendEmptyMessageDelayed(MSG_LIVE_TIMEOUT, 0);
			} else {
				this.uiHandler.sendEmptyMessageDelayed(MSG_WSSOCKET_ERROR_START, 0);
			}
		} else if (event.getType() == 101) {
			this.statusLabel.setText(getString(R.string.establish_live_channel));
		} else if (event.getType() == 2) {
			if (this.socketErrorDialog != null && this.socketErrorDialog.isShowing()) {
				this.socketErrorDialog.dismiss();
			}
		} else if (event.getType() == 14) {
			int bondtype = event.getJso().optInt("bondtype");
			// A bondtype of -1 closes the preview.
			if (-1 == bondtype) {
				this.finish();
			}
		} else if (event.getType() == 20) {
			// Only the entry for this device matters. Its status replaces deviceInfo.status, which
			// the battery poll, startLiving and onResume read later.
			for (CloudDeviceInfo info : event.getDeviceList()) {
				if (!info.deviceid.equals(this.deviceInfo.deviceid)) {
					continue;
				}

				Log.d(TAG, "## GETDEVICELIST, mLiveFlag: " + this.liveFlag + ", update device:" + info);
				int status = info.status;
				this.deviceInfo.status = status;
				boolean unavailable = status == CloudDeviceInfo.DEVICE_STATUS_OFFLINE
						|| status == CloudDeviceInfo.DEVICE_STATUS_SUSPEND;
				// An offline device while this activity is in the background
				// (VLockApplication.deviceInfo cleared) and idle just closes with a toast instead
				// of a dialog.
				if (VLockApplication.deviceInfo == null && status == CloudDeviceInfo.DEVICE_STATUS_OFFLINE &&
						this.liveFlag == 0) {
					VLockApplication.showToastForActivity(R.string.alert_device_offline, PreviewActivity.class.getName());
					this.finish();
					return;
				}

				if (status == CloudDeviceInfo.DEVICE_STATUS_UPGRADING ||
						status == CloudDeviceInfo.DEVICE_STATUS_UPGRADE_PREPARING) {
					VLockApplication.showToastIfForeground(R.string.msg_preview_status_upgrade, true);
					this.finish();
					return;
				}

				if (CloudDeviceInfo.DEVICE_STATUS_ONLINE == status) {
					this.statusLabel.setText(getString(R.string.establish_live_channel));
				}

				// if dialog is shown, dismiss it first
				if (this.alertDialog != null) {
					this.alertDialog.dismiss();
				}

				// if video is recording, stop it first
				if (this.recordState == RECORD_TYPE_MIC) {
					this.stopRecording();
				}

				// Offline and suspended devices get a dialog. An online status returns early for
				// non-pano devices, after the old dialog and recording were already cleared. Pano
				// devices get the offline dialog for an online status.
				CustomAlertBuilder alertBuilder = new CustomAlertBuilder(this);
				int resourceId = R.string.msg_preview_status_suspend_offline;
				if (unavailable) {
					if (status == CloudDeviceInfo.DEVICE_STATUS_SUSPEND) {
						resourceId = R.string.msg_preview_status_suspend;
					}
					alertBuilder.setMessage(getString(resourceId));
				} else {
					if (!this.deviceInfo.isPano()) {
						return;
					}
					alertBuilder.setMessage(getString(R.string.msg_preview_status_suspend_offline));
					status = CloudDeviceInfo.DEVICE_STATUS_OFFLINE;
				}
				alertBuilder.setTitle(R.string.quit_title);

				// Suspend offers OK, which sends a 10-second wakeup and restarts live, or Cancel,
				// which finishes. Offline offers only OK, which finishes.
				if (status == CloudDeviceInfo.DEVICE_STATUS_SUSPEND) {
					alertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							// send wakeup msg
							String userid = PreferenceManager.getDefaultSharedPreferences(PreviewActivity.this)
									.getString("userid", "");
							CloudUtil.getInstance().wakeup(deviceId, userid, 10, deviceInfo.getPlatFeature());

							loadingIcon.setVisibility(View.VISIBLE);

							// re-start live
							startLiving();
						}
					});

					alertBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							finish();
						}
					});
				} else if (status == CloudDeviceInfo.DEVICE_STATUS_OFFLINE) {
					alertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							finish();
						}
					});
				}
				alertBuilder.setCancelable(false);
				this.alertDialog = alertBuilder.create();
				// The dialog is built for each device that reaches here, but shown only when
				// FEATURE_PREFIX_FLAG is absent.
				if (!this.deviceInfo.isFeatureSupport(CloudDeviceInfo.FEATURE_PREFIX_FLAG)) {
					this.alertDialog.show();
					Log.d(TAG, "## GETDEVICELIST, show Dialog as status:" + status + ", device: " + this.deviceInfo);
				}
			}
		} else if (event.getType() == 3) {
			// In AP mode the first listed device is merged into deviceList; otherwise the whole
			// list replaces it. An AP-mode event with an empty list leaves deviceList unchanged,
			// and the presence check below still runs.
			if (event.apmode && event.getDeviceList() != null && event.getDeviceList().size() > 0) {
				CloudDeviceInfo info = event.getDeviceList().get(0);
				CloudDeviceInfo.updateDeviceList(this.deviceList, info);
			} else if (!event.apmode && event.getDeviceList() != null) {
				this.deviceList.clear();
				this.deviceList.addAll(event.getDeviceList());
			}

			List<String> deviceIDList = new ArrayList<>();
			for (CloudDeviceInfo info : deviceList) {
				deviceIDList.add(info.getDeviceid());
			}
			// Closes the preview when this device is no longer in deviceList.
			if (!deviceIDList.contains(this.deviceInfo.deviceid)) {
				Log.d(TAG, "live device is not exist, exit now!");
				this.finish();
			}
		} else if (event.getType() == 24) {
			// A playback-over event with a positive time, while in playback mode, returns to live
			// after 2 seconds.
			if (event.getJso().optLong("time") > 0 && this.playbackMode == MODE_HISTORY_RECORD) {
				Log.d(TAG, "playback last over, auto return to live");
				VLockApplication.showToast(R.string.return_to_live);
				uiHandler.sendEmptyMessageDelayed(MSG_RESTART_LIVE, 2000);
			}
		} else if (event.getType() == 18) {
			String newName = event.getJso().optString("nick");
			this.deviceNameText.setText(newName);
			this.deviceInfo.setDevicename(newName);
		} else if (event.getType() == 28) {
			// Shows the local and peer P2P addresses and NAT types taken from CloudUtil, when both
			// are known.
			STCPServerConn.P2PInfo peerInfo = CloudUtil.getInstance().getPeerInfo();
			STCPServerConn.P2PInfo ourInfo = CloudUtil.getInstance().getLocalInfo();
			if (peerInfo != null && ourInfo != null) {
				String info = "Local:" + ourInfo.addr + "," +
						STCPServerConn.P2PInfo.getNatTypeString(ourInfo.nattype) +
						"<-->" +
						"Peer:" + peerInfo.addr + "," +
						STCPServerConn.P2PInfo.getNatTypeString(peerInfo.nattype);
				Log.d(TAG, "p2pstat info: " + info);
				this.p2pInfoText.setText(info);
			}
		} else if (event.getType() == 27) {
			JSONObject jso = event.getJso();
			String strUserB64 = jso.optString("useraddrb64");
			String strDeviceB64 = jso.optString("deviceaddrb64");
			int ownNatType = jso.optInt("userntype");
			int peerNatType = jso.optInt("devicentype");

			// Addresses arrive base64 encoded. If decoding throws, the raw encoded text is shown
			// in their place.
			String strOurAddr = null;
			String strPeerAddr = null;
			try {
				byte[] ourAddrBytes = Base64Codec.decode(strUserB64.getBytes());
				strOurAddr = new String(ourAddrBytes);
				byte[] peerAddrBytes = Base64Codec.decode(strDeviceB64.getBytes());
				strPeerAddr = new String(peerAddrBytes);
			} catch (Exception e) {
				e.printStackTrace();
			}

			String info = strOurAddr != null ? "Our:" + strOurAddr : "Our:" + strUserB64;
			info += "," + STCPServerConn.P2PInfo.getNatTypeString(ownNatType) + "<-->";
			info += strPeerAddr != null ? "Peer:" + strPeerAddr : "Peer:" + strDeviceB64;
			info += "," + STCPServerConn.P2PInfo.getNatTypeString(peerNatType);

			Log.d(TAG, "p2pstart info: " + info);
			this.p2pInfoText.setText(info);
		} else if (event.getType() == 26) {
			// account logged in on another device
			Log.d(TAG, "Account duplicate login, exit live!");
			finish();
		}
	}

	/**
	 * Builds six digits, each from 1 to 8, so the result lies between 111111 and 888888 and
	 * contains no 0 or 9. A number that size fits an int.
	 */
	private int randomDigits() {
		Random random = new Random();
		String result = "";
		for (int i = 0; i < 6; i++) {
			result += (random.nextInt(8) + 1);
		}
		return Integer.valueOf(result);
	}

	/**
	 * Returns the tail of the upload queue, which is the oldest waiting clip. Called on an empty
	 * list it throws IndexOutOfBoundsException.
	 */
	private String lastPendingUpload() {
		synchronized (pendingUploads) {
			return pendingUploads.get(pendingUploads.size() - 1);
		}
	}

	/**
	 * Removes the oldest entry, which releases the next waiting upload thread. The caller's clip
	 * is assumed to be that entry.
	 */
	private void removeLastPendingUpload() {
		synchronized (pendingUploads) {
			pendingUploads.remove(pendingUploads.size() - 1);
		}
	}

	/**
	 * Sends one clip over the current stream on a high-priority pool thread. The clip must be the
	 * tail of pendingUploads. The tail is removed after the send whether it worked or not, and
	 * also on bad arguments, so later clips do not wait on this one.
	 */
	public void uploadVoiceFile(final String url, final String name) {
		CloudConfig.curUser();
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(name)) {
			PriorityThreadPool.inst().putRunnable(PriorityThreadPool.Priority.HIGH, new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, Thread.currentThread().getName() + ", putFile:[" + name + "]");
					// The url carries the play id and realtime=0. forcerelay=1 is added for
					// devices that ask for relay in P2P mode.
					String urlCopy = url + "//playid=" + playId + "//realtime=0";
					if (deviceInfo.isForceRelayInP2PMode()) {
						urlCopy += "//forcerelay=1";
					}
					try {
						if (DebugConfig.debugEnabled) {
							Log.d(TAG, "## to sendData: " + urlCopy);
						}
						File file = new File(name);
						FileInputStream fis = new FileInputStream(file);
						// Reads the file in one call into a buffer sized by available().
						byte[] bytes = new byte[fis.available()];
						fis.read(bytes);
						fis.close();
						mediaPlayer.sendData(urlCopy, bytes);
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								VLockApplication.showToast(R.string.voice_failed);
							}
						});
					}
					removeLastPendingUpload();
				}
			});
		} else {
			if (DebugConfig.debugEnabled) {
				Log.e(TAG, "##putFile fail as url: " + url + ", name: " + name);
			}
			VLockApplication.showToast(R.string.voice_failed);
			removeLastPendingUpload();
		}
	}

	/**
	 * Listens for a fixed custom action; onDestroy undoes this with unregisterReceiver.
	 */
	private void previewIntentReceiver() {
		IntentFilter s_intentFilter = new IntentFilter();
		s_intentFilter.addAction("com.belrolix.PreviewReceiver");
		this.registerReceiver(this.previewReceiver, s_intentFilter);
	}

	private void screenOnOffRegister() {
		IntentFilter s_intentFilter = new IntentFilter();
		s_intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		this.registerReceiver(this.screenOffReceiver, s_intentFilter);
	}

	private void handleFriendInfo(JSONObject jso) {
		// An rtp2p message with msgid 100 stores the sending friend's info and posts
		// MSG_NO_PERMISSION, whose dialog shows that nickname.
		if (jso.optInt("msgid") == 100) {
			peerFriendInfo = CloudFriendInfo.fromJson(jso);
			this.uiHandler.sendEmptyMessageDelayed(MSG_NO_PERMISSION, 0);
		}
	}

	/**
	 * Asks for the lock password and sends openLock with the current user's nickname. When
	 * validate is true, an invalid password is ignored and the dialog stays open. uiHandler
	 * toggles the soft keyboard 300 ms after show and hides it 300 ms after dismiss.
	 */
	private void showPasswordDialog(final boolean validate) {
		final PasswordDialog passwordDialog = new PasswordDialog(this);
		passwordDialog.setListener(new PasswordDialog.OnPasswordListener() {
			@Override
			public void onPasswordEntered(String password) {
				if (validate && !PasswordUtils.isValidPassword(password)) {
					return;
				}

				CloudUtil.getInstance().openLock(deviceId, CloudConfig.curUser().nickname, password);
				passwordDialog.dismiss();
			}
		});

		passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				uiHandler.sendEmptyMessageDelayed(MSG_HIDE_KEYBOARD, 300);
			}
		});
		passwordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				uiHandler.sendEmptyMessageDelayed(MSG_SHOW_KEYBOARD, 300);
			}
		});
		passwordDialog.show();
	}

	/**
	 * Before mediaReady only the open-lock and exit buttons respond, so a lock can be opened while
	 * video is still loading. After that, the switch handles every control.
	 */
	@Override
	public void onClick(final View view) {
		if (!this.mediaReady) {
			if (view.getId() == R.id.preview_lock_open || view.getId() == R.id.preview_lock_land_open_gate) {
				// Doorbell open-door devices not launched from the lock show a warning instead of
				// unlocking.
				if (this.isDoorbellOpenDoor() && !this.isFromLock) {
					this.showWarningDialog();
					return;
				}

				// remoteUnlock returns 0 when it already sent the command or launched the
				// credential screen. Any other code falls through to the password dialog.
				if (remoteUnlock() == 0) {
					return;
				}

				this.showPasswordDialog(true);
			} else if (R.id.back_image_preview == view.getId() || R.id.preview_lock_hangup == view.getId()) {
				finish();
			}

			return;
		}

		switch (view.getId()) {
			case R.id.back_image_preview:
				if (this.isFullscreen) {
					this.exitFullscreen();
				} else {
					finish();
				}
				break;
			case R.id.dateLeft_preview: {
				// Moves the date back one day. lastActiveTime goes to -1, so seekPlayback reports
				// that no history is known yet until a new list arrives.
				this.lastActiveTime = -1;
				String prevDay = this.previousDay(this.dateText.getText().toString());
				this.dateText.setText(prevDay);
				// seekPlayback runs before todayStartTimeSec is updated below.
				this.seekPlayback(this.currentHour, this.currentMinute, 0);
				Date prevDate = null;
				try {
					prevDate = new SimpleDateFormat("yyyy-MM-dd").parse(prevDay);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				Calendar c = Calendar.getInstance();
				c.setTime(prevDate);
				// Local midnight of the chosen day, in seconds.
				this.todayStartTimeSec = c.getTimeInMillis() / 1000;
				break;
			}
			case R.id.dateRight_preview: {
				this.lastActiveTime = -1;
				String nextDay = this.nextDay(this.dateText.getText().toString());
				this.dateText.setText(nextDay);
				this.seekPlayback(this.currentHour, this.currentMinute, 0);

				Date nextDate = null;
				try {
					nextDate = new SimpleDateFormat("yyyy-MM-dd").parse(nextDay);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				Calendar d = Calendar.getInstance();
				d.setTime(nextDate);
				this.todayStartTimeSec = d.getTimeInMillis() / 1000;
				break;
			}
			case R.id.displaymode_panorama:
				this.switchDisplayMode();
				break;
			// Turning VR on also selects motion mode and enters full screen. The VR state is
			// stored through setLandscape.
			case R.id.displaymode_vr: {
				boolean vrOn = false;
				if (this.modeButtons[1].isSelected()) {
					this.modeButtons[1].setSelect(false);
				} else {
					this.modeButtons[1].setSelect(true);
					this.leftModeButton.setSelect(true);
					this.applyInteractiveMode(this.rightModeButton.isSelected(), true);
					if (!this.isFullscreen) {
						this.enterFullscreen();
					}
					vrOn = true;
				}
				this.mediaPlayer.setVR(vrOn);
				AppSettings.getInstance().setLandscape(vrOn);
				break;
			}
			case R.id.hang_up:
				finish();
				break;
			case R.id.infrared_icon:
				// Switches the IR threshold between 255 and 0 with the matching icon; irEnabled
				// records which one was sent last.
				if (this.irEnabled) {
					this.irButton.setImageResource(R.drawable.preview_017b);
					CloudUtil.getInstance().setIRThreshold(this.deviceId, 0, true);
				} else {
					this.irButton.setImageResource(R.drawable.preview_017c);
					CloudUtil.getInstance().setIRThreshold(this.deviceId, 255, true);
				}
				this.irEnabled = !this.irEnabled;
				break;
			case R.id.interactivemode_motion:
				// The last selected interaction button cannot be deselected, so this handler does
				// not leave both motion and touch off.
				if (this.leftModeButton.isSelected() && !this.rightModeButton.isSelected()) {
					return;
				}

				this.leftModeButton.setSelect(!this.leftModeButton.isSelected());
				this.applyInteractiveMode(this.rightModeButton.isSelected(), this.leftModeButton.isSelected());
				break;
			case R.id.interactivemode_touch:
				if (this.rightModeButton.isSelected() && !this.leftModeButton.isSelected()) {
					return;
				}

				this.rightModeButton.setSelect(!this.rightModeButton.isSelected());
				this.applyInteractiveMode(this.rightModeButton.isSelected(), this.leftModeButton.isSelected());
				break;
			case R.id.preview_bar_live:
			case R.id.preview_bar_live_land:
				// Return to live: stops the old stream without telling the device, restarts the
				// session timer, requests live, and stops any recording.
				this.stopLiving(this.playbackMode, "switch to live", false);
				VLockApplication.toast.showResource(R.string.return_to_live);
				this.startRecordingTimer();
				this.startLiving();
				if (this.recordState == RECORD_TYPE_MIC) {
					this.stopRecording();
				}
				break;
			case R.id.preview_fullscreen:
			case R.id.preview_fullscreen_land:
				if (this.isFullscreen) {
					this.exitFullscreen();
				} else {
					this.toggleFullscreen();
				}
				break;
			case R.id.preview_lock_door:
				CloudUtil.getInstance().lockDoor(deviceId);
				break;
			case R.id.preview_lock_hangup:
				finish();
				break;
			case R.id.preview_lock_land_open_gate:
			case R.id.preview_lock_open:
			case R.id.preview_lock_open_back:
				if (this.isDoorbellOpenDoor() && !this.isFromLock) {
					this.showWarningDialog();
					return;
				}

				if (remoteUnlock() == 0) {
					return;
				}

				this.showPasswordDialog(false);
				break;
			case R.id.preview_mute:
			case R.id.preview_mute_land: {
				// Mute is saved as previewMute, so updateMuteIcons applies it again on the next
				// stream.
				SharedPreferences.Editor editor = this.prefs.edit();
				Boolean mute = this.prefs.getBoolean("previewMute", false);
				if (mute) {
					this.muteButton.setImageResource(R.drawable.preview_032d);
					this.muteButtonLandscape.setImageResource(R.drawable.preview_032c);
					this.mediaPlayer.mute(false);
					editor.putBoolean("previewMute", false);
				} else {
					this.muteButton.setImageResource(R.drawable.preview_0321);
					this.muteButtonLandscape.setImageResource(R.drawable.preview_0320);
					this.mediaPlayer.mute(true);
					editor.putBoolean("previewMute", true);
				}
				editor.commit();
				break;
			}
			case R.id.preview_pano_land_gyroscope:
				if (this.sensorEnabled) {
					this.mediaPlayer.unregisterSensor();
					this.sensorEnabled = false;
					this.sensorButton.setImageResource(R.drawable.preview_015c);
				} else {
					this.mediaPlayer.registerSensor();
					this.sensorEnabled = true;
					this.sensorButton.setImageResource(R.drawable.preview_015e);
				}
				break;
			case R.id.preview_pano_land_linkage:
				if (this.linkageEnabled) {
					this.mediaPlayer.setLinkage(false);
					this.linkageEnabled = false;
					this.linkageButton.setImageResource(R.drawable.preview_025d);
				} else {
					this.mediaPlayer.setLinkage(true);
					this.linkageEnabled = true;
					this.linkageButton.setImageResource(R.drawable.preview_025f);
				}
				break;
			case R.id.preview_pano_land_vr:
				if (this.vrEnabled) {
					this.mediaPlayer.setVR(false);
					this.vrEnabled = false;
					this.vrButton.setImageResource(R.drawable.preview_03f4);
				} else {
					this.mediaPlayer.setVR(true);
					this.vrEnabled = true;
					this.vrButton.setImageResource(R.drawable.preview_03f8);
				}
				break;
			case R.id.preview_start_stop_record:
			case R.id.preview_start_stop_record_land:
				if (this.recordState == RECORD_TYPE_NONE) {
					this.startRecording();
				} else if (this.recordState == RECORD_TYPE_MIC) {
					this.stopRecording();
				}
				break;
			case R.id.preview_take_photo:
			case R.id.preview_take_photo_land:
				if (this.mediaReady) {
					this.takePhoto();
				} else {
					Log.d(TAG, "mediaplayer data is not ready, return");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Maps the two selections to mode 3 (both), 2 (touch only) or 1 (motion only), stores it and
	 * applies it to the player. With neither selected, nothing changes.
	 */
	private void applyInteractiveMode(boolean rightSelected, boolean leftSelected) {
		if (rightSelected && leftSelected) {
			AppSettings.getInstance().setLockMode(3);
			this.mediaPlayer.setInteractiveMode(3);
		} else if (rightSelected) {
			AppSettings.getInstance().setLockMode(2);
			this.mediaPlayer.setInteractiveMode(2);
		} else if (leftSelected) {
			AppSettings.getInstance().setLockMode(1);
			this.mediaPlayer.setInteractiveMode(1);
		}
	}

	/**
	 * The flag is set to the opposite of the target so that refreshFullscreen picks the right
	 * branch. Landscape calls enterFullscreen, which sets it true; portrait calls
	 * restoreWindowLayout, which sets it false.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.isFullscreen = false;
		} else {
			this.isFullscreen = true;
		}

		this.refreshFullscreen();
	}

	/**
	 * In landscape or full screen, Back leaves full screen first. Only a portrait, non-full-screen
	 * Back closes the activity.
	 */
	@Override
	public void onBackPressed() {
		Log.d(TAG, "## onBackPressed");
		final int kCurrOrientation = this.getResources().getConfiguration().orientation;
		if (kCurrOrientation != Configuration.ORIENTATION_LANDSCAPE && !this.isFullscreen) {
			super.onBackPressed();
		} else {
			this.exitFullscreen();
		}
	}

	/**
	 * The player reports the stream is ready: cancel the timeout and run the MSG_LIVE_START setup.
	 */
	@Override
	public void onMediaPrepared() {
		this.uiHandler.removeMessages(MSG_LIVE_TIMEOUT);
		this.uiHandler.sendEmptyMessage(MSG_LIVE_START);
		this.updateMuteIcons();
	}

	@Override
	public void onMediaErr(int err) {
		Message msg = this.uiHandler.obtainMessage(MSG_VIDEO_ERROR, err, 0);
		this.uiHandler.sendMessage(msg);
	}

	/**
	 * When a playback ends, switch back to live after 2 seconds. Resetting playbackMode keeps a
	 * second call from queuing another restart.
	 */
	@Override
	public void onPlaybackComplete() {
		Log.d(TAG, "onPlaybackComplete");
		if (this.playbackMode == MODE_HISTORY_RECORD) {
			Log.d(TAG, "playback last over, auto return to live");
			this.playbackMode = MODE_INITIAL;
			this.uiHandler.sendEmptyMessageDelayed(MSG_RESTART_LIVE, 2000);
		}
	}

	@Override
	public void onMediaSeekComplete() {
	}

	@Override
	public void onStartUnixTime(int unixTime) {
		Log.d(TAG, "onStartUnixTime unixTime = " + unixTime);
		Message msg = this.uiHandler.obtainMessage(MSG_STREAM_TIME, unixTime, 0);
		this.uiHandler.sendMessage(msg);
	}

	/**
	 * Keeps the spinner in line with the size the player reports. The call is wrapped because
	 * selectResolution declares Exception.
	 */
	@Override
	public void onVideoResolutionChanged(int w, int h) {
		try {
			this.selectResolution(w, h);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStreamMode(int mode) {
		Message msg = this.uiHandler.obtainMessage(MSG_STREAM_MODE, mode, 0);
		this.uiHandler.sendMessage(msg);
	}

	/**
	 * The split view shows the linkage button; the single view shows the sensor and VR buttons
	 * instead.
	 */
	@Override
	public void onDoubleClick() {
		if (this.mediaPlayer.getSplitStatus()) {
			this.linkageButton.setVisibility(View.VISIBLE);
			this.sensorButton.setVisibility(View.INVISIBLE);
			this.vrButton.setVisibility(View.INVISIBLE);
		} else {
			this.linkageButton.setVisibility(View.INVISIBLE);
			this.sensorButton.setVisibility(View.VISIBLE);
			this.vrButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fades out the cached thumbnail over 500 ms and shows the resolution choice in live mode. It
	 * also marks the first frame for switchCamera, starts the session timer, and records the
	 * first-frame time for the duration report in stopLiving.
	 */
	@Override
	public void onFirstFrame() {
		Log.d(TAG, "onFirstFrame");
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		ViewGroup.LayoutParams snapshotLayoutParams = this.snapshotView.getLayoutParams();
		snapshotLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		if (this.isRotated) {
			snapshotLayoutParams.height = ViewGroup.LayoutParams.FILL_PARENT;
		} else {
			snapshotLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		this.snapshotView.setLayoutParams(snapshotLayoutParams);
		this.snapshotView.setMaxWidth(dm.widthPixels);
		this.snapshotView.setMaxHeight(dm.widthPixels);
		AlphaAnimation animation = new AlphaAnimation(1f, 0f);
		animation.setFillAfter(true);
		animation.setDuration(500);
		this.snapshotView.startAnimation(animation);

		if (this.playbackMode == MODE_REALTIME_VIDEO) {
			if (!this.deviceInfo.getCat().equals("panocam")) {
				this.resolutionSpinner.setVisibility(View.VISIBLE);
			}
			if (deviceInfo.isFeatureSupport(CloudDeviceInfo.FEATURE_NO_PREVIEW_RESOLUTION)) {
				this.resolutionSpinner.setVisibility(View.GONE);
			}
		}

		this.firstFrameShown = true;
		this.startRecordingTimer();

		this.firstFrameTime = System.currentTimeMillis();
		// If startLiving did not set liveStartTime, the first frame counts as the start.
		if (this.liveStartTime <= 0) {
			this.liveStartTime = this.firstFrameTime;
		}
	}

	/**
	 * true schedules the buffering text 2 seconds later. false cancels it through MSG_LIVE_START
	 * and enables capture.
	 */
	@Override
	public void onBuffering(boolean enabled) {
		if (enabled) {
			this.uiHandler.sendEmptyMessageDelayed(MSG_BUFFERING, 2000);
		} else {
			this.snapshotButton.setClickable(true);
			this.recordButton.setClickable(true);
			this.snapshotButtonLandscape.setClickable(true);
			this.recordButtonLandscape.setClickable(true);

			this.uiHandler.sendEmptyMessage(MSG_LIVE_START);
			this.mediaReady = true;
			if (this.playbackMode != MODE_REALTIME_VIDEO) {
				this.resolutionSpinner.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick() {
		// A tap on the video toggles the top panel on matched-module doorbells. Otherwise it
		// toggles the side tips in portrait only.
		if (this.deviceInfo.isDoorBell() && this.isVH820Module()) {
			this.bottomPanelAnimator.toggle();
			return;
		}
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.sideTipAnimator.toggle();
		}
	}

	/**
	 * Adds up player download sizes for the speed display; startLiveFromJson resets the total for
	 * each stream.
	 */
	@Override
	public void onDownloadSize(int size) {
		this.bytesDownloaded += size;
	}

	@Override
	public void onRecorderDone() {
	}

	@Override
	public void onEndOfFile() {
		Log.d(TAG, "onEndOfFile");
	}

	/**
	 * One recorded interval in unix seconds, built from a start and a duration in
	 * handleHistoryList.
	 */
	class TimeRange {
		public long startTime;
		public long endTime;

		public TimeRange(long start, long end) {
			this.startTime = start;
			this.endTime = end;
		}
	}

	/**
	 * Sets the GL player up for pano or flat video, applies a saved rotation, then requests live.
	 * The surface captured here is what startLiving and the start handlers check for null.
	 */
	private void initPlayer() {
		this.mediaPlayer = (GLMediaPlayer) findViewById(R.id.gl_video_view);
		this.surface = this.mediaPlayer.getHolder().getSurface();
		if (deviceInfo.isPano()) {
			this.mediaPlayer.setPlayerType(0, 1);
		} else {
			this.mediaPlayer.setPlayerType(0, 0);
		}

		if (this.rotateDegree != 0) {
			this.isRotated = true;
			this.mediaPlayer.setPlayerRotate(this.rotateDegree);
		}
		startLiving();
	}

	/**
	 * Switches the UI to live: talk buttons shown, return-to-live buttons hidden. Non-pano devices
	 * also request device info, which can change the resolution list and the rotation. In debug
	 * builds three fixed fragments are stripped from sourceTag before it is shown.
	 */
	private void setLiveMode() {
		if (!this.deviceInfo.isPano()) {
			CloudUtil.getInstance().getDeviceInfo(deviceId);
		}

		this.playbackMode = MODE_REALTIME_VIDEO;
		this.liveLayout.setVisibility(View.VISIBLE);

		this.leftVolumeBtn.setVisibility(View.VISIBLE);
		this.rightVolumeBtn.setVisibility(View.VISIBLE);
		this.playbackPrevButton.setVisibility(View.GONE);
		this.playbackNextButton.setVisibility(View.GONE);

		if (DebugConfig.debugEnabled) {
			this.sourceTag = this.sourceTag.replace("share-", "");
			this.sourceTag = this.sourceTag.replace("-example-com", "");
			this.sourceTag = this.sourceTag.replace("-veyes", "");
			this.cameraNameText.setText(this.sourceTag);
		}

		this.modeText.setText(R.string.livestream);
	}

	/**
	 * Playback UI: hides the live layout and talk buttons, shows the return-to-live buttons, and
	 * restarts the session timer. playbackTimer must already be set, as startLiveFromJson does
	 * before calling this.
	 */
	private void setPlaybackMode() {
		this.playbackMode = MODE_HISTORY_RECORD;

		this.liveLayout.setVisibility(View.GONE);
		this.leftVolumeBtn.setVisibility(View.GONE);
		this.rightVolumeBtn.setVisibility(View.GONE);
		this.playbackPrevButton.setVisibility(View.VISIBLE);
		this.playbackNextButton.setVisibility(View.VISIBLE);

		if (DebugConfig.debugEnabled) {
			this.cameraNameText.setText("PlayBack");
		}

		this.modeText.setText(R.string.playback);
		this.startRecordingTimer();
	}

	/**
	 * Substring match of the device id against a stored pref string. Any exception counts as
	 * false; isDualCamera and isOnlyCamera follow the same pattern with other keys.
	 */
	private boolean isDoorbellOpenDoor() {
		try {
			return PreferenceManager.getDefaultSharedPreferences(this).getString("doorbell_open_door", "")
					.contains(this.deviceId);
		} catch (Exception e) {
			return false;
		}
	}

	private boolean isDualCamera() {
		try {
			return PreferenceManager.getDefaultSharedPreferences(this).getString("feature_double_camera", "")
					.contains(this.deviceId);
		} catch (Exception e) {
			return false;
		}
	}

	private boolean isPlayerReady() {
		return this.mediaPlayer.getVisibility() == View.VISIBLE;
	}

	private boolean isOnlyCamera() {
		try {
			return PreferenceManager.getDefaultSharedPreferences(this).getString("feature_only_camera", "")
					.contains(this.deviceId);
		} catch (Exception e) {
			Log.d(TAG, "isPartnerLock error");
			return false;
		}
	}

	private void hideSecondaryControls() {
		this.lockDoorButton.setVisibility(View.GONE);
		final TextView lockDoorText = (TextView) this.findViewById(R.id.preview_lock_door_txt);
		lockDoorText.setVisibility(View.GONE);
	}

	/**
	 * Handles camera-only devices. Without a secure keyguard the fixed code is sent at once;
	 * otherwise the system credential screen opens and onActivityResult sends the code on success.
	 * Returns 0 when handled, -1 for other devices, -2 with no keyguard service and -4 below
	 * Lollipop.
	 */
	private int remoteUnlock() {
		if (this.isOnlyCamera()) {
			Log.d(TAG, "partner RmtOpenLock");
			final KeyguardManager km = (KeyguardManager) this.appContext.getSystemService(Context.KEYGUARD_SERVICE);
			if (km == null) {
				Log.d(TAG, "KeyguardManager is null");
				return -2;
			}

			if (!km.isKeyguardSecure()) {
				CloudUtil.getInstance().openLock(this.deviceId, CloudConfig.curUser().nickname, "888888");
				return 0;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				final Intent intent = km.createConfirmDeviceCredentialIntent("验证身份", "请输入锁屏密码验证身份");
				startActivityForResult(intent, RESULT_OPEN_LOCK);
				return 0;
			}

			Toast.makeText(this.appContext, "系统版本过低", Toast.LENGTH_LONG).show();
			return -4;
		}

		return -1;
	}

	/**
	 * Publishes this device as the foreground one, forgets the last battery level, and cancels a
	 * pending MSG_USER_EXITING. If the stream was torn down (liveFlag 0), it restarts live for an
	 * online device and closes otherwise.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		VLockApplication.deviceInfo = this.deviceInfo;
		this.batteryPercent = -1;

		Log.d(TAG, "## onResume, mLiveFlag: " + this.liveFlag + ", status: " + this.deviceInfo.getStatus());
		this.uiHandler.removeMessages(MSG_USER_EXITING);
		if (this.liveFlag == 0) {
			if (this.deviceInfo.getStatus() == CloudDeviceInfo.DEVICE_STATUS_ONLINE) {
				this.startLiving();
			} else {
				Log.d(TAG, "## onResume, to finish as offline");
				this.finish();
			}
		}
	}

	/**
	 * Schedules the exit teardown and saves a thumbnail, unless a permission request caused the
	 * pause.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "## onPause");
		if (!this.permissionRequesting) {
			this.uiHandler.removeMessages(MSG_USER_EXITING);
			this.uiHandler.sendEmptyMessageDelayed(MSG_USER_EXITING, 500);

			this.saveSnapshot();

			this.prevDayButton.setEnabled(false);
			this.nextDayButton.setEnabled(false);
		}
	}

	/**
	 * Applies the stored previewMute to both icons and to the player, and does nothing to the
	 * player while it is null.
	 */
	private void updateMuteIcons() {
		Boolean mute = this.prefs.getBoolean("previewMute", false);
		if (mute) {
			this.muteButton.setImageResource(R.drawable.preview_0321);
			this.muteButtonLandscape.setImageResource(R.drawable.preview_0320);

			if (this.mediaPlayer != null) {
				this.mediaPlayer.mute(true);
			}
		} else {
			this.muteButton.setImageResource(R.drawable.preview_032d);
			this.muteButtonLandscape.setImageResource(R.drawable.preview_032c);

			if (this.mediaPlayer != null) {
				this.mediaPlayer.mute(false);
			}
		}
	}

	/**
	 * Writes the current frame to thumbnailDir/<serial>.jpg for initView next time, and posts
	 * LiveStopEvent. For an unrotated device it stores 360 under the device id, so the next
	 * readIntentExtras gets a nonzero rotateDegree and initPlayer takes its rotated branch.
	 */
	private void saveSnapshot() {
		if (this.mediaPlayer != null) {
			File file = new File(AppSettings.thumbnailDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			String fileName = AppSettings.thumbnailDir + "/" + this.serialNum + ".jpg";
			Log.d(TAG, "to snapshot file:" + fileName);
			this.mediaPlayer.snapshot(fileName);

			if (!this.isRotated) {
				SharedPreferences.Editor editor = this.prefs.edit();
				this.rotateDegree = 360;
				editor.putInt(this.deviceInfo.deviceid, 360);
				editor.commit();
			}
			EventBus.getDefault().post(new LiveStopEvent());
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}

	// Starts the session timer; the session is ended after three minutes.
	private void startRecordingTimer() {
		this.playbackTimer.setBase(SystemClock.elapsedRealtime());

		// This is computed right after setBase, so minutes is 0 and the format becomes 00:%s; the
		// leading zero is fixed text.
		int minutes = (int) ((SystemClock.elapsedRealtime() - this.playbackTimer.getBase()) / 1000 / 60);
		this.playbackTimer.setFormat("0" + String.valueOf(minutes) + ":%s");
		this.playbackTimer.setTextColor(this.getResources().getColor(R.color.policy_013f));
		this.playbackTimer.start();

		// The listener is replaced on each call and the base is reset each time, so every restart
		// starts the limit over.
		this.playbackTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				if (SystemClock.elapsedRealtime() - chronometer.getBase() >= 3 * 60 * 1000) {
					playbackTimer.stop();
					VLockApplication.showToast(R.string.live_exit_for_battery_power);
					finish();
				}
			}
		});
	}

	/**
	 * Opens the stream on the player. It registers callbacks, sets panorama mode, and passes the
	 * live flag to setDataSource for anything but playback. It then shows the buffering UI and
	 * restarts the 3-second speed ticker.
	 */
	private void startStream() {
		this.mediaPlayer.setVisibility(View.VISIBLE);
		this.mediaPlayer.registerCallback(this);

		final String url = buildStreamUrl();
		if (deviceInfo.isPano()) {
			this.mediaPlayer.setParameter("media-panorama-video", "1");
		} else {
			this.mediaPlayer.setParameter("media-panorama-video", "0");
		}
		this.mediaPlayer.setDataSource(url, this.playbackMode != MODE_HISTORY_RECORD);
		this.mediaPlayer.start();
		this.uiHandler.sendEmptyMessage(MSG_BUFFERING);

		this.uiHandler.removeMessages(MSG_UPDATE_SPEED);
		this.uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_SPEED, 3000);
	}

	private String buildStreamUrl() {
		String url = "url://did=" + this.deviceId;
		if (this.playId != null && !this.playId.isEmpty()) {
			url += "//playid=" + this.playId;
		}

		Log.i(TAG, "MediaPlayer url = " + url);
		return url;
	}

	/**
	 * Updates the mode button art for modes 0, 2 and 1 and stores the mode as the AppSettings
	 * counter; any other value is only stored.
	 */
	private void setDisplayMode(int mode) {
		if (mode == 0) {
			this.modeButtons[0].setResources(R.drawable.preview_030b, R.drawable.preview_030c, R.string.str_panorama);
		} else if (mode == 2) {
			this.modeButtons[0].setResources(R.drawable.preview_0155, R.drawable.preview_0156, R.string.str_crystalball);
		} else if (mode == 1) {
			this.modeButtons[0].setResources(R.drawable.preview_0061, R.drawable.preview_0062, R.string.str_asteroid);
		}

		AppSettings.getInstance().setCounter(mode);
	}

	/**
	 * Cycles 0 to 1 to 2 and back to 0; any stored value other than 0 or 1 goes to 0.
	 */
	private void switchDisplayMode() {
		int current = AppSettings.getInstance().getCounter();
		int next = 0;
		if (current == 0) {
			next = 1;
		} else if (current == 1) {
			next = 2;
		}
		this.mediaPlayer.onMode(next);
		setDisplayMode(next);
	}

	private void refreshFullscreen() {
		if (this.isFullscreen) {
			this.restoreWindowLayout();
		} else {
			this.enterFullscreen();
		}
	}

	/**
	 * Requests live from the cloud. It needs the surface, serial and id, shows the waiting or
	 * suspend text, and sets liveFlag to 1. It sends the P2P or preview request unless speedUp is
	 * set, then arms the 30-second timeout that MSG_LIVE_START, MSG_BUFFERING or stopLiving
	 * cancel.
	 */
	private void startLiving() {
		if (this.surface == null) {
			Log.e(TAG, "startLiving err: mSurface is null");
			return;
		}

		if (this.serialNum == null) {
			Log.e(TAG, "startLiving err: mSerialNum is null");
			return;
		}

		if (this.deviceId == null) {
			Log.e(TAG, "startLiving: mDeviceID is null");
			return;
		}

		if (this.deviceInfo.getStatus() == CloudDeviceInfo.DEVICE_STATUS_ONLINE) {
			this.uiHandler.sendEmptyMessage(MSG_WAITING_DEVICE);
		} else if (this.deviceInfo.getStatus() == CloudDeviceInfo.DEVICE_STATUS_SUSPEND) {
			this.uiHandler.sendEmptyMessage(MSG_DEVICE_SUSPEND);
		}

		this.setLiveFlag(1);
		if (!this.speedUp) {
			if (deviceInfo.isFeatureSupport(CloudDeviceInfo.FEATURE_SUPPORT_REALTIME_P2P)) {
				CloudUtil.getInstance().rtp2pVideo(1, this.deviceId, this.cameraId, false);
			} else {
				// Non-P2P devices ask for 1280x720 starting at offset 0.
				CloudUtil.getInstance().previewVideo(deviceId, 0L, 1280, 720);
			}
		}
		this.speedUp = false;
		this.liveStartTime = System.currentTimeMillis();
		this.firstFrameTime = 0;
		Log.d(TAG, "startLiving...");

		if (this.resolutionSpinner != null) {
			this.resolutionSpinner.setSelectedIndex(1);
		}

		this.uiHandler.sendEmptyMessageDelayed(MSG_LIVE_TIMEOUT, 30 * 1000);
	}

	/**
	 * Checks permission and free space, then starts the player recording into cameraDir after 5
	 * seconds. The file name encodes the start time, adds a rotate suffix on rotated devices, and
	 * uses a Panolivestream prefix for panocam.
	 */
	private void startRecording() {
		if (!this.checkStoragePermission(1)) {
			return;
		}

		if (this.hasLowStorage()) {
			VLockApplication.showToast(R.string.no_capacity);
			return;
		}

		// This is set before the mediaReady check, so it changes even when recording does not
		// start.
		this.recordStartTime = System.currentTimeMillis();
		if (!this.mediaReady) {
			Log.d(TAG, "preview data has not be ready, return");
			return;
		}
		this.recordState = RECORD_TYPE_MIC;
		SoundPlayer.playSoundTwo();

		this.recordButton.setImageResource(R.drawable.preview_0327);
		this.recordButtonLandscape.setImageResource(R.drawable.preview_0326);
		this.recordingIndicator.setVisibility(View.VISIBLE);

		String fileName;
		if (this.isRotated) {
			fileName = AppSettings.cameraDir + "/livestream-" + this.formatTimestamp(this.recordStartTime) + "rotate" + this.rotateDegree + ".mp4";
			if (this.deviceInfo.getCat().equals("panocam")) {
				fileName = AppSettings.cameraDir + "/Panolivestream-" + this.formatTimestamp(this.recordStartTime) + "rotate" + this.rotateDegree + ".mp4";
			}
		} else {
			fileName = AppSettings.cameraDir + "/livestream-" + this.formatTimestamp(this.recordStartTime) + ".mp4";
			if (this.deviceInfo.getCat().equals("panocam")) {
				fileName = AppSettings.cameraDir + "/Panolivestream-" + this.formatTimestamp(this.recordStartTime) + ".mp4";
			}
		}

		final String path = fileName;
		final long startTime = this.recordStartTime;
		// The delayed start runs only if recording is still on and no newer start has replaced
		// recordStartTime. A stop and restart within 5 seconds therefore starts only the newer
		// recording.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (recordState == RECORD_TYPE_MIC && recordStartTime == startTime) {
					mediaPlayer.startRecord(path, 10);
				}
			}
		}, 5000);
	}

	private void stopRecording() {
		// Resets state and calls stopRecord on every call; MSG_RECORD_DONE then decides whether
		// the file is kept.
		this.recordStopTime = System.currentTimeMillis();
		this.recordState = RECORD_TYPE_NONE;
		SoundPlayer.playSoundThree();

		this.recordButton.setImageResource(R.drawable.preview_0325);
		this.recordButtonLandscape.setImageResource(R.drawable.preview_0324);
		this.recordingIndicator.setVisibility(View.GONE);

		this.mediaPlayer.stopRecord();
		this.uiHandler.sendEmptyMessage(MSG_RECORD_DONE);
	}

	private void switchCamera() {
		// Needs a first frame and ignores taps within 1 second of the last switch. It toggles
		// cameraId between 0 and 1, updates the label, and tells the device.
		if (!this.firstFrameShown) {
			VLockApplication.showToast(R.string.please_wait);
			return;
		}
		long current = System.currentTimeMillis();
		if (current - this.lastSwitchTime < 1000) {
			return;
		}

		this.lastSwitchTime = current;

		if (this.cameraId == 0) {
			this.cameraId = 1;
			this.camSideText.setText("内");
		} else {
			this.cameraId = 0;
			this.camSideText.setText("外");
		}
		CloudUtil.getInstance().switchCamId(this.deviceId, this.cameraId);
	}

	/**
	 * yyyyMMddHHmmss in the default locale and time zone, used in recording names.
	 */
	private String formatTimestamp(long ts) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(ts));
	}

	/**
	 * Checks permission and space, flashes a frame for 50 ms, and asks the player to save a JPEG
	 * named with millisecond time (Pano_ prefix for pano). MSG_SNAPSHOT_DONE follows 1 second
	 * later with the path.
	 */
	private void takePhoto() {
		if (!this.checkStoragePermission(0)) {
			return;
		}

		if (this.hasLowStorage()) {
			VLockApplication.showToast(R.string.no_capacity);
			return;
		}

		SoundPlayer.playSoundOne();
		final TextView photoFrame = (TextView) this.findViewById(R.id.take_photo);
		photoFrame.setVisibility(View.VISIBLE);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				photoFrame.setVisibility(View.GONE);
			}
		}, 50);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
		String fileName = AppSettings.cameraDir + "/P_" + formatter.format(new Date()) + ".jpg";
		if (this.deviceInfo.isPano()) {
			fileName = AppSettings.cameraDir + "/Pano_" + formatter.format(new Date()) + ".jpg";
		}

		this.mediaPlayer.snapshot(fileName);

		Message message = new Message();
		message.what = MSG_SNAPSHOT_DONE;
		message.obj = fileName;
		uiHandler.sendMessageDelayed(message, 1000);
	}

	private void exitFullscreen() {
		this.restoreWindowLayout();

		// Rotated devices keep their orientation; the rest are forced back to portrait.
		if (this.isRotated) {
			return;
		}

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Rotated devices only hide the portrait chrome. The rest also set immersive system UI flags
	 * and the window fullscreen flag, then show the pano or lock side bars.
	 */
	private void enterFullscreen() {
		if (this.isRotated) {
			this.fullscreenButton.setImageResource(R.drawable.preview_031c);
			this.bottomControls.setVisibility(View.GONE);
			this.toolbarLayout.setVisibility(View.GONE);
			this.rulerLayout.setVisibility(View.GONE);
			this.portraitControls.setVisibility(View.GONE);
			this.topLayout.setVisibility(View.INVISIBLE);

			this.isFullscreen = true;
			return;
		}

		// hide navigation bar
		this.isFullscreen = true;
		int uiOptions = this.getWindow().getDecorView().getSystemUiVisibility();
		// Each flag needs its own API level: hide-navigation 14, fullscreen 16, immersive 18.
		if (Build.VERSION.SDK_INT >= 14) {
			uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			if (Build.VERSION.SDK_INT >= 16) {
				uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
				if (Build.VERSION.SDK_INT >= 18) {
					uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
				}
			}
		}

		this.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.fullscreenButton.setImageResource(R.drawable.preview_031c);
		this.bottomControls.setVisibility(View.GONE);
		this.toolbarLayout.setVisibility(View.GONE);
		this.rulerLayout.setVisibility(View.GONE);
		this.portraitControls.setVisibility(View.GONE);
		this.topLayout.setVisibility(View.INVISIBLE);

		if (this.deviceInfo.isPano()) {
			this.panoControls.setVisibility(View.VISIBLE);

			this.linkageButton.setVisibility(View.VISIBLE);
			this.sensorButton.setVisibility(View.INVISIBLE);
			this.vrButton.setVisibility(View.INVISIBLE);

			// Applies the remembered sensor state again and turns VR off each time full screen is
			// entered.
			if (this.sensorEnabled) {
				this.mediaPlayer.registerSensor();
				this.sensorButton.setImageResource(R.drawable.preview_015e);
			} else {
				this.mediaPlayer.unregisterSensor();
				this.sensorButton.setImageResource(R.drawable.preview_015c);
			}
			this.mediaPlayer.setVR(false);
			this.vrEnabled = false;
			this.vrButton.setImageResource(R.drawable.preview_03f4);
		}

		if (this.deviceInfo.isLock()) {
			this.lockControls.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Non-rotated devices hide the landscape buttons and request landscape. The rotation then
	 * reaches onConfigurationChanged, which calls enterFullscreen.
	 */
	private void toggleFullscreen() {
		if (this.isRotated) {
			this.enterFullscreen();
			return;
		}

		this.isFullscreen = true;

		this.rightVolumeBtn.setVisibility(View.INVISIBLE);
		this.muteButtonLandscape.setVisibility(View.INVISIBLE);
		this.snapshotButtonLandscape.setVisibility(View.INVISIBLE);
		this.recordButtonLandscape.setVisibility(View.INVISIBLE);
		this.fullscreenButtonLandscape.setVisibility(View.INVISIBLE);
		this.unlockButton.setVisibility(View.INVISIBLE);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * Keeps liveFlag and the liveflag pref in step; commit writes them synchronously.
	 */
	private void setLiveFlag(int newFlag) {
		Log.d(TAG, "updateLiveFlag " + this.liveFlag + " >> " + newFlag);
		this.liveFlag = newFlag;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("liveflag", newFlag);
		editor.commit();
	}

	/**
	 * Updates the battery icon from a getbattery message for this device. level sets
	 * batteryPercent in integer steps: level 5 gives 2 × 100 / 4 = 50, and level 8 gives 100. When
	 * not charging, percent picks the icon band (80–100, 40–79, 10–39, below 10).
	 */
	private void handleBatteryInfo(JSONObject jso) {
		if (!this.deviceInfo.hasBattery()) {
			return;
		}

		if (!jso.optString("peer").equals(this.deviceInfo.deviceid)) {
			return;
		}
		int voltage = jso.optInt("battery");
		int level = jso.optInt("level", -1);
		int charger = jso.optInt("state", 0);
		int percent = jso.optInt("percent", -1);

		if (level != -1) {
			this.batteryPercent = level / 2 * 100 / 4;
		}
		if (charger == 1) { // charging
			this.batteryIcon.setImageResource(R.drawable.preview_007d);
			this.batteryIcon.clearAnimation();
		} else {
			if (percent <= 100 && percent >= 80) {
				this.batteryIcon.setImageResource(R.drawable.preview_007c);
			} else if (percent < 80 && percent >= 40) {
				this.batteryIcon.setImageResource(R.drawable.preview_007b);
			} else if (percent < 40 && percent >= 10) {
				this.batteryIcon.setImageResource(R.drawable.preview_007a);
			} else if (percent < 10) {
				this.batteryIcon.setImageResource(R.drawable.preview_0079);
			}
			// Blinks and starts reminders at 20 percent or less, or, with no percent given, when
			// the battery value is 3230 or below.
			if ((percent == -1 && voltage <= 3230) || (percent >= 0 && percent <= 20)) {
				this.batteryIcon.startAnimation(this.blinkAnimation);
				if (!uiHandler.hasMessages(MSG_LOW_BATTERY)) {
					this.uiHandler.sendEmptyMessage(MSG_LOW_BATTERY);
				}
			} else {
				this.batteryIcon.clearAnimation();
				this.uiHandler.removeMessages(MSG_LOW_BATTERY);
			}
		}
		this.batteryIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns true only when both read and write are granted. Otherwise it explains, starts a
	 * request and returns false, so the user has to press the button again.
	 */
	private boolean checkStoragePermission(final int type) {
		boolean hasWrite = PasswordUtils.isPermissionGranted(this, "android.permission.WRITE_EXTERNAL_STORAGE");
		boolean hasRead = PasswordUtils.isPermissionGranted(this, "android.permission.READ_EXTERNAL_STORAGE");

		if (hasWrite && hasRead) {
			return true;
		}

		SnackBarUtil.showSnackBar(this, R.string.permission_explain_storage, R.string.permission_use_for_capture);
		this.requestRuntimePermissions(REQUEST_STORAGE_PERM,
				"android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_EXTERNAL_STORAGE");
		return false;
	}

	/**
	 * Returns to the portrait chrome, clears the immersive flags and the window fullscreen flag,
	 * sets isFullscreen to false, and turns VR off for pano devices.
	 */
	public void restoreWindowLayout() {
		this.portraitControls.setVisibility(View.VISIBLE);
		this.landscapeControls.setVisibility(View.GONE);
		this.panoControls.setVisibility(View.GONE);
		this.lockControls.setVisibility(View.GONE);
		this.toolbarLayout.setVisibility(View.VISIBLE);
		this.topLayout.setVisibility(View.VISIBLE);
		if (!this.deviceInfo.isDoorBell() || !isVH820Module()) {
			this.deviceInfo.isLock();
		}

		this.isFullscreen = false;

		int uiOptions = this.getWindow().getDecorView().getSystemUiVisibility();
		if (Build.VERSION.SDK_INT >= 14) {
			uiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		if (Build.VERSION.SDK_INT >= 16) {
			uiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if (Build.VERSION.SDK_INT >= 18) {
			uiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE;
		}
		this.getWindow().getDecorView().setSystemUiVisibility(uiOptions);

		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.fullscreenButton.setImageResource(R.drawable.preview_032b);

		if (this.deviceInfo.isPano()) {
			this.mediaPlayer.setVR(false);
		}
	}

	private void handleStartCommand(JSONObject jsonObject) {
		// Ignored once the surface is gone or when the start flag is 0.
		if (this.surface == null) {
			Log.w(TAG, "Surface has destroyed, discard this command");
			return;
		}

		// check start flag
		if (jsonObject.optInt("start", 0) == 0) {
			return;
		}

		startLiveFromJson(jsonObject);
	}

	public static void showHintIf(boolean show) {
		if (show) {
			VLockApplication.showToast(R.string.event_doorbell_title);
		}
	}

	/**
	 * The list field is a bracketed flat list of start,duration pairs in seconds. For example,
	 * [100,50,300,20] gives ranges 100–150 and 300–320, and lastActiveTime becomes 320 + 360 =
	 * 680. An empty list clears the ruler and sets lastActiveTime to 0, which seekPlayback treats
	 * as nothing to play.
	 */
	private void handleHistoryList(JSONObject jsonObject) {
		int starttime = jsonObject.optInt("starttime");
		int endtime = jsonObject.optInt("endtime");
		String timeStr = jsonObject.optString("list");
		if (timeStr.equals("[]")) {
			this.clearRuler();
			this.lastActiveTime = 0;
			return;
		}

		this.timeRanges.clear();
		this.clearRuler();
		timeStr = timeStr.replace("[", "");
		timeStr = timeStr.replace("]", "");
		String timeStrArray[] = timeStr.split(",");
		// the list holds pairs of start time and duration
		for (int i = 0; i < timeStrArray.length; i += 2) {
			long startTime = Long.parseLong(timeStrArray[i]);
			long endTime = Long.parseLong(timeStrArray[i]);
			endTime = endTime + Long.parseLong(timeStrArray[i + 1]);
			TimeRange range = new TimeRange(startTime, endTime);
			this.timeRanges.add(range);
		}

		// lastActiveTime comes from the last pair in list order, one 360-second unit past its end.
		this.lastActiveTime = this.timeRanges.get(this.timeRanges.size() - 1).endTime + 360;
		updateRulerUnits(this.timeRanges, starttime, endtime);
	}

	/**
	 * Applies a getdevinfo reply. A lock without autolock 1 gets a disabled lock-door button. For
	 * non-pano devices, sensorres 1088 keeps three resolutions, while 720 or a lock switch to two.
	 * sensorrot 90, 180 or 270 becomes player rotation 90, 180 or -90, saved under the device id,
	 * and 0 undoes an earlier rotation.
	 */
	private void handleDeviceInfo(JSONObject jso) {
		int sensorRes = jso.optInt("sensorres");
		int sensorRot = jso.optInt("sensorrot");
		int autoLock = jso.optInt("autolock");
		Log.d(TAG, "getdeviceinfo : sensorres : " + sensorRes + " , sensorrot : " + sensorRot + " , autolock : " + autoLock);

		if (this.deviceInfo.isLock() && autoLock != 1) {
			this.lockDoorButton.setClickable(false);
			this.lockDoorButton.setImageResource(R.drawable.preview_0269);
		}

		if (!this.deviceInfo.isPano()) {
			if (sensorRes == 1088) {
				this.highResDefault = true;
			} else if (sensorRes == 720) {
				this.highResDefault = false;
				List<String> dataset1 = new LinkedList<>(Arrays.asList(this.getString(R.string.resolution_720P), this.getString(R.string.resolution_480P)));
				this.resolutionSpinner.attachDataSource(dataset1);
			} else if (this.deviceInfo.isLock()) {
				this.highResDefault = false;
				List<String> dataset1 = new LinkedList<>(Arrays.asList(this.getString(R.string.resolution_720P), this.getString(R.string.resolution_480P)));
				this.resolutionSpinner.attachDataSource(dataset1);
			} else {
				this.highResDefault = true;
			}

			if (sensorRot != 0) {
				SharedPreferences.Editor editor = this.prefs.edit();
				if (sensorRot == 90) {
					// The player is rotated only when not already rotated, so a change between two
					// nonzero angles updates rotateDegree without applying it again.
					if (!this.isRotated) {
						this.mediaPlayer.setPlayerRotate(90);
					}
					this.isRotated = true;
					this.rotateDegree = 90;
				} else if (sensorRot == 180) {
					if (!this.isRotated) {
						this.mediaPlayer.setPlayerRotate(180);
					}
					this.isRotated = true;
					this.rotateDegree = 180;
				} else if (sensorRot == 270) {
					if (!this.isRotated) {
						this.mediaPlayer.setPlayerRotate(-90);
					}
					this.isRotated = true;
					this.rotateDegree = -90;
				}
				editor.putInt(this.deviceInfo.deviceid, this.rotateDegree);
				editor.commit();
			} else {
				if (this.isRotated) {
					SharedPreferences.Editor editor = this.prefs.edit();
					this.rotateDegree = 0;
					editor.putInt(this.deviceInfo.deviceid, 0);
					editor.commit();

					this.mediaPlayer.setPlayerRotate(0);
				}

				this.isRotated = false;
			}
		}
	}

	/**
	 * Switches the player to the stream announced in a start message for this device. It stores
	 * the play id, stops the old stream locally, and resets counters. A positive time chooses
	 * playback, otherwise live. It then opens the stream and enables date navigation and battery
	 * polling.
	 */
	private void startLiveFromJson(JSONObject jsonObject) {
		if (!this.isSameDevice(jsonObject)) {
			return;
		}

		this.playId = jsonObject.optString("playid");
		this.stopLiving(this.playbackMode, "enter live or switch to playback", false);
		this.bytesDownloaded = 0;
		this.bytesAtLastTick = 0;
		// playbackTimer must be set before setPlaybackMode, which starts the timer through it.
		this.playbackTimer = this.liveTimer;

		if (0L < jsonObject.optLong("time")) {
			this.setPlaybackMode();
		} else {
			this.setLiveMode();

			// Missing w and h default to 1280x720.
			int w = jsonObject.optInt("w", 1280);
			int h = jsonObject.optInt("h", 720);
			try {
				this.selectResolution(w, h);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (this.firstFrameShown) {
				this.startRecordingTimer();
			}
		}
		this.playbackTimer = this.liveTimer;

		this.statusText.setText(" ");
		this.startStream();

		if (this.playbackMode == MODE_HISTORY_RECORD) {
			this.resolutionSpinner.setVisibility(View.GONE);
		} else if (this.playbackMode == MODE_REALTIME_VIDEO) {
			this.resolutionSpinner.setVisibility(View.VISIBLE);
			if (deviceInfo.isFeatureSupport(CloudDeviceInfo.FEATURE_NO_PREVIEW_RESOLUTION)) {
				this.resolutionSpinner.setVisibility(View.GONE);
			}
		}

		this.prevDayButton.setEnabled(true);
		this.nextDayButton.setEnabled(true);
		this.uiHandler.sendEmptyMessage(MSG_GET_BATTERY);
		if (this.errorDialog != null && this.errorDialog.isShowing()) {
			this.errorDialog.dismiss();
		}

		this.showMobileDataTip();

		if (this.deviceInfo.getStatus() == CloudDeviceInfo.DEVICE_STATUS_ONLINE) {
			this.uiHandler.sendEmptyMessage(MSG_WAITING_DEVICE);
		}
	}

	private void showMobileDataTip() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.appContext);
		if (sp.getBoolean("enable_mobile_tip", true) && PasswordUtils.getNetworkType(this.appContext) == 2) {
			VLockApplication.showToast(R.string.tip_mobile_flow);
		}
	}

	private String todayDateText() {
		return new SimpleDateFormat("yyyy-MM-dd").format(Long.valueOf(System.currentTimeMillis()));
	}

	/**
	 * Calendar is lenient, so day − 1 on the first of a month rolls back to the last day of the
	 * previous month; nextDay rolls forward the same way.
	 */
	private String previousDay(String dateString) {
		Calendar c = Calendar.getInstance();
		Date date = null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd").parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		c.setTime(date);
		int day = c.get(Calendar.DATE);
		c.set(Calendar.DATE, day - 1);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private String nextDay(String dateString) {
		Calendar c = Calendar.getInstance();
		Date date = null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd").parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		c.setTime(date);
		int day = c.get(Calendar.DATE);
		c.set(Calendar.DATE, day + 1);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/**
	 * Dual-camera devices get the switch button and its label; the rest get tighter modeText
	 * margins instead.
	 */
	private void setupCameraSwitch() {
		if (this.isDualCamera()) {
			this.switchCamButton = (ImageView) this.findViewById(R.id.preview_switch_camera);
			this.camSideText = (TextView) this.findViewById(R.id.preview_switch_camera_text);
			this.switchCamButton.setVisibility(View.VISIBLE);
			this.camSideText.setVisibility(View.VISIBLE);
			this.switchCamButton.setOnClickListener(this.cameraSwitchListener);
			this.camSideText.setOnClickListener(this.cameraSwitchListener);
		} else {
			final ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) this.modeText.getLayoutParams();
			p.leftMargin = 5;
			p.topMargin = 10;
			p.rightMargin = 5;
			p.bottomMargin = 10;
			this.modeText.setLayoutParams(p);
			this.modeText.requestLayout();
		}
	}

	private View.OnClickListener cameraSwitchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switchCamera();
		}
	};

	/**
	 * Grays out the open-lock button, with saturation 0, when pressing it will show the warning.
	 */
	private void applyGrayscaleFilter() {
		if (this.isDoorbellOpenDoor() && !this.isFromLock) {
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
			this.openLockButton.setColorFilter(cf);
		}
	}

	/**
	 * Reads the serialized CloudDeviceInfo and the launch flags. prefs must already be set,
	 * because the saved rotation for this device id is read last, falling back to the current
	 * rotateDegree.
	 */
	private void readIntentExtras(final Intent data) {
		this.deviceInfo = (CloudDeviceInfo) data.getSerializableExtra("CloudDeviceInfo");
		this.serialNum = this.deviceInfo.getSerialnum();
		this.deviceId = this.deviceInfo.getDeviceid();
		this.deviceName = this.deviceInfo.getDevicename();
		this.liveTriggerTime = data.getLongExtra("LiveTriggerStart", 0);
		this.isDoorbell = data.getBooleanExtra("doorbell", false);
		this.speedUp = data.getBooleanExtra("livespeedup", false);
		this.isFromLock = data.getBooleanExtra("IsFromLock", true);
		this.rotateDegree = this.prefs.getInt(this.deviceId, this.rotateDegree);
	}

	/**
	 * Subtracts hours, minutes and seconds from now. The millisecond part stays and is dropped by
	 * the division: 14:30:15.250 becomes midnight plus 0.25 seconds, which truncates to midnight
	 * in seconds.
	 */
	private long todayStartUnix() {
		Date date = new Date();
		GregorianCalendar c = new GregorianCalendar();
		c.setTime(date);
		Date now = new Date(date.getTime() - c.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000 -
				c.get(Calendar.MINUTE) * 60 * 1000 - c.get(Calendar.SECOND) * 1000);
		return now.getTime() / 1000;
	}

	/**
	 * Stops the local player and the loading UI. With force it also tells the device to stop and
	 * resets playbackMode. Sessions older than 2 seconds are reported with their length from the
	 * first frame: 12.4 seconds of video reports 12, and no frame reports 0.
	 */
	private void stopLiving(int oldMode, String message, final boolean force) {
		Log.d(TAG, "stopLiving state:" + oldMode + ", reason:" + message + ",force:" + force);

		if (force) {
			if (this.deviceInfo.isFeatureSupport(CloudDeviceInfo.FEATURE_SUPPORT_REALTIME_P2P)) {
				CloudUtil.getInstance().rtp2pVideo(0, this.deviceId, this.cameraId, false);
				this.firstFrameShown = false;
			} else {
				CloudUtil.getInstance().previewStop(this.deviceId, -1L);
			}
			this.playbackMode = MODE_INITIAL;
		}

		if (this.mediaPlayer != null) {
			this.mediaPlayer.stopRecord();
			this.mediaPlayer.stop();
			this.mediaPlayer.unregisterCallback(this);
		}

		this.loadingIcon.setVisibility(View.INVISIBLE);
		this.statusLabel.setVisibility(View.INVISIBLE);
		this.loadingView.setVisibility(View.INVISIBLE);
		this.uiHandler.removeMessages(MSG_LIVE_TIMEOUT);

		this.tickCounter = 0;
		this.bytesAtLastTick = 0;
		if (this.liveStartTime > 0 && System.currentTimeMillis() - this.liveStartTime > 2000) {
			int duration = this.firstFrameTime > 0 ? (int) (System.currentTimeMillis() - this.firstFrameTime) : 0;
			ActionTracker.report("living", duration / 1000, 10000);
		}

		this.firstFrameTime = 0;
		this.liveStartTime = 0;
	}

	/**
	 * Asks for a history stream starting one 360-second unit before the requested second, and sets
	 * liveFlag to 2.
	 */
	private void startPlaybackAt(long unixTimestamp) {
		if (this.serialNum == null) {
			Log.e(TAG, "mSerialNum is null, error...");
			return;
		}

		if (this.deviceId == null) {
			Log.e(TAG, "mDeviceID is null, error...");
			return;
		}

		this.uiHandler.sendEmptyMessage(MSG_WAITING_DEVICE);
		Log.e(TAG, "Send start Live(Playback) command to device");

		this.setLiveFlag(2);
		CloudUtil.getInstance().previewVideo(this.deviceId, unixTimestamp - 360L);
	}

	/**
	 * Maps a reported size to a spinner index for the current list. With three entries, 1920x1080,
	 * 1280x720 and 640x368 give 0, 1 and 2. With two entries, 1280x720 and 640x368 give 0 and 1.
	 * Any other size selects the 720p entry.
	 */
	private void selectResolution(int w, int h) throws Exception {
		if (this.highResDefault) {
			if (w == 1280 && h == 720) {
				this.resolutionSpinner.setSelectedIndex(1);
			} else if (w == 1920 && h == 1080) {
				this.resolutionSpinner.setSelectedIndex(0);
			} else if (w == 640 && h == 368) {
				this.resolutionSpinner.setSelectedIndex(2);
			} else {
				this.resolutionSpinner.setSelectedIndex(1);
			}
		} else {
			if (w == 1280 && h == 720) {
				this.resolutionSpinner.setSelectedIndex(0);
			} else if (w == 640 && h == 368) {
				this.resolutionSpinner.setSelectedIndex(1);
			} else {
				this.resolutionSpinner.setSelectedIndex(0);
			}
		}
	}

	/**
	 * 524288000 bytes is 500 × 1024 × 1024. Less free space than that on the data partition blocks
	 * photos and recordings.
	 */
	public boolean hasLowStorage() {
		StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
		return fs.getBlockSizeLong() * fs.getAvailableBlocksLong() < 524288000L;
	}

	// Marks each 6-minute unit of the 24-hour ruler that has recordings.
	private void updateRulerUnits(ArrayList<TimeRange> timeRanges, long startTime, long endTime) {
		// Unit i covers startTime + 360·i up to startTime + 360·(i+1), so 240 units make 86400
		// seconds. A range marks the unit holding its start (start ≥ unit start, < unit end) or
		// its end (end > unit start, ≤ unit end), plus one unit after that for each whole 360
		// seconds between that unit's end and the range end.
		Map<Integer, Integer> unitStates = new HashMap<>();
		for (int i = 0; i < 240; i++) {
			for (int j = 0; j < this.timeRanges.size(); j++) {
				// Worked case: a range from 400 to 1500 seconds past startTime marks unit 1 by its
				// start, units 2 and 3 by the carry ((1500 − 720) / 360 = 2), and unit 4 by its
				// end.
				long unitStart = i * 60 * 6 + startTime;
				if ((timeRanges.get(j).startTime >= unitStart && timeRanges.get(j).startTime < (i + 1) * 60 * 6 + startTime) ||
						(timeRanges.get(j).endTime > unitStart && timeRanges.get(j).endTime <= (i + 1) * 60 * 6 + startTime)) {
					unitStates.put(i, 1);
					long unitEnd = (i + 1) * 60 * 6 + startTime;
					if (timeRanges.get(j).endTime > unitEnd) {
						for (int k = 0; k < (timeRanges.get(j).endTime - unitEnd) / 360L; k++) {
							unitStates.put(i + k + 1, 1);
						}
					}
				} else if (unitStates.get(i) == null || unitStates.get(i).intValue() != 1) {
					// Writes 0 only when no earlier range has marked the unit, so marks from
					// starts and carries are kept.
					unitStates.put(i, 0);
				}
			}
		}
		this.ruler.setUnit(unitStates);
	}

	/**
	 * Reads the status of a live start reply. 2 reports a playback failure, 4 reports busy and
	 * closes, and 5 reports no permission. 3 shows a keep-live toast and still continues.
	 * Otherwise bk becomes bookmark and the debug source label before startLiveFromJson opens the
	 * stream.
	 */
	private void handleLiveStartEvent(CloudEvent event) {
		if (this.surface == null) {
			Log.w(TAG, "Surface has destroyed, discard this command");
			return;
		}

		JSONObject jsonObject = event.getJso();

		int liveStartStatus = jsonObject.optInt("status");
		if (liveStartStatus == 2) {
			Log.w(TAG, "livestart failed. status CREATE_LIVE_STATUS_FAIL");
			this.playbackMode = MODE_INITIAL;
			this.uiHandler.sendEmptyMessage(MSG_PLAYBACK_FAILED);
			return;
		}

		if (liveStartStatus == 4) {
			Log.w(TAG, "livestart failed. status CREATE_LIVE_STATUS_BUSY");
			this.playbackMode = MODE_INITIAL;
			this.uiHandler.sendEmptyMessage(MSG_SERVICE_BUSY);
			return;
		}

		if (liveStartStatus == 3) {
			Log.d(TAG, "livestart keep current live");
			this.uiHandler.sendEmptyMessage(MSG_KEEP_LIVE);
		} else if (liveStartStatus == 5) {
			Log.d(TAG, "livestart failed. status CREATE_LIVE_STATUS_NOPERMISSION");
			this.uiHandler.sendEmptyMessage(MSG_NO_PLAYBACK_PERMISSION);
			return;
		}

		this.sourceTag = "P2P";
		this.bookmark = jsonObject.optString("bk");
		if (!this.bookmark.isEmpty()) {
			this.sourceTag = this.bookmark;
		}

		this.startLiveFromJson(jsonObject);
	}

	/**
	 * Rejects messages whose deviceid differs. When both ids are empty, the unauthorized self-test
	 * label is shown and the message is still accepted.
	 */
	private boolean isSameDevice(JSONObject jsonObject) {
		String id = jsonObject.optString("deviceid");
		if (!id.equals(this.deviceId)) {
			Log.w(TAG, "invalid deviceid. want: " + this.deviceId + " got: " + id);
			return false;
		}

		if (id.isEmpty()) {
			final TextView testText = (TextView) this.findViewById(R.id.ap_selftest_unauthorized);
			testText.setVisibility(View.VISIBLE);
		}

		return true;
	}

	/**
	 * Shows the open-lock result. Codes 0, -3, -2, 6 and -1 or 2 have their own strings, and any
	 * other code is shown as a number. The keyboard left by the password dialog is then hidden.
	 */
	private void handleOpenLockResult(JSONObject jso) {
		if (!jso.optString("peer").equals(this.deviceInfo.deviceid)) {
			return;
		}

		int resultCode = jso.optInt("result", 0);
		String message;
		switch (resultCode) {
			case 0:
				message = this.getString(R.string.open_lock_ret0);
				break;
			case -3:
				message = this.getString(R.string.open_lock_ret3);
				break;
			case -2:
				message = this.getString(R.string.open_lock_ret2);
				break;
			case -1:
			case 2:
				message = this.getString(R.string.open_lock_ret1);
				break;
			case 6:
				message = this.getString(R.string.open_lock_ret6);
				break;
			default:
				message = this.getString(R.string.fretcode_err_code_x, Integer.valueOf(resultCode));
				break;
		}
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
				.setTitle(this.getString(R.string.app_name))
				.setMessage(message)
				.setIcon(R.drawable.ic_launcher)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();

		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	private void handleLockDoorResult(JSONObject jso) {
		int messageId;
		// Result 0 shows the success string; any other value shows the failure string.
		if (jso.optInt("result", 0) == 0) {
			messageId = R.string.lock_door_ok;
		} else {
			messageId = R.string.lock_door_fail;
		}
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
				.setTitle(this.getString(R.string.app_name))
				.setMessage(this.getString(messageId))
				.setIcon(R.drawable.ic_launcher)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	private void showWarningDialog() {
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
				.setTitle(this.getString(R.string.app_name))
				.setMessage(this.getString(R.string.doorbell_open_door))
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * After the credential screen succeeds, sends the same fixed open-lock code as the non-secure
	 * path in remoteUnlock.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_OPEN_LOCK && resultCode == RESULT_OK) {
			CloudUtil.getInstance().openLock(this.deviceId, CloudConfig.curUser().nickname, "888888");
		}
	}

	/**
	 * Exact module-string match. It hides the ruler, date bar and lock controls for that doorbell
	 * and changes what a tap does.
	 */
	private Boolean isVH820Module() {
		return this.deviceInfo.getModule().equals("VH820 M01");
	}

	/**
	 * Sets permissionRequesting so onPause keeps the stream, and clears it when RxPermissions
	 * reports back. A granted storage request also asks for all-files access when
	 * MANAGE_EXTERNAL_STORAGE is missing. A denial shows the microphone toast.
	 */
	private void requestRuntimePermissions(final int requestCode, String... permissions) {
		this.permissionRequesting = true;
		new RxPermissions(this)
				.request(permissions)
				.subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(@NonNull Boolean granted) throws Exception {
						if (granted) {
							if (requestCode == REQUEST_STORAGE_PERM
									&& !PasswordUtils.isPermissionGranted(appContext, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
								requestAllFilesAccess();
							}
						} else {
							VLockApplication.showToast(R.string.please_open_micphone_permission);
						}
						permissionRequesting = false;
					}
				});
	}

	/**
	 * Turns the date label plus hour and minute into local unix seconds (0 on a parse failure) and
	 * stops any recording. lastActiveTime −1 means history is not loaded yet. A time at or before
	 * a nonzero lastActiveTime schedules MSG_START_PLAYBACK_AT in 2 seconds. Anything else, an
	 * empty history included, reports playback failure.
	 */
	private void seekPlayback(int hour, int min, int second) {
		String currTimeString = this.dateText.getText().toString() + " " + String.format("%02d:%02d:%02d", hour, min, second);
		long unixTime;
		try {
			unixTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(currTimeString).getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
			unixTime = 0L;
		}
		if (this.recordState == RECORD_TYPE_MIC) {
			this.stopRecording();
		}

		if (this.lastActiveTime == -1) {
			VLockApplication.showToast(R.string.not_get_playback_yet);
		} else if (this.lastActiveTime != 0 && unixTime <= this.lastActiveTime) {
			Message message = new Message();
			message.what = MSG_START_PLAYBACK_AT;
			message.obj = unixTime;
			this.uiHandler.sendMessageDelayed(message, 2000);
		} else {
			Log.d(TAG, "request playback time:" + currTimeString + ":" + unixTime + " >? mLastActiveTime:" + this.lastActiveTime);
			this.uiHandler.sendEmptyMessage(MSG_PLAYBACK_FAILED);
		}
	}

	/**
	 * Requests transient audio focus to pause other music while talking, or abandons focus
	 * afterwards. Returns true when the request was granted, and false for a null context.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	private boolean setMusicMuted(Context pContext, boolean bMute) {
		boolean bRet = false;
		if (null == pContext) {
			Log.d(TAG, "context is null.");
			return false;
		}

		AudioManager amanger = (AudioManager) pContext.getSystemService(Context.AUDIO_SERVICE);
		if (bMute ? amanger.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
				: amanger.abandonAudioFocus(null) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			bRet = true;
		}
		Log.d(TAG, "pauseMusic bMute=" + bMute + " result=" + bRet);

		return bRet;
	}
}
