/*
 * Builds the account tab: it inflates the tab layout, binds its rows and buttons, and shows the
 * current cloud user's nickname, avatar, push provider and message count. The data comes from
 * CloudConfig.curUser() and the default SharedPreferences. All user-dependent display is gated on
 * the "agree_policy" preference, which updateLoginState copies into agreedPolicy, so onResume
 * calls it before refreshPushStatus and refreshMsgCount. Cloud events arrive through EventBus on
 * the main thread and drive connection stop, logout and the reset of user state and views. When
 * DebugConfig.debugEnabled is set, a debug section lets the user edit the server address and
 * toggle the logcat preference.
 */
package com.privaria.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privaria.AboutActivity;
import com.privaria.FaqActivity;
import com.privaria.LoginActivity;
import com.privaria.PushManageActivity;
import com.privaria.R;
import com.privaria.VLockApplication;
import com.privaria.camera.MsgManageActivity;
import com.privaria.camera.ShareAppActivity;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.cloud.STCPServerConn;
import com.privaria.utils.DebugConfig;
import com.privaria.utils.LogcatHelper;
import com.privaria.utils.ImageLoader;
import com.privaria.utils.PasswordUtils;
import com.privaria.utils.PayActivity;
import com.privaria.utils.UpgradeManager;
import com.privaria.utils.billing.GooglePayManager;
import com.privaria.utils.wxlogin.WxLogin;
import com.privaria.widget.TabPageView;
import com.privaria.widget.dialogs.CustomAlertBuilder;
import com.privaria.widget.dialogs.TipDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that bindClickListeners can register the fragment itself for most
 * rows, and onClick dispatches on the clicked view's id.
 */
public class TabMineFragment extends BaseFragment implements OnClickListener {
	private Context mContext;
	private Button logoutButton;
	private View debugSection;
	private CheckBox mobileTipCheckBox;
	private View mobileTipRow;
	private View loginRow;

	/**
	 * Starts false, so refreshPushStatus and refreshMsgCount return at once until updateLoginState
	 * has read "agree_policy" as true.
	 */
	private Boolean agreedPolicy = false;

	private CircleImageView avatarView;
	private TextView nicknameText;
	private TextView subtitleText;
	private TextView loginPromptText;
	private TextView loginButton;
	private ImageView loadingSpinner;
	private TextView connectionStatusText;
	private Handler handler;

	private TextView wechatIdText;
	private TextView msgCountText;
	private View menuItemRow1;
	private TextView versionText;
	private View accountArea;
	private View slidePanel;
	private ImageView panelCloseButton;
	private TextView panelEmptyText;

	private View menuItemShare;
	private View menuItemMessages;
	private View menuItemFaq;
	private View menuItemWebsite;
	private View menuItemPanel;
	private View menuItemPush;
	private View menuItemAbout;
	private View payButton;
	private View encryptRow;
	private TextView pushStatusText;

	private View debugServerRow;
	private View logcatRow;

	private CheckBox logcatCheckBox;
	private CheckBox encryptCheckBox;

	private EditText payUrlEdit;

	private TextView p2pInfoText;

	/**
	 * Static, so it is shared by every instance. onResume passes it to updateLoginState, where
	 * true also starts the cloud connection for a social login, and onDestroy sets it back to
	 * false.
	 */
	static public boolean loggedIn = false;

	private WxLogin wxLoginHelper;
	private TipDialog loadingDialog;

	/**
	 * Holds the server-setting dialog so its OK handler can either keep it open or cancel it. It
	 * is reassigned on each call to showServerSettingDialog.
	 */
	private AlertDialog dialog;

	// 登录状态回调
	private WxLogin.WxLoginListener wxLoginCallback = new WxLogin.WxLoginListener() {

		@Override
		public void onLoginSuccess() {
			// The result is posted through handler, which bindViews creates during onCreateView,
			// so updateLoginState touches the views on the thread that created them.
			Log.d("VEyes_TabMineFragment", "onWXLoginSuccess");
			handler.post(new Runnable() {

				@Override
				public void run() {
					// Passing true lets updateLoginState start the connection, but only if the
					// policy was agreed and the user is a social login.
					updateLoginState(true);
				}
			});
		}

		@Override
		public void onLoginError(int errno) {
			Log.d("VEyes_TabMineFragment", "onWXLoginError errno: " + errno);

			handler.post(new Runnable() {

				@Override
				public void run() {
					// Passing false only redraws the views from the current user; it does not stop
					// any connection.
					updateLoginState(false);
				}
			});
		}
	};
	private TabPageView wxLoginButton;

	// 显示服务器设置
	private void showServerSettingDialog() {
		// The field is prefilled with the stored "stcp_url", or with CLOUDSERVER + ":" +
		// CLOUDSERVER_PORT when nothing is stored yet.
		View layout = LayoutInflater.from(mContext).inflate(R.layout.server_setting, null);
		final EditText editText = (EditText) layout.findViewById(R.id.et_server_uri);
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		String uri = prefs.getString("stcp_url",
				CloudConfig.CLOUDSERVER + ":" + CloudConfig.CLOUDSERVER_PORT);
		editText.setText(uri);
		// Puts the cursor at the end of the prefilled address so the user can edit the port
		// directly.
		editText.setSelection(uri.length());

		CustomAlertBuilder dialogBuilder = new CustomAlertBuilder(
			mContext, 3
		);
		// The dialog title is taken from the debug row's own title text, so the row and the dialog
		// show the same label.
		TextView textView = (TextView) debugServerRow.findViewById(R.id.title);
		dialogBuilder.setTitle(textView.getText());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		dialogBuilder.setView(layout);

		dialogBuilder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String uri2 = editText.getText().toString();
						// Only the presence of a colon is checked. For example, "host:9000" splits
						// into two parts and is saved. "host" and "host:" both give one part,
						// because split drops trailing empty strings, so the dialog stays open.
						// ":9000" gives two parts and is accepted.
						String[] uriPart = uri2.split(":");
						if (uriPart.length < 2) {
							PasswordUtils.keepDialogOpen(handler, TabMineFragment.this.dialog);
						} else {
							// commit writes synchronously, so the new address is on disk before
							// restartApp relaunches the process that will read it.
							Editor edit = prefs.edit();
							edit.putString("stcp_url", uri2);
							edit.commit();
							TabMineFragment.this.dialog.cancel();
							VLockApplication.showToast("Setting success. Restar APP!");
							PasswordUtils.restartApp(mContext);
						}
					}
				}
		);
		// Cancel closes the dialog and leaves the stored address unchanged.
		dialogBuilder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}
		);
		dialog = dialogBuilder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		// AlertDialog sets FLAG_ALT_FOCUSABLE_IM when it is shown. Clearing it afterwards lets the
		// soft keyboard appear for the EditText inside the custom view.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	/**
	 * Shows the stored message count only for a social-login user. For example, a count of 5 is
	 * formatted into the tab_mine_count_msg string. The getActivity check matters because this
	 * also runs from a delayed post (event type 10), when the fragment may be detached and
	 * getString would fail.
	 */
	private void refreshMsgCount() {
		if(!agreedPolicy){
			return;
		}
		CloudConfig.LoginUser user = CloudConfig.curUser();
		if (user.isSocialLogin()) {
			if (getActivity() != null) {
				long count = CloudConfig.getMsgStorage().getMsgCount2();
				msgCountText.setText(String.format(
						getString(R.string.tab_mine_count_msg),
						String.valueOf(count)));
			} else {
				Log.d("VEyes_TabMineFragment", "frag not attached to activity");
			}
		}
	}

	/**
	 * The first letter of the stored "pushtoken" picks the provider label: "A" gives sound, "H"
	 * Huawei, "M" Xiaomi, "V" vivo and "O" OPPO. The match is case-sensitive, and an empty token
	 * or any other letter leaves the text as it was.
	 */
	private void refreshPushStatus() {
		if(!agreedPolicy){
			return;
		}
		if (CloudConfig.curUser().isSocialLogin()) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			String pushToken = prefs.getString("pushtoken", "");
			if (!TextUtils.isEmpty(pushToken)) {
				if (pushToken.startsWith("A")) {
					pushStatusText.setText(R.string.button_push_sound);
				} else if (pushToken.startsWith("H")) {
					pushStatusText.setText(R.string.button_push_huawei);
				} else if (pushToken.startsWith("M")) {
					pushStatusText.setText(R.string.button_push_xiaomi);
				} else if (pushToken.startsWith("V")) {
					pushStatusText.setText(R.string.button_push_vivo);
				} else if (pushToken.startsWith("O")) {
					pushStatusText.setText(R.string.button_push_oppo);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("VEyes_TabMineFragment", "onCreateView");
		// bindViews must run before bindClickListeners, because bindClickListeners uses fields
		// that only bindViews assigns, such as loginButton, versionText, logoutButton, payButton
		// and loginRow.
		View view = inflater.inflate(R.layout.fragment_mine_tab, null);
		bindViews(view);
		bindClickListeners();
		return view;
	}

	/**
	 * Besides finding the views, this reads preferences and creates handler, wxLoginHelper and
	 * loadingDialog from mContext, so mContext must already be set by onCreate.
	 */
	private void bindViews(View view) {
		pushStatusText = (TextView) view.findViewById(R.id.push_status_text);
		msgCountText = (TextView) view.findViewById(R.id.msg_count_text);
		menuItemRow1 = view.findViewById(R.id.row_feedback);
		menuItemShare = view.findViewById(R.id.row_share);
		menuItemAbout = view.findViewById(R.id.row_about);
		connectionStatusText = (TextView) view.findViewById(R.id.connection_status_text);
		// Starts empty; cloud event type 37 later sets it to the online status string.
		connectionStatusText.setText("");
		menuItemMessages = view.findViewById(R.id.row_messages);
		menuItemPush = view.findViewById(R.id.row_push_manager);
		menuItemFaq = view.findViewById(R.id.row_faq);
		menuItemWebsite = view.findViewById(R.id.row_website);
		menuItemPanel = view.findViewById(R.id.row_panel);
		debugServerRow = view.findViewById(R.id.row_server_url);
		logcatRow = view.findViewById(R.id.row_enable_logcat);
		encryptRow = view.findViewById(R.id.row_enable_encrypt);
		mobileTipRow = view.findViewById(R.id.row_enable_mobile_tip);
		loginPromptText = (TextView) view.findViewById(R.id.login_prompt_text);
		logcatCheckBox = (CheckBox) view.findViewById(R.id.chk_enable_logcat);
		encryptCheckBox = (CheckBox) view.findViewById(R.id.chk_enable_encrypt);
		debugSection = view.findViewById(R.id.section_debug);
		p2pInfoText = (TextView) view.findViewById(R.id.text_p2pinfo);
		loginPromptText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(
						getActivity(), LoginActivity.class);
				startActivity(i);
			}
		});

		mobileTipCheckBox = (CheckBox) view.findViewById(R.id.chk_enable_mobile_tip);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// Defaults to true when the key has never been written.
		Boolean mobileTipEnable = prefs.getBoolean("enable_mobile_tip", true);
		mobileTipCheckBox.setChecked(mobileTipEnable);
		// Tapping the row flips the checkbox and stores the flipped value. For example, a checked
		// box becomes unchecked and "enable_mobile_tip" is saved as false. apply writes
		// asynchronously.
		mobileTipRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean c = mobileTipCheckBox.isChecked();
				mobileTipCheckBox.setChecked(!c);
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				Editor edit = pref.edit();
				edit.putBoolean("enable_mobile_tip", !c);
				edit.apply();
			}
		});
		wechatIdText = (TextView) view
				.findViewById(R.id.wechat_id_text);
		wechatIdText
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Copies a fixed text to the clipboard, then offers a dialog whose confirm
						// button opens the launcher activity of the explicit component named below
						// in a new task.
						ClipboardManager cm = (ClipboardManager) mContext
								.getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setPrimaryClip(ClipData.newPlainText(null, "sample-account"));

						CustomAlertBuilder dialogBuilder = new CustomAlertBuilder(mContext);
						dialogBuilder.setTitle(android.R.string.dialog_alert_title);
						dialogBuilder.setMessage(R.string.copy_wechat_id);
						dialogBuilder.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(Intent.ACTION_MAIN);
										ComponentName cn = new ComponentName(
												"com.tencent.mm", "com.tencent.mm.ui.LauncherUI"
										);
										intent.addCategory(Intent.CATEGORY_LAUNCHER);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.setComponent(cn);
										startActivity(intent);
									}
								}
						);
						dialogBuilder.setNegativeButton(
								android.R.string.cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {

									}
								}
						);
						AlertDialog dialog = dialogBuilder.create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					}
				});

		// The debug rows are only made visible and wired when debugEnabled is set; otherwise they
		// keep their visibility from the layout.
		if (DebugConfig.debugEnabled) {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			// Like "enable_encrypt" below, the logcat flag defaults to true when unset.
			Boolean ee = pref.getBoolean("enable_logcat", true);
			logcatCheckBox.setChecked(ee);
			debugServerRow.setVisibility(View.VISIBLE);
			debugServerRow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showServerSettingDialog();
				}
			});
			Boolean ec = pref.getBoolean("enable_encrypt", true);
			encryptCheckBox.setChecked(ec);
			encryptRow.setVisibility(View.GONE);
			// Uses the same flip-and-store pattern as the mobile-tip row, writing the new value to
			// "enable_encrypt".
			encryptRow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean c = encryptCheckBox.isChecked();
					encryptCheckBox.setChecked(!c);
					SharedPreferences pref = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					Editor edit = pref.edit();
					edit.putBoolean("enable_encrypt", !c);
					edit.apply();
				}
			});

			// The logcat row persists "enable_logcat" in the same way, and also may start
			// LogcatHelper as the comment inside explains.
			logcatRow.setVisibility(View.VISIBLE);
			logcatRow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean c = logcatCheckBox.isChecked();
					logcatCheckBox.setChecked(!c);
					SharedPreferences pref = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					Editor edit = pref.edit();
					edit.putBoolean("enable_logcat", !c);
					edit.apply();
					// Only switching logging on starts LogcatHelper, and only if it has not
					// already started. Switching it off does not stop it.
					if (!c && !LogcatHelper.running) {
						LogcatHelper.getInstance().start(
								getActivity());
					}
				}
			});
			// onHiddenChanged checks this visibility to decide whether to refresh the P2P info
			// text.
			debugSection.setVisibility(View.VISIBLE);
		}

		payButton = view.findViewById(R.id.row_pay);
		payUrlEdit = (EditText) view.findViewById(R.id.paidinfo);
		// The host comes from the "paidlist.host" system property, or from the fallback when the
		// property is unset. The path and query are fixed. The row_pay case in onClick sends
		// whatever the field holds at tap time to PayActivity as "pay_test_url".
		String paidinfo = "http://" + System.getProperty("paidlist.host", "10.1.16.68") + ":9000/paidlist.html#?lang=en&userindex=888&channel=0";
		payUrlEdit.setText(paidinfo);

		loginButton = (TextView) view.findViewById(R.id.login_register_btn);
		versionText = (TextView) view.findViewById(R.id.version_text);
		loadingSpinner = (ImageView) view.findViewById(R.id.loading_spinner);
		logoutButton = (Button) view.findViewById(R.id.tv_logout_secne);


		// loadVersionName needs an attached activity, which is true while onCreateView runs.
		versionText.setText(loadVersionName());
		loginRow = view.findViewById(R.id.row_login_register);
		nicknameText = (TextView) view.findViewById(R.id.nickname_text);
		subtitleText = (TextView) view.findViewById(R.id.subtitle_text);
		avatarView = (CircleImageView) view.findViewById(R.id.user_avatar);
		// A Handler built with no Looper binds to the current thread's looper. Since onCreateView
		// runs on the main thread, later posts from login callbacks and event type 10 run there.
		handler = new Handler();
		wxLoginHelper = new WxLogin(mContext, wxLoginCallback);
		loadingDialog = new TipDialog(mContext);

		accountArea = view.findViewById(R.id.row_account);
		accountArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onAccountAreaClick();
			}
		});

		view.findViewById(R.id.row_account_arrow);
		slidePanel = view.findViewById(R.id.slide_panel);
		panelCloseButton = (ImageView) view.findViewById(R.id.panel_close);
		panelCloseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hidePanel();
			}
		});
		panelEmptyText = (TextView) view.findViewById(R.id.panel_empty);
		// Setting a listener makes the view clickable, so taps on the empty-panel text are
		// consumed instead of reaching views underneath.
		panelEmptyText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		TabPageView levelTab = (TabPageView) view
				.findViewById(R.id.tab_level);
		wxLoginButton = (TabPageView) view
				.findViewById(R.id.tab_wx_login);
		// Shows the loading dialog and clears the current user before starting the login. onResume
		// dismisses the dialog if it is still showing when the fragment comes back.
		wxLoginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingDialog.show();
				CloudConfig.curUser().reset();
				Log.d("VEyes_TabMineFragment", "WXLoginHelper.loginWX()");
				wxLoginHelper.startLogin();
			}
		});
		TabPageView logoutTab = (TabPageView) view
				.findViewById(R.id.tab_logout);

	}

	private void bindClickListeners() {
		// Every view registered here is routed into onClick's switch by its id.
		// row_login_register, version_text and login_register_btn share one case.
		menuItemRow1.setOnClickListener(this);
		menuItemShare.setOnClickListener(this);
		menuItemMessages.setOnClickListener(this);
		menuItemPush.setOnClickListener(this);
		menuItemFaq.setOnClickListener(this);
		menuItemWebsite.setOnClickListener(this);
		menuItemPanel.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		versionText.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		payButton.setOnClickListener(this);
		loginRow.setOnClickListener(this);
		menuItemAbout.setOnClickListener(this);
	}

	private void updateLoginState(boolean logined) {

		// The policy flag is re-read on every call and stored in agreedPolicy. While it is false,
		// this returns without touching any view, and the two refresh methods also do nothing.
		SharedPreferences pp = PreferenceManager.getDefaultSharedPreferences(mContext);
		agreedPolicy = pp.getBoolean("agree_policy", false);
		if(!agreedPolicy){
			return;
		}
		CloudConfig.LoginUser curUser = CloudConfig.curUser();
		String imageUrl = curUser.imageurl;
		String nickname = curUser.nickname;
		boolean wxLogin = curUser.isSocialLogin();
		if (wxLogin) {
			// Signed-in branch: nickname in green, the avatar loaded at 150x150 with center crop,
			// and the head placeholder while loading or when there is no URL.
			nicknameText.setTextColor(
					getResources().getColor(R.color.variant_green));
			nicknameText.setText(nickname);
			subtitleText.setText(getResources().getString(R.string.change_account));
			// A blank URL such as "  " is turned into null, so the placeholder is shown instead of
			// a load attempt.
			if (imageUrl == null || imageUrl.trim().length() == 0) {
				imageUrl = null;
			}
			ImageLoader.with(mContext)
					.load(imageUrl)
					.resize(150, 150)
					.centerCrop()
					.placeholder(R.drawable.head)
					.into(avatarView);

			loginPromptText.setVisibility(View.GONE);
			accountArea.setVisibility(View.VISIBLE);

			// 启动stcp连接
			if (logined) {
				// Reached only when the caller passes true. A resume with loggedIn false redraws
				// the signed-in views without starting the connection or setting the login status.
				CloudUtil.getInstance().startConn();
				STCPServerConn.setUserLoginStatus(logined);
			}

		} else {
			// Signed-out branch: shows the login prompt and clears the nickname and avatar. It
			// also hides the account area and logout button, but leaves the message count and push
			// status untouched; resetUserState clears those.
			loginPromptText.setVisibility(View.VISIBLE);
			nicknameText.setText("");
			subtitleText.setText(getResources().getString(R.string.change_account));
			avatarView.setImageDrawable(null);
			accountArea.setVisibility(View.GONE);
			logoutButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d("VEyes_TabMineFragment", "onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d("VEyes_TabMineFragment", "onDetach");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("VEyes_TabMineFragment", "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("VEyes_TabMineFragment", "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate. Clearing the static loggedIn flag means a
		// later instance resumes as not logged in unless something sets it again.
		EventBus.getDefault().unregister(this);
		loggedIn = false;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Log.d("VEyes_TabMineFragment", "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("VEyes_TabMineFragment", "onCreate");
		// 上下文
		mContext = context;
		// 初始化EventBus发布订阅消息
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("VEyes_TabMineFragment", "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("VEyes_TabMineFragment", "onResume");

		// Closes a loading dialog left open by the login tap when the user returns from the login
		// flow.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// This must run first, because it refreshes agreedPolicy, which the next two calls check.
		updateLoginState(loggedIn);
		refreshPushStatus();
		refreshMsgCount();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Called when the fragment is shown or hidden. The null check covers calls before
		// onCreateView has bound debugSection, and P2P info is refreshed only when the debug
		// section is visible.
		if (!hidden && debugSection != null && debugSection.getVisibility() == View.VISIBLE) {
			refreshP2pInfo();
		}
	}

	private void refreshP2pInfo() {
		// Builds text such as "Addr:" + addr + "," followed by the NAT type name. When there is no
		// local info, the text is cleared.
		STCPServerConn.P2PInfo localInfo = CloudUtil.getInstance().getLocalInfo();
		if (localInfo != null) {
			String str = "Addr:" + localInfo.addr + ","
					+ STCPServerConn.P2PInfo.getNatTypeString(localInfo.nattype);
			Log.d("VEyes_TabMineFragment", "P2PInfo : " + str);
			p2pInfoText.setText(str);
		} else {
			Log.d("VEyes_TabMineFragment", "P2PInfo : none");
			p2pInfoText.setText("");
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void EventOnCloudSocketEvent(final CloudEvent event) {
		if (event != null) {
			switch (event.getType()) {
				case 1: {
					// For a WX login, two flags are read from the event JSON, and optBoolean
					// yields false when a key is missing. For other users the ID text is hidden.
					if (CloudConfig.curUser().isWXLogin()) {
						JSONObject jso = event.getJso();
						boolean wechatMpSubscriber = jso.optBoolean("wechatmpsubscriber");
						boolean wechatMpPushEnabled = jso.optBoolean("wechatmppushenabled");
						saveWeChatStatus(wechatMpSubscriber, wechatMpPushEnabled);
					} else {
						wechatIdText.setVisibility(View.GONE);
					}
					break;
				}
				case 2: {
					// Stops the connection only when the current user is not a social login.
					if (!CloudConfig.curUser().isSocialLogin()) {
						Log.d("VEyes_TabMineFragment", "stop conn while social login false");
						CloudUtil.getInstance().stopConn();
					}
					break;
				}
				case 7: {
					resetUserState();
					break;
				}
				case 23: {
					Log.d("VEyes_TabMineFragment", "receive mpsubscribe type");
					Log.d("VEyes_TabMineFragment", "google service supported:"
							+ GooglePayManager.getInstance().isIabEnabled());
					break;
				}
				case 26: {
					// EventBus delivers a main-thread event synchronously when it is posted from
					// the main thread. So the type 7 handler below runs resetUserState before this
					// dialog is built. The dialog cannot be dismissed by touching outside it.
					EventBus.getDefault().post(
							new CloudEvent(7));
					CustomAlertBuilder builder = new CustomAlertBuilder(mContext);
					builder.setTitle(android.R.string.dialog_alert_title);
					builder.setMessage(R.string.regist_on_other_account);
					builder.setPositiveButton(R.string.alert_yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}
					);
					AlertDialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					break;
				}
				case 30: {
					Log.d("VEyes_TabMineFragment", "wrong psd, stop connection retry");
					// Asks CloudUtil to log out and resets state here. The type 7 post then
					// notifies other subscribers and also runs resetUserState here a second time.
					logout();
					resetUserState();
					EventBus.getDefault().post(new CloudEvent(7));
					break;
				}
				case 37: {
					connectionStatusText.setText(R.string.cloud_status_online);
					break;
				}
				case 10: {
					// Waits 2000 ms before re-reading the message count, and runs the refresh on
					// handler's thread.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshMsgCount();
						}
					}, 2000);

					break;
				}
				case 11: {
					// Only asks CloudUtil to log out; the views are not reset in this case.
					logout();
					break;
				}
				default: {
				}
			}
		}
	}

	private void saveWeChatStatus(boolean wechatMpSubscriber, boolean wechatMpPushEnabled) {
		String manufacturer = Build.MANUFACTURER;
		SharedPreferences pf = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		Editor editor = pf.edit();
		// Both flags are written with apply, so the write completes asynchronously.
		editor.putBoolean("wechat_subscribe_status", wechatMpSubscriber);
		editor.putBoolean("wechat_pushenable_status", wechatMpPushEnabled);
		editor.apply();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.row_share:
				openShareApp();
				break;
			case R.id.row_feedback:
				onFeedbackClick();
				break;
			case R.id.row_messages:
				openMessages();
				break;
			case R.id.row_push_manager:
				openPushManage();
				break;
			case R.id.row_faq:
				openFaq();
				break;
			case R.id.row_website:
				openWebsite();
				break;
			case R.id.row_panel:
				openPanel();
				break;
			case R.id.row_pay:
				// Passes the pay URL as currently edited, not the default built in bindViews.
				Intent i = new Intent(mContext, PayActivity.class);
				i.putExtra("pay_test_url", payUrlEdit.getText().toString());
				startActivity(i);
				break;
			case R.id.row_login_register:
			case R.id.version_text:
			case R.id.login_register_btn:
				// A signed-in user gets an update check, with the spinner shown until the upgrade
				// manager's dismiss callback hides it. A signed-out user is sent to LoginActivity.
				if (CloudConfig.curUser().isSocialLogin()) {
					// check update
					loadingSpinner.setVisibility(View.VISIBLE);
					// init is called before getInstance on each tap, so the manager is bound to
					// the current activity.
					UpgradeManager.init(getActivity());
					UpgradeManager upgradeManager = UpgradeManager.getInstance();
					upgradeManager.setDismissListener(new UpgradeManager.DismissCallback() {
						@Override
						public void onDismiss2() {
							loadingSpinner.setVisibility(View.GONE);
						}
					});
					upgradeManager.checkUpdate(true, true);
				} else {
					startActivity(new Intent(mContext, LoginActivity.class));
				}
				break;
			case R.id.tv_logout_secne:
				// The logout button only asks CloudUtil to log out; it does not clear the views
				// itself.
				logout();
				break;
			case R.id.row_about: {
				openAboutPage();
				break;
			}
			default:
				break;
		}
	}

	private void onAccountAreaClick() {

	}

	private void onFeedbackClick() {

	}

	private void resetUserState() {
		// Clears the user, the profile views and the counters. It then resets "maxmsg" to 0 and
		// sets "exit_type" with a synchronous commit, and stops the connection last.
		CloudConfig.curUser().reset();
		loginPromptText.setVisibility(View.VISIBLE);
		nicknameText.setText("");
		subtitleText.setText("");
		avatarView.setImageDrawable(null);
		accountArea.setVisibility(View.GONE);
		logoutButton.setVisibility(View.GONE);
		wechatIdText.setVisibility(View.GONE);
		msgCountText.setText("");
		pushStatusText.setText("");
		Editor e = PreferenceManager
				.getDefaultSharedPreferences(mContext)
				.edit();
		e.putLong("maxmsg", 0L);
		e.putString("exit_type", "non-homelike");
		e.commit();
		CloudUtil.getInstance().stopConn();
	}

	private void logout() {
		// Delegates entirely to CloudUtil; the callers decide whether views are reset afterwards.
		CloudUtil.getInstance().userLogout();
	}

	private boolean hidePanel() {
		// The return value is inverted: false means a visible panel was just hidden, and true
		// means there was nothing to hide.
		if (slidePanel.getVisibility() == View.VISIBLE) {
			slidePanel.setAnimation(AnimationUtils.loadAnimation(
					getActivity(), R.anim.slide_down_exit));
			slidePanel.setVisibility(View.GONE);
			return false;
		}
		return true;
	}

	private void showPanel() {
		// The slide-up animation is started before the panel becomes visible, so it plays as the
		// panel appears.
		slidePanel.startAnimation(AnimationUtils.loadAnimation(
				getActivity(), R.anim.slide_up_enter));
		slidePanel.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean isDismissable() {
		// If the panel was open, it is closed and the fragment reports itself dismissable.
		// Otherwise the decision is left to BaseFragment.
		if (!hidePanel()) {
			return true;
		}
		return super.isDismissable();
	}

	private String loadVersionName() {
		// Returns the package versionName, or "" if any step throws, for example when the fragment
		// has no activity.
		String version = "";
		try {
			Activity activity = getActivity();
			String packageName = activity.getPackageName();
			PackageInfo info = activity.getPackageManager().getPackageInfo(
					packageName, 0);
			version = info.versionName;

			SharedPreferences pf = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			String oldVersion = pf.getString("versionname", "");
			SharedPreferences.Editor editor = pf.edit();
			// When the version differs from the stored one, "bondupdatetime" is reset to 0. For
			// example, stored "1.2" and current "1.3" saves "1.3" and 0. An unchanged version is
			// simply rewritten.
			if (!version.equals(oldVersion)) {
				editor.putString("versionname", version);
				editor.putLong("bondupdatetime", 0L);
			} else {
				editor.putString("versionname", version);
			}
			editor.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	private void openAboutPage() {
		startActivity(new Intent(getActivity(), AboutActivity.class));
	}

	private void openShareApp() {
		startActivity(new Intent(getActivity(), ShareAppActivity.class));
	}

	private void openMessages() {
		// Signed-out users are sent to LoginActivity instead of the message list; openPushManage
		// below applies the same check.
		if (!CloudConfig.curUser().isSocialLogin()) {
			startActivity(new Intent(mContext, LoginActivity.class));
		} else {
			startActivity(new Intent(getActivity(), MsgManageActivity.class));
		}
	}

	private void openPushManage() {
		if (!CloudConfig.curUser().isSocialLogin()) {
			startActivity(new Intent(mContext, LoginActivity.class));
		} else {
			startActivity(new Intent(
					getActivity(),
					PushManageActivity.class)
			);
		}
	}

	private void openFaq() {
		startActivity(new Intent(getActivity(), FaqActivity.class));
	}

	private void openWebsite() {
		// Opens the product site in whatever app handles ACTION_VIEW for the URL, in a new task.
		Uri uri = Uri.parse("http://www.product-site.example");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void openPanel() {
		showPanel();
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
