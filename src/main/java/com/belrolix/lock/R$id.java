/*
 * Holds the app's integer view ids as public static final int fields of a final class that cannot
 * be instantiated, so code reads each one as R$id.NAME. Every value has the same upper half,
 * 0x7f09. The low half counts up by one from 0x0000 to 0x0973 in the order the names appear, which
 * gives 2420 distinct ids. The names run in character-code order, so uppercase initials come first
 * and '_' sorts after uppercase letters and digits but before lowercase ones. Each field is a
 * compile-time constant, so javac copies its number into every class that reads it. Lookups such
 * as findViewById match on that number alone.
 */
package com.belrolix.lock;

/**
 * 控件id
 */
public final class R$id {
  /**
   * The constructor is private and empty, so no code outside the class can create an instance.
   * Every member is static, so an instance would carry nothing. A subclass could not compile
   * either, because it would have no accessible super() to call.
   */
  private R$id() {
  }

  /**
   * Index 0: 0x7f090000 is 2131296256 in decimal. To map a decimal id from a log back to a field,
   * subtract 2131296256 to get the index and count down the fields from here. For example,
   * 2131296260 gives index 4, which is FILL.
   */
  public static final int ALT = 0x7f090000;

  /**
   * Index 1, decimal 2131296257. Uppercase names come first because 'A' to 'Z' (0x41 to 0x5A) sort
   * below every lowercase letter. That is why BOTTOM_END sits here while the lowercase bottom is
   * far down at index 173.
   */
  public static final int BOTTOM_END = 0x7f090001;

  public static final int BOTTOM_START = 0x7f090002;

  public static final int CTRL = 0x7f090003;

  /**
   * Index 4, decimal 2131296260. Java names are case-sensitive, so FILL and the lowercase fill at
   * index 472 (0x7f0901d8) are two separate ids. Writing one where the other was meant still
   * compiles, but it looks up a different view.
   */
  public static final int FILL = 0x7f090004;

  public static final int FUNCTION = 0x7f090005;

  /**
   * Index 6, decimal 2131296262. This field follows FUNCTION because the second characters compare
   * 'U' (0x55) with 'i' (0x69), and uppercase codes are lower. A mixed-case name therefore lands
   * among the uppercase names, not beside lowercase names that start with f.
   */
  public static final int FilelistView = 0x7f090006;

  public static final int META = 0x7f090007;

  public static final int NO_DEBUG = 0x7f090008;

  public static final int SHIFT = 0x7f090009;

  public static final int SHOW_ALL = 0x7f09000a;

  public static final int SHOW_PATH = 0x7f09000b;

  public static final int SHOW_PROGRESS = 0x7f09000c;

  public static final int STROKE = 0x7f09000d;

  public static final int SYM = 0x7f09000e;

  public static final int TOP_END = 0x7f09000f;

  /**
   * Index 16 (0x10), decimal 2131296272. This is the last uppercase-initial name. Indexes 0x00
   * through 0x10 are the 17 uppercase-initial names, and the lowercase run begins at the next
   * value.
   */
  public static final int TOP_START = 0x7f090010;

  /**
   * Index 17, decimal 2131296273: 0x7f090000 + 0x11, where 0x11 is 17, its position when counting
   * from ALT at 0. This field opens sixteen about_ names that fill indexes 17 through 32.
   */
  public static final int about_account_cancellation = 0x7f090011;

  public static final int about_account_cancellation_tv = 0x7f090012;

  public static final int about_account_cancellation_tv_arrow = 0x7f090013;

  public static final int about_actionbar = 0x7f090014;

  public static final int about_back = 0x7f090015;

  public static final int about_check_update = 0x7f090016;

  public static final int about_check_update_arrow = 0x7f090017;

  public static final int about_check_update_tv = 0x7f090018;

  public static final int about_logout = 0x7f090019;

  public static final int about_logout_tv = 0x7f09001a;

  public static final int about_policy = 0x7f09001b;

  public static final int about_send_text = 0x7f09001c;

  public static final int about_update_top_line = 0x7f09001d;

  public static final int about_version = 0x7f09001e;

  public static final int about_version_note = 0x7f09001f;

  /**
   * Index 32 (0x20), decimal 2131296288, the last of the sixteen about_ names. The word after
   * about_ decides the order, and "view" sorts after "version" and "version_note" because 'i'
   * follows 'e'.
   */
  public static final int about_view = 0x7f090020;

  public static final int accelerate = 0x7f090021;

  /**
   * Index 34 (0x22), decimal 2131296290. It precedes the custom_action series because, after the
   * shared accessibility_ prefix, 'a' in action sorts before 'c' in custom.
   */
  public static final int accessibility_action_clickable_span = 0x7f090022;

  /**
   * Index 35 (0x23), decimal 2131296291. This starts 32 numbered names, suffixes 0 through 31,
   * spread over 0x23 to 0x42. They sort as strings, not numbers: _0, _1, _10 … _19, _2, _20 … _29,
   * _3, _30, _31, _4 … _9. So adding the suffix to 0x23 gives the right value only for _0 and _1.
   */
  public static final int accessibility_custom_action_0 = 0x7f090023;

  public static final int accessibility_custom_action_1 = 0x7f090024;

  public static final int accessibility_custom_action_10 = 0x7f090025;

  public static final int accessibility_custom_action_11 = 0x7f090026;

  public static final int accessibility_custom_action_12 = 0x7f090027;

  public static final int accessibility_custom_action_13 = 0x7f090028;

  public static final int accessibility_custom_action_14 = 0x7f090029;

  public static final int accessibility_custom_action_15 = 0x7f09002a;

  public static final int accessibility_custom_action_16 = 0x7f09002b;

  public static final int accessibility_custom_action_17 = 0x7f09002c;

  public static final int accessibility_custom_action_18 = 0x7f09002d;

  public static final int accessibility_custom_action_19 = 0x7f09002e;

  /**
   * Index 47 (0x2f), decimal 2131296303. Suffix 2 lands twelve places after _0, not two, because
   * _10 through _19 sort between _1 and _2. Adding 2 to 0x23 would give 0x25, which is the value
   * of _10.
   */
  public static final int accessibility_custom_action_2 = 0x7f09002f;

  public static final int accessibility_custom_action_20 = 0x7f090030;

  public static final int accessibility_custom_action_21 = 0x7f090031;

  public static final int accessibility_custom_action_22 = 0x7f090032;

  public static final int accessibility_custom_action_23 = 0x7f090033;

  public static final int accessibility_custom_action_24 = 0x7f090034;

  public static final int accessibility_custom_action_25 = 0x7f090035;

  public static final int accessibility_custom_action_26 = 0x7f090036;

  public static final int accessibility_custom_action_27 = 0x7f090037;

  public static final int accessibility_custom_action_28 = 0x7f090038;

  public static final int accessibility_custom_action_29 = 0x7f090039;

  public static final int accessibility_custom_action_3 = 0x7f09003a;

  public static final int accessibility_custom_action_30 = 0x7f09003b;

  public static final int accessibility_custom_action_31 = 0x7f09003c;

  public static final int accessibility_custom_action_4 = 0x7f09003d;

  public static final int accessibility_custom_action_5 = 0x7f09003e;

  public static final int accessibility_custom_action_6 = 0x7f09003f;

  public static final int accessibility_custom_action_7 = 0x7f090040;

  public static final int accessibility_custom_action_8 = 0x7f090041;

  /**
   * Index 66 (0x42), decimal 2131296322. This is the last of the numbered series even though 9 is
   * not the largest suffix. Since 0x42 − 0x23 = 31, the series covers exactly 32 consecutive
   * values.
   */
  public static final int accessibility_custom_action_9 = 0x7f090042;

  public static final int account_actionbar = 0x7f090043;

  public static final int account_title = 0x7f090044;

  /**
   * Index 69 (0x45), decimal 2131296325. A name sorts before every longer name that begins with
   * it, so action comes before action0, actionRl and action_bar.
   */
  public static final int action = 0x7f090045;

  /**
   * Index 70, decimal 2131296326. The digit '0' (0x30) sorts below uppercase 'R' (0x52) and '_'
   * (0x5F). So action0 precedes actionRl at 71, and both precede the action_ names that start at
   * 72.
   */
  public static final int action0 = 0x7f090046;

  public static final int actionRl = 0x7f090047;

  public static final int action_bar = 0x7f090048;

  public static final int action_bar_activity_content = 0x7f090049;

  public static final int action_bar_container = 0x7f09004a;

  public static final int action_bar_root = 0x7f09004b;

  public static final int action_bar_spinner = 0x7f09004c;

  public static final int action_bar_subtitle = 0x7f09004d;

  public static final int action_bar_title = 0x7f09004e;

  public static final int action_container = 0x7f09004f;

  public static final int action_context_bar = 0x7f090050;

  public static final int action_divider = 0x7f090051;

  public static final int action_image = 0x7f090052;

  public static final int action_menu_divider = 0x7f090053;

  public static final int action_menu_presenter = 0x7f090054;

  public static final int action_mode_bar = 0x7f090055;

  public static final int action_mode_bar_stub = 0x7f090056;

  public static final int action_mode_close_button = 0x7f090057;

  public static final int action_text = 0x7f090058;

  public static final int actions = 0x7f090059;

  public static final int activity_chooser_view_content = 0x7f09005a;

  public static final int activity_sdk_splash_mediaContainer = 0x7f09005b;

  /**
   * Index 92 (0x5c), decimal 2131296348. The add_ names follow it at 93 onward, because a shorter
   * name sorts ahead of its own extensions.
   */
  public static final int add = 0x7f09005c;

  public static final int add_card_confirm = 0x7f09005d;

  public static final int add_door_card = 0x7f09005e;

  public static final int add_face = 0x7f09005f;

  public static final int add_face_confirm = 0x7f090060;

  public static final int add_finger_confirm = 0x7f090061;

  public static final int add_fingerprint = 0x7f090062;

  public static final int add_hand_print = 0x7f090063;

  public static final int add_tmp_pwd = 0x7f090064;

  /**
   * Index 101 (0x65), decimal 2131296357. The capital 'T' (0x54) is below '_' (0x5F), so
   * alertTitle comes before every alert_ name, which take 102 to 107.
   */
  public static final int alertTitle = 0x7f090065;

  public static final int alert_content_image = 0x7f090066;

  public static final int alert_content_panel = 0x7f090067;

  public static final int alert_content_text = 0x7f090068;

  public static final int alert_custom_panel = 0x7f090069;

  public static final int alert_title_panel = 0x7f09006a;

  public static final int alert_title_text = 0x7f09006b;

  public static final int aligned = 0x7f09006c;

  /**
   * Index 109 (0x6d), decimal 2131296365. Short generic names share one numbering with the
   * screen-specific ones. findViewById with this value returns whichever view in the searched
   * hierarchy carries 2131296365, or null if none does.
   */
  public static final int all = 0x7f09006d;

  public static final int all_day_record_view = 0x7f09006e;

  public static final int always = 0x7f09006f;

  public static final int animateToEnd = 0x7f090070;

  public static final int animateToStart = 0x7f090071;

  /**
   * Index 114 (0x72), decimal 2131296370. This is the first of ten ap_ names, 114 through 123.
   * They all come before apbox_ because, at the third character, '_' (0x5F) is lower than 'b'
   * (0x62).
   */
  public static final int ap_audio_value = 0x7f090072;

  public static final int ap_box_connect_view = 0x7f090073;

  public static final int ap_box_self_view = 0x7f090074;

  public static final int ap_connect_success = 0x7f090075;

  public static final int ap_current_volume = 0x7f090076;

  public static final int ap_selftest_unauthorized = 0x7f090077;

  public static final int ap_station_region = 0x7f090078;

  public static final int ap_station_region_select = 0x7f090079;

  public static final int ap_station_region_view = 0x7f09007a;

  public static final int ap_total_volume = 0x7f09007b;

  /**
   * Index 124 (0x7c), decimal 2131296380. This opens the apbox_ names, which fill 124 to 140. A
   * new apbox_ id cannot take a number between them, because every value in that span is already
   * taken.
   */
  public static final int apbox_audio_view = 0x7f09007c;

  public static final int apbox_connect_intensity = 0x7f09007d;

  public static final int apbox_connect_ip_addr = 0x7f09007e;

  public static final int apbox_connect_name = 0x7f09007f;

  public static final int apbox_connect_net_view = 0x7f090080;

  public static final int apbox_ip_addr = 0x7f090081;

  public static final int apbox_layout = 0x7f090082;

  public static final int apbox_name = 0x7f090083;

  public static final int apbox_pic = 0x7f090084;

  public static final int apbox_self_name = 0x7f090085;

  public static final int apbox_self_net_view = 0x7f090086;

  public static final int apbox_separator_line = 0x7f090087;

  public static final int apbox_set_audio = 0x7f090088;

  public static final int apbox_set_language = 0x7f090089;

  public static final int apbox_set_language_value = 0x7f09008a;

  public static final int apbox_status = 0x7f09008b;

  public static final int apbox_using_list = 0x7f09008c;

  public static final int app_logo = 0x7f09008d;

  public static final int app_privacy_ll = 0x7f09008e;

  public static final int appsize_textview = 0x7f09008f;

  /**
   * Index 144 (0x90), decimal 2131296400. It comes before asConfigured at 145 because 'r' sorts
   * before 's' at the second character.
   */
  public static final int arc = 0x7f090090;

  public static final int asConfigured = 0x7f090091;

  public static final int async = 0x7f090092;

  public static final int auto = 0x7f090093;

  public static final int autoComplete = 0x7f090094;

  public static final int autoCompleteToEnd = 0x7f090095;

  public static final int autoCompleteToStart = 0x7f090096;

  /**
   * Index 151 (0x97), decimal 2131296407. This field and back_image, back_image_preview,
   * back_nick, back_text and back_time fill 151 to 156. The shorter name leads.
   */
  public static final int back = 0x7f090097;

  public static final int back_image = 0x7f090098;

  public static final int back_image_preview = 0x7f090099;

  public static final int back_nick = 0x7f09009a;

  public static final int back_text = 0x7f09009b;

  public static final int back_time = 0x7f09009c;

  public static final int banner_full_tk_card_view = 0x7f09009d;

  public static final int bar = 0x7f09009e;

  public static final int barrier = 0x7f09009f;

  /**
   * Index 160 (0xa0), decimal 2131296416. The low byte 0xa0 shows that exactly 160 names sort
   * ahead of this one.
   */
  public static final int baseline = 0x7f0900a0;

  public static final int battery_icon = 0x7f0900a1;

  public static final int battery_iv = 0x7f0900a2;

  public static final int battery_level = 0x7f0900a3;

  public static final int battery_line = 0x7f0900a4;

  public static final int beginOnFirstDraw = 0x7f0900a5;

  public static final int beginning = 0x7f0900a6;

  public static final int big_pic = 0x7f0900a7;

  public static final int blocking = 0x7f0900a8;

  public static final int bold = 0x7f0900a9;

  public static final int bond_confirm_txtview = 0x7f0900aa;

  public static final int bond_phone_view = 0x7f0900ab;

  public static final int bond_phone_view_back = 0x7f0900ac;

  /**
   * Index 173 (0xad), decimal 2131296429. The uppercase BOTTOM_END and BOTTOM_START at 1 and 2 are
   * separate constants. No two of the three share a value, so a lookup with one never finds a view
   * that carries another.
   */
  public static final int bottom = 0x7f0900ad;

  public static final int bottom_reference = 0x7f0900ae;

  public static final int bottom_reference_qrcode = 0x7f0900af;

  public static final int bounce = 0x7f0900b0;

  /**
   * Index 177, decimal 2131296433. bt_cancel sorts before the btn_ names that start at 178,
   * because '_' (0x5F) is lower than 'n' (0x6E) at the third character.
   */
  public static final int bt_cancel = 0x7f0900b1;

  public static final int btn_account_cancel = 0x7f0900b2;

  public static final int btn_action = 0x7f0900b3;

  public static final int btn_album_photo = 0x7f0900b4;

  public static final int btn_album_select = 0x7f0900b5;

  public static final int btn_album_video = 0x7f0900b6;

  public static final int btn_firmware_check = 0x7f0900b7;

  public static final int btn_firmware_up = 0x7f0900b8;

  public static final int btn_fw_upgrade_start = 0x7f0900b9;

  public static final int btn_login_facebook = 0x7f0900ba;

  public static final int btn_login_line = 0x7f0900bb;

  public static final int btn_login_weixin = 0x7f0900bc;

  public static final int btn_message_select = 0x7f0900bd;

  public static final int btn_mine_logout = 0x7f0900be;

  public static final int btn_private = 0x7f0900bf;

  public static final int btn_remove_camera = 0x7f0900c0;

  public static final int btn_share_remove = 0x7f0900c1;

  public static final int btn_user = 0x7f0900c2;

  /**
   * Index 195 (0xc3), decimal 2131296451. button1 and button2 differ by exactly one only because
   * no other name sorts between them, not because the digit is added to a base.
   */
  public static final int button1 = 0x7f0900c3;

  public static final int button2 = 0x7f0900c4;

  public static final int buttonPanel = 0x7f0900c5;

  /**
   * Index 198 (0xc6), decimal 2131296454. The calendar names take 198 to 203: calendar, Center,
   * Left, LeftEx, Right, RightEx. Each Ex form directly follows its short form.
   */
  public static final int calendar = 0x7f0900c6;

  public static final int calendarCenter = 0x7f0900c7;

  public static final int calendarLeft = 0x7f0900c8;

  public static final int calendarLeftEx = 0x7f0900c9;

  public static final int calendarRight = 0x7f0900ca;

  public static final int calendarRightEx = 0x7f0900cb;

  /**
   * Index 204 (0xcc), decimal 2131296460. This starts the camera_ names, which run to
   * camera_timezone_view at 227. Their order follows the word after camera_, not where they appear
   * on screen.
   */
  public static final int camera_alarm_view = 0x7f0900cc;

  public static final int camera_ap_suspend_view = 0x7f0900cd;

  public static final int camera_audio_view = 0x7f0900ce;

  public static final int camera_battery_info = 0x7f0900cf;

  public static final int camera_fac_reset_line = 0x7f0900d0;

  public static final int camera_led_view = 0x7f0900d1;

  public static final int camera_line_view = 0x7f0900d2;

  public static final int camera_manage_btn = 0x7f0900d3;

  public static final int camera_network_view = 0x7f0900d4;

  public static final int camera_nickname_edittext_nick = 0x7f0900d5;

  public static final int camera_no_share = 0x7f0900d6;

  public static final int camera_other_view = 0x7f0900d7;

  public static final int camera_reset_view = 0x7f0900d8;

  public static final int camera_sdcard = 0x7f0900d9;

  public static final int camera_sdcard_reset = 0x7f0900da;

  public static final int camera_sdcard_umount = 0x7f0900db;

  public static final int camera_setting_btn = 0x7f0900dc;

  public static final int camera_setting_view = 0x7f0900dd;

  public static final int camera_share_btn = 0x7f0900de;

  public static final int camera_timezone_view = 0x7f0900df;

  public static final int cancel_action = 0x7f0900e0;

  public static final int cancel_back = 0x7f0900e1;

  public static final int cancel_button = 0x7f0900e2;

  public static final int cancel_imageview = 0x7f0900e3;

  public static final int cancel_tv = 0x7f0900e4;

  /**
   * Index 229 (0xe5), decimal 2131296485, right after cancel_tv at 228. Comparing "cancel_tv" with
   * "cancle", the fifth characters are 'e' and 'l', so cancle sorts after the whole cancel_ group.
   * The two spellings are unrelated constants.
   */
  public static final int cancle = 0x7f0900e5;

  /**
   * Index 230 (0xe6), decimal 2131296486. This starts the capture_ names, 230 to 238.
   * capture_toolbar precedes capture_toolbar_album, _back and _title, which take 236 to 238.
   */
  public static final int capture_container = 0x7f0900e6;

  public static final int capture_crop_view = 0x7f0900e7;

  public static final int capture_crop_view_core = 0x7f0900e8;

  public static final int capture_preview = 0x7f0900e9;

  public static final int capture_scan_line = 0x7f0900ea;

  public static final int capture_toolbar = 0x7f0900eb;

  public static final int capture_toolbar_album = 0x7f0900ec;

  public static final int capture_toolbar_back = 0x7f0900ed;

  public static final int capture_toolbar_title = 0x7f0900ee;

  /**
   * Index 239 (0xef), decimal 2131296495. card is followed by card_list, card_status and
   * card_title at 240 to 242, then center at 243.
   */
  public static final int card = 0x7f0900ef;

  public static final int card_list = 0x7f0900f0;

  public static final int card_status = 0x7f0900f1;

  public static final int card_title = 0x7f0900f2;

  /**
   * Index 243 (0xf3), decimal 2131296499. center, center_horizontal and center_vertical hold 243,
   * 244 and 245, in that order.
   */
  public static final int center = 0x7f0900f3;

  public static final int center_horizontal = 0x7f0900f4;

  public static final int center_vertical = 0x7f0900f5;

  public static final int chain = 0x7f0900f6;

  public static final int chains = 0x7f0900f7;

  public static final int change_ipc_view = 0x7f0900f8;

  public static final int change_name_password = 0x7f0900f9;

  public static final int change_password = 0x7f0900fa;

  public static final int change_wifi_current = 0x7f0900fb;

  public static final int change_wifi_go = 0x7f0900fc;

  public static final int change_wifi_name = 0x7f0900fd;

  public static final int change_wifi_rssi = 0x7f0900fe;

  public static final int change_wifi_title = 0x7f0900ff;

  public static final int change_wifi_value = 0x7f090100;

  public static final int check_version_pro = 0x7f090101;

  /**
   * Index 258 (0x102), decimal 2131296514. checkbox precedes checked at 259 because 'b' < 'e' at
   * the sixth character, and unchecked is far away at 2370.
   */
  public static final int checkbox = 0x7f090102;

  public static final int checked = 0x7f090103;

  /**
   * Index 260 (0x104), decimal 2131296516. The low half passed 0xff at index 256, so its third hex
   * digit is now 1. Nothing carries into the 0x09 byte unless the index passes 0xffff, far above
   * the 2419 used.
   */
  public static final int chip = 0x7f090104;

  public static final int chip1 = 0x7f090105;

  public static final int chip2 = 0x7f090106;

  public static final int chip3 = 0x7f090107;

  public static final int chip_group = 0x7f090108;

  public static final int chronometer = 0x7f090109;

  public static final int circle_center = 0x7f09010a;

  public static final int clear_text = 0x7f09010b;

  public static final int clip_horizontal = 0x7f09010c;

  public static final int clip_vertical = 0x7f09010d;

  public static final int clockwise = 0x7f09010e;

  /**
   * Index 271 (0x10f), decimal 2131296527. The value is 0x7f090000 + 0x10f, and 0x10f = 256 + 15 =
   * 271.
   */
  public static final int cloud_storage_dur = 0x7f09010f;

  public static final int cloud_storage_view = 0x7f090110;

  public static final int collapseActionView = 0x7f090111;

  public static final int compress = 0x7f090112;

  /**
   * Index 275 (0x113), decimal 2131296531. This opens the 44 config_ names, 275 through 318, one
   * of the larger groups before the long prefixed runs further down.
   */
  public static final int config_ap_load = 0x7f090113;

  public static final int config_ap_result = 0x7f090114;

  public static final int config_exist_wifi = 0x7f090115;

  public static final int config_get_lock_wakeup_status = 0x7f090116;

  public static final int config_get_lock_wakeup_value = 0x7f090117;

  public static final int config_get_lock_wakeup_value_2 = 0x7f090118;

  public static final int config_list_fragment = 0x7f090119;

  public static final int config_list_layout = 0x7f09011a;

  public static final int config_lock_door_interval = 0x7f09011b;

  public static final int config_lock_interval_value = 0x7f09011c;

  public static final int config_set_alarm_duration = 0x7f09011d;

  public static final int config_set_alarm_duration_value = 0x7f09011e;

  public static final int config_set_alarm_period = 0x7f09011f;

  public static final int config_set_alarm_period_value = 0x7f090120;

  public static final int config_set_alarm_pir = 0x7f090121;

  public static final int config_set_alarm_pir_name = 0x7f090122;

  public static final int config_set_alarm_pir_report_minute = 0x7f090123;

  public static final int config_set_alarm_pir_report_minute_name = 0x7f090124;

  public static final int config_set_alarm_pir_report_minute_value = 0x7f090125;

  public static final int config_set_alarm_pir_value = 0x7f090126;

  public static final int config_set_alarm_siren = 0x7f090127;

  public static final int config_set_alarm_siren_value = 0x7f090128;

  /**
   * Index 297 (0x129), decimal 2131296553. Every number from 275 to 318 is already used, so a new
   * config_set_ id cannot take an in-between value. It needs the next unused one after 0x7f090973
   * at the end.
   */
  public static final int config_set_cloud_storage = 0x7f090129;

  public static final int config_set_dingdong_ring_value = 0x7f09012a;

  public static final int config_set_dingdong_ringsong = 0x7f09012b;

  public static final int config_set_dingdong_ringvolume = 0x7f09012c;

  public static final int config_set_facepir_switch = 0x7f09012d;

  public static final int config_set_ir_threshold = 0x7f09012e;

  public static final int config_set_ir_threshold_name = 0x7f09012f;

  public static final int config_set_ir_threshold_value = 0x7f090130;

  public static final int config_set_language = 0x7f090131;

  public static final int config_set_language_lock = 0x7f090132;

  public static final int config_set_language_value = 0x7f090133;

  public static final int config_set_language_value_lock = 0x7f090134;

  public static final int config_set_line = 0x7f090135;

  public static final int config_set_line_value = 0x7f090136;

  public static final int config_set_tamper_switch = 0x7f090137;

  public static final int config_set_volume_lock = 0x7f090138;

  public static final int config_set_volume_value_lock = 0x7f090139;

  public static final int config_timezone_manual = 0x7f09013a;

  public static final int config_timezone_manual_text = 0x7f09013b;

  public static final int config_timezone_manual_value = 0x7f09013c;

  public static final int config_veyes_nickname_view = 0x7f09013d;

  public static final int config_veyes_timezone_view = 0x7f09013e;

  /**
   * Index 319 (0x13f), decimal 2131296575. confirm_ follows config_ because 'f' < 'g' at the
   * fourth character, so the config_ run closes at 318.
   */
  public static final int confirm_button = 0x7f09013f;

  public static final int confirm_change_password = 0x7f090140;

  public static final int confirm_new_psd = 0x7f090141;

  public static final int confirm_new_psd_show = 0x7f090142;

  public static final int confirm_tv = 0x7f090143;

  public static final int connect_status = 0x7f090144;

  public static final int connect_status_view = 0x7f090145;

  /**
   * Index 326 (0x146), decimal 2131296582. Generic words such as container, content and custom sit
   * among the longer names purely by character order.
   */
  public static final int container = 0x7f090146;

  public static final int content = 0x7f090147;

  public static final int contentPanel = 0x7f090148;

  public static final int content_layout = 0x7f090149;

  public static final int content_status = 0x7f09014a;

  public static final int content_text = 0x7f09014b;

  public static final int content_textview = 0x7f09014c;

  public static final int contiguous = 0x7f09014d;

  public static final int control_view_pano_land_rightbar = 0x7f09014e;

  public static final int coordinator = 0x7f09014f;

  public static final int copyright = 0x7f090150;

  /**
   * Index 337 (0x151), decimal 2131296593. Like sin at 2081, this is only a view id, with no
   * numeric meaning beyond its place in the order.
   */
  public static final int cos = 0x7f090151;

  public static final int count_down_pro = 0x7f090152;

  public static final int count_down_time = 0x7f090153;

  public static final int counterclockwise = 0x7f090154;

  public static final int cur_ipc_modo = 0x7f090155;

  public static final int curr_version_wrap = 0x7f090156;

  public static final int custom = 0x7f090157;

  public static final int customPanel = 0x7f090158;

  /**
   * Index 345 (0x159), decimal 2131296601. This is the last name starting with c; dash_line opens
   * the d names at 346.
   */
  public static final int cut = 0x7f090159;

  public static final int dash_line = 0x7f09015a;

  public static final int dateCenter_preview = 0x7f09015b;

  public static final int dateLeft_preview = 0x7f09015c;

  public static final int dateRight_preview = 0x7f09015d;

  public static final int date_picker_actions = 0x7f09015e;

  public static final int db_upgrade_bar = 0x7f09015f;

  public static final int db_upgrade_bar_left = 0x7f090160;

  public static final int db_upgrade_bar_right = 0x7f090161;

  public static final int db_upgrade_bar_wrap = 0x7f090162;

  public static final int decelerate = 0x7f090163;

  public static final int decelerateAndComplete = 0x7f090164;

  /**
   * Index 357 (0x165), decimal 2131296613. decode, decode_failed and decode_succeeded hold 357,
   * 358 and 359. Code comparing against them must use the constants, since the three values are
   * adjacent and easy to confuse.
   */
  public static final int decode = 0x7f090165;

  public static final int decode_failed = 0x7f090166;

  public static final int decode_succeeded = 0x7f090167;

  public static final int decor_content_parent = 0x7f090168;

  public static final int default_activity_button = 0x7f090169;

  /**
   * Index 362 (0x16a), decimal 2131296618. The delete_ names card, face, finger and tv take 362 to
   * 365 in letter order.
   */
  public static final int delete_card = 0x7f09016a;

  public static final int delete_face = 0x7f09016b;

  public static final int delete_finger = 0x7f09016c;

  public static final int delete_tv = 0x7f09016d;

  public static final int deltaRelative = 0x7f09016e;

  public static final int desc = 0x7f09016f;

  public static final int design_bottom_sheet = 0x7f090170;

  public static final int design_menu_item_action_area = 0x7f090171;

  public static final int design_menu_item_action_area_stub = 0x7f090172;

  public static final int design_menu_item_text = 0x7f090173;

  public static final int design_navigation_view = 0x7f090174;

  /**
   * Index 373 (0x175), decimal 2131296629. The _lock variant at 374 differs by one because a name
   * directly precedes its own extension when nothing else sorts between them.
   */
  public static final int device_battery_info = 0x7f090175;

  public static final int device_battery_info_lock = 0x7f090176;

  public static final int device_cat_apmode = 0x7f090177;

  public static final int device_cat_img = 0x7f090178;

  public static final int device_connect_apbox_view = 0x7f090179;

  public static final int device_listview = 0x7f09017a;

  public static final int device_sdcard_remain_capacity = 0x7f09017b;

  public static final int device_sdcard_total_capacity = 0x7f09017c;

  public static final int device_tips = 0x7f09017d;

  public static final int device_type = 0x7f09017e;

  public static final int device_type_img = 0x7f09017f;

  public static final int device_type_name = 0x7f090180;

  public static final int device_type_pic = 0x7f090181;

  /**
   * Index 386 (0x182), decimal 2131296642. This opens the thirteen dialog_ names, 386 to 398.
   */
  public static final int dialog_button = 0x7f090182;

  public static final int dialog_icon = 0x7f090183;

  public static final int dialog_item_nick = 0x7f090184;

  public static final int dialog_load_msg = 0x7f090185;

  public static final int dialog_load_pb = 0x7f090186;

  public static final int dialog_msg_body = 0x7f090187;

  public static final int dialog_msg_title = 0x7f090188;

  public static final int dialog_policy_title = 0x7f090189;

  public static final int dialog_share_load_pb = 0x7f09018a;

  public static final int dialog_share_qr_iv = 0x7f09018b;

  public static final int dialog_share_tv = 0x7f09018c;

  public static final int dialog_voice = 0x7f09018d;

  public static final int dialog_web_policy = 0x7f09018e;

  /**
   * Index 399 (0x18f), decimal 2131296655. It follows the dialog_ names because 'm' (in dim) sorts
   * after 'a' (in dia) at the third character.
   */
  public static final int dimensions = 0x7f09018f;

  public static final int dingdong_ringvolume_title = 0x7f090190;

  public static final int dingdong_ringvolume_value = 0x7f090191;

  public static final int direct = 0x7f090192;

  public static final int disableHome = 0x7f090193;

  public static final int disablePostScroll = 0x7f090194;

  public static final int disableScroll = 0x7f090195;

  public static final int disjoint = 0x7f090196;

  /**
   * Index 407 (0x197), decimal 2131296663. The four displaymode_ names, asteroid, crystalball,
   * panorama and vr, take 407 to 410 in letter order.
   */
  public static final int displaymode_asteroid = 0x7f090197;

  public static final int displaymode_crystalball = 0x7f090198;

  public static final int displaymode_panorama = 0x7f090199;

  public static final int displaymode_vr = 0x7f09019a;

  /**
   * Index 411 (0x19b), decimal 2131296667. The name stands as written. It sorts after the
   * displaymode_ names because the sixth characters are 'a' and 's'. preview_displsy_mode_switcher
   * at 1806 is a different constant.
   */
  public static final int displsy_mode_switcher = 0x7f09019b;

  public static final int divide_view = 0x7f09019c;

  /**
   * Index 413 (0x19d), decimal 2131296669. divide_view at 412 precedes it because '_' is lower
   * than 'r' at the seventh character.
   */
  public static final int divider = 0x7f09019d;

  public static final int door_bell_ctr = 0x7f09019e;

  public static final int door_bell_time = 0x7f09019f;

  public static final int door_card_exist = 0x7f0901a0;

  public static final int door_ring_snap = 0x7f0901a1;

  /**
   * Index 418 (0x1a2), decimal 2131296674. A prefixed name further down ends in the same words but
   * has the value 0x7f0905b0, index 1456. The two are unrelated ids, so the prefix must be kept
   * when the later one is meant.
   */
  public static final int download_confirm_close = 0x7f0901a2;

  public static final int download_confirm_confirm = 0x7f0901a3;

  public static final int download_confirm_content = 0x7f0901a4;

  public static final int download_confirm_holder = 0x7f0901a5;

  public static final int download_confirm_progress_bar = 0x7f0901a6;

  public static final int download_confirm_reload_button = 0x7f0901a7;

  public static final int download_confirm_root = 0x7f0901a8;

  public static final int download_info_progress = 0x7f0901a9;

  public static final int download_progress = 0x7f0901aa;

  public static final int download_progressbar = 0x7f0901ab;

  public static final int download_size = 0x7f0901ac;

  public static final int download_status = 0x7f0901ad;

  public static final int download_success = 0x7f0901ae;

  public static final int download_success_size = 0x7f0901af;

  public static final int download_success_status = 0x7f0901b0;

  public static final int download_text = 0x7f0901b1;

  /**
   * Index 434 (0x1b2), decimal 2131296690. The drag names Down, End, Left, Right, Start and Up
   * fill 434 to 439 alphabetically, not grouped by axis.
   */
  public static final int dragDown = 0x7f0901b2;

  public static final int dragEnd = 0x7f0901b3;

  public static final int dragLeft = 0x7f0901b4;

  public static final int dragRight = 0x7f0901b5;

  public static final int dragStart = 0x7f0901b6;

  public static final int dragUp = 0x7f0901b7;

  public static final int draw_ad_detail_title = 0x7f0901b8;

  public static final int dropdown_menu = 0x7f0901b9;

  public static final int dump_message = 0x7f0901ba;

  /**
   * Index 443 (0x1bb), decimal 2131296699. easeIn, easeInOut and easeOut take 443 to 445. A name
   * precedes its own extension, so easeIn comes before easeInOut.
   */
  public static final int easeIn = 0x7f0901bb;

  public static final int easeInOut = 0x7f0901bc;

  public static final int easeOut = 0x7f0901bd;

  public static final int edit_query = 0x7f0901be;

  public static final int elastic = 0x7f0901bf;

  public static final int encrypt_box = 0x7f0901c0;

  /**
   * Index 449 (0x1c1), decimal 2131296705. 'T' (0x54) is below '_' (0x5F), so endToStart (450)
   * comes before end_padder (451).
   */
  public static final int end = 0x7f0901c1;

  public static final int endToStart = 0x7f0901c2;

  public static final int end_padder = 0x7f0901c3;

  public static final int enterAlways = 0x7f0901c4;

  public static final int enterAlwaysCollapsed = 0x7f0901c5;

  /**
   * Index 454 (0x1c6), decimal 2131296710. et_ap_code and et_ap_name at 454 and 455 differ by one
   * because 'c' sorts before 'n'.
   */
  public static final int et_ap_code = 0x7f0901c6;

  public static final int et_ap_name = 0x7f0901c7;

  public static final int et_input_pd = 0x7f0901c8;

  public static final int exist_wifi_txt = 0x7f0901c9;

  public static final int exitUntilCollapsed = 0x7f0901ca;

  public static final int expand_activities_button = 0x7f0901cb;

  public static final int expanded_menu = 0x7f0901cc;

  /**
   * Index 461 (0x1cd), decimal 2131296717. The face_ names take 461 to 465 and are followed by
   * fade at 466, since '_' sorts before 'd'.
   */
  public static final int face_configure = 0x7f0901cd;

  public static final int face_exist = 0x7f0901ce;

  public static final int face_img_sample = 0x7f0901cf;

  public static final int face_list = 0x7f0901d0;

  public static final int face_status = 0x7f0901d1;

  public static final int fade = 0x7f0901d2;

  public static final int faq_back = 0x7f0901d3;

  public static final int faq_err_view = 0x7f0901d4;

  public static final int faq_load_progressbar = 0x7f0901d5;

  public static final int faq_webview = 0x7f0901d6;

  public static final int file_title = 0x7f0901d7;

  /**
   * Index 472 (0x1d8), decimal 2131296728. That is 468 places after FILL at index 4, although the
   * names differ only in letter case.
   */
  public static final int fill = 0x7f0901d8;

  public static final int fill_horizontal = 0x7f0901d9;

  public static final int fill_vertical = 0x7f0901da;

  public static final int filled = 0x7f0901db;

  /**
   * Index 476 (0x1dc), decimal 2131296732. finger, finger_list, finger_status and finger_title
   * hold 476 to 479, and fingerprint_exist follows at 480 because '_' sorts before 'p'.
   */
  public static final int finger = 0x7f0901dc;

  public static final int finger_list = 0x7f0901dd;

  public static final int finger_status = 0x7f0901de;

  public static final int finger_title = 0x7f0901df;

  public static final int fingerprint_exist = 0x7f0901e0;

  public static final int firmware_upgrade_bar = 0x7f0901e1;

  public static final int fitToContents = 0x7f0901e2;

  public static final int fixed = 0x7f0901e3;

  public static final int flip = 0x7f0901e4;

  public static final int floating = 0x7f0901e5;

  public static final int force_psd = 0x7f0901e6;

  public static final int forever = 0x7f0901e7;

  public static final int frag_title_me = 0x7f0901e8;

  public static final int function_bar = 0x7f0901e9;

  /**
   * Index 490 (0x1ea), decimal 2131296746. The fw_ names take 490 to 494, with fw_new_log,
   * fw_new_log_wrap and fw_new_version in the middle.
   */
  public static final int fw_current_version = 0x7f0901ea;

  public static final int fw_new_log = 0x7f0901eb;

  public static final int fw_new_log_wrap = 0x7f0901ec;

  public static final int fw_new_version = 0x7f0901ed;

  public static final int fw_upgrade_back = 0x7f0901ee;

  /**
   * Index 495 (0x1ef), decimal 2131296751. ghost_view_holder at 496 is one higher because it
   * extends this name.
   */
  public static final int ghost_view = 0x7f0901ef;

  public static final int ghost_view_holder = 0x7f0901f0;

  public static final int gl_media_player = 0x7f0901f1;

  public static final int gl_video_view = 0x7f0901f2;

  public static final int go_to_config_wifi = 0x7f0901f3;

  public static final int go_to_connect_ap = 0x7f0901f4;

  /**
   * Index 501 (0x1f5), decimal 2131296757. This is an id, not a visibility state. setVisibility
   * takes the platform's View constants, which are unrelated small numbers.
   */
  public static final int gone = 0x7f0901f5;

  public static final int graph = 0x7f0901f6;

  public static final int graph_wrap = 0x7f0901f7;

  public static final int gridview = 0x7f0901f8;

  public static final int group_divider = 0x7f0901f9;

  public static final int groups = 0x7f0901fa;

  public static final int guideline = 0x7f0901fb;

  /**
   * Index 508 (0x1fc), decimal 2131296764. The hand_ names list, more, print_exist, status and
   * title take 508 to 512.
   */
  public static final int hand_list = 0x7f0901fc;

  public static final int hand_more = 0x7f0901fd;

  public static final int hand_print_exist = 0x7f0901fe;

  public static final int hand_status = 0x7f0901ff;

  public static final int hand_title = 0x7f090200;

  public static final int hang_up = 0x7f090201;

  public static final int hang_up_view = 0x7f090202;

  public static final int header_title = 0x7f090203;

  public static final int hideable = 0x7f090204;

  public static final int hms_message_text = 0x7f090205;

  public static final int hms_progress_bar = 0x7f090206;

  public static final int hms_progress_text = 0x7f090207;

  /**
   * Index 520 (0x208), decimal 2131296776. The platform has its own android.R.id.home with a
   * framework value. This app constant is a different number, so a check against one never matches
   * the other.
   */
  public static final int home = 0x7f090208;

  public static final int homeAsUp = 0x7f090209;

  public static final int honorRequest = 0x7f09020a;

  public static final int horizontal = 0x7f09020b;

  public static final int hour_layout = 0x7f09020c;

  public static final int how_to_scan = 0x7f09020d;

  /**
   * Index 526 (0x20e), decimal 2131296782. ibtn_ sorts before icon at 529 because 'b' < 'c' at the
   * second character.
   */
  public static final int ibtn_camera_add_device = 0x7f09020e;

  public static final int ibtn_camera_config_net = 0x7f09020f;

  public static final int ibtn_camera_scan = 0x7f090210;

  /**
   * Index 529 (0x211), decimal 2131296785. icon_group at 530 follows, and then id_delete at 531,
   * because 'c' sorts before 'd'.
   */
  public static final int icon = 0x7f090211;

  public static final int icon_group = 0x7f090212;

  /**
   * Index 531 (0x213), decimal 2131296787. The id_ names run from 531 to 541. Each _msg form sits
   * one above its plain form, for example id_delete 531 and id_delete_msg 532.
   */
  public static final int id_delete = 0x7f090213;

  public static final int id_delete_msg = 0x7f090214;

  public static final int id_download_pir = 0x7f090215;

  public static final int id_password = 0x7f090216;

  public static final int id_player_setting = 0x7f090217;

  public static final int id_player_system_bar = 0x7f090218;

  public static final int id_select = 0x7f090219;

  public static final int id_select_msg = 0x7f09021a;

  public static final int id_selected_bar = 0x7f09021b;

  public static final int id_selected_bar_msg = 0x7f09021c;

  public static final int id_share = 0x7f09021d;

  public static final int ifRoom = 0x7f09021e;

  public static final int ignore = 0x7f09021f;

  public static final int ignoreRequest = 0x7f090220;

  /**
   * Index 545 (0x221), decimal 2131296801. image is followed by the imagetext_ names and then the
   * imageview_ names, since 't' < 'v' after the shared prefix.
   */
  public static final int image = 0x7f090221;

  public static final int imagetext_imageview = 0x7f090222;

  public static final int imagetext_text = 0x7f090223;

  public static final int imageview_offline_flag = 0x7f090224;

  public static final int imageview_offline_red_flag = 0x7f090225;

  public static final int imageview_user_head = 0x7f090226;

  public static final int imageview_veyes_camera = 0x7f090227;

  public static final int imageview_veyes_lowbatt = 0x7f090228;

  public static final int imageview_veyes_snapshot = 0x7f090229;

  public static final int imgview_user_header = 0x7f09022a;

  public static final int imgview_user_header_req = 0x7f09022b;

  /**
   * Index 556 (0x22c), decimal 2131296812. info precedes infrared_icon at 557 because a name sorts
   * ahead of any longer name that begins with it.
   */
  public static final int info = 0x7f09022c;

  public static final int infrared_icon = 0x7f09022d;

  public static final int interactivemode_motion = 0x7f09022e;

  public static final int interactivemode_touch = 0x7f09022f;

  /**
   * Index 560 (0x230), decimal 2131296816. Like gone and visible, this is an id, not a visibility
   * state.
   */
  public static final int invisible = 0x7f090230;

  public static final int inward = 0x7f090231;

  public static final int ip_addr_view = 0x7f090232;

  public static final int ipc_ap_config = 0x7f090233;

  public static final int ipc_ap_config_comment = 0x7f090234;

  public static final int ipc_mode_switch = 0x7f090235;

  public static final int italic = 0x7f090236;

  public static final int item_container = 0x7f090237;

  /**
   * Index 568 (0x238), decimal 2131296824. The item_ names container, date, dialog_line, img,
   * size, touch_helper_previous_elevation and type take 567 to 573.
   */
  public static final int item_date = 0x7f090238;

  public static final int item_dialog_line = 0x7f090239;

  public static final int item_img = 0x7f09023a;

  public static final int item_size = 0x7f09023b;

  public static final int item_touch_helper_previous_elevation = 0x7f09023c;

  public static final int item_type = 0x7f09023d;

  public static final int iv_app_icon = 0x7f09023e;

  public static final int iv_detail_back = 0x7f09023f;

  public static final int iv_download_app_logo = 0x7f090240;

  public static final int iv_privacy_back = 0x7f090241;

  /**
   * Index 578 (0x242), decimal 2131296834. jumpToEnd and jumpToStart, at 578 and 579, are the only
   * names starting with j.
   */
  public static final int jumpToEnd = 0x7f090242;

  public static final int jumpToStart = 0x7f090243;

  /**
   * Index 580 (0x244), decimal 2131296836. This is the first of 615 consecutive names that share
   * one prefix, running to 0x7f0904aa at index 1194 (1194 − 580 + 1 = 615). That prefix alone
   * covers about a quarter of the 2420 ids.
   */
  public static final int ksad_activity_apk_info_area_native = 0x7f090244;

  public static final int ksad_ad_biserial_info_container = 0x7f090245;

  public static final int ksad_ad_btn_sub_title = 0x7f090246;

  public static final int ksad_ad_btn_title = 0x7f090247;

  public static final int ksad_ad_cover = 0x7f090248;

  public static final int ksad_ad_desc = 0x7f090249;

  public static final int ksad_ad_desc_layout = 0x7f09024a;

  public static final int ksad_ad_developer_text = 0x7f09024b;

  public static final int ksad_ad_dislike = 0x7f09024c;

  public static final int ksad_ad_dislike_logo = 0x7f09024d;

  public static final int ksad_ad_download_container = 0x7f09024e;

  public static final int ksad_ad_endcard_appdesc = 0x7f09024f;

  public static final int ksad_ad_endcard_appname = 0x7f090250;

  public static final int ksad_ad_endcard_appversion = 0x7f090251;

  public static final int ksad_ad_endcard_close_root = 0x7f090252;

  /**
   * Index 595 (0x253): 2 × 256 + 5 × 16 + 3 = 595, and decimal 2131296256 + 595 = 2131296851. This
   * is fifteen places into the prefixed run that began at 580.
   */
  public static final int ksad_ad_endcard_icon = 0x7f090253;

  public static final int ksad_ad_endcard_line = 0x7f090254;

  public static final int ksad_ad_endcard_logo = 0x7f090255;

  public static final int ksad_ad_endcard_second = 0x7f090256;

  public static final int ksad_ad_endcard_title_view = 0x7f090257;

  public static final int ksad_ad_h5_container = 0x7f090258;

  public static final int ksad_ad_image = 0x7f090259;

  public static final int ksad_ad_image_left = 0x7f09025a;

  public static final int ksad_ad_image_mid = 0x7f09025b;

  public static final int ksad_ad_image_right = 0x7f09025c;

  public static final int ksad_ad_info = 0x7f09025d;

  public static final int ksad_ad_interstitial_logo = 0x7f09025e;

  public static final int ksad_ad_label_play_bar = 0x7f09025f;

  public static final int ksad_ad_land_page_native = 0x7f090260;

  public static final int ksad_ad_light_convert_btn = 0x7f090261;

  public static final int ksad_ad_normal_container = 0x7f090262;

  public static final int ksad_ad_normal_convert_btn = 0x7f090263;

  public static final int ksad_ad_normal_des = 0x7f090264;

  public static final int ksad_ad_normal_logo = 0x7f090265;

  public static final int ksad_ad_normal_title = 0x7f090266;

  public static final int ksad_ad_novel_container = 0x7f090267;

  public static final int ksad_ad_title = 0x7f090268;

  public static final int ksad_app_ad_desc = 0x7f090269;

  public static final int ksad_app_container = 0x7f09026a;

  public static final int ksad_app_desc = 0x7f09026b;

  public static final int ksad_app_download = 0x7f09026c;

  public static final int ksad_app_download_btn = 0x7f09026d;

  public static final int ksad_app_download_count = 0x7f09026e;

  public static final int ksad_app_icon = 0x7f09026f;

  public static final int ksad_app_introduce = 0x7f090270;

  public static final int ksad_app_name = 0x7f090271;

  public static final int ksad_app_score = 0x7f090272;

  public static final int ksad_app_title = 0x7f090273;

  public static final int ksad_author_animator = 0x7f090274;

  public static final int ksad_author_animator2 = 0x7f090275;

  public static final int ksad_author_arrow_down = 0x7f090276;

  public static final int ksad_author_btn_follow = 0x7f090277;

  public static final int ksad_author_icon = 0x7f090278;

  public static final int ksad_author_icon_frame = 0x7f090279;

  public static final int ksad_author_icon_layout = 0x7f09027a;

  public static final int ksad_author_icon_outer = 0x7f09027b;

  public static final int ksad_author_name_txt = 0x7f09027c;

  public static final int ksad_author_name_txt_landscape = 0x7f09027d;

  public static final int ksad_auto_close_btn = 0x7f09027e;

  public static final int ksad_auto_close_text = 0x7f09027f;

  public static final int ksad_back_icon = 0x7f090280;

  public static final int ksad_banner_base_content = 0x7f090281;

  public static final int ksad_banner_button_base = 0x7f090282;

  public static final int ksad_banner_item_button = 0x7f090283;

  public static final int ksad_banner_item_close = 0x7f090284;

  /**
   * Index 645 (0x285), decimal 2131296901. It is 65 places into the prefixed run. The run's order
   * depends only on the characters after the shared prefix, so banner_ names come after back_ and
   * before blur_.
   */
  public static final int ksad_banner_item_content = 0x7f090285;

  public static final int ksad_banner_item_des = 0x7f090286;

  public static final int ksad_banner_item_image = 0x7f090287;

  public static final int ksad_banner_item_image_bg = 0x7f090288;

  public static final int ksad_banner_item_info = 0x7f090289;

  public static final int ksad_banner_item_title = 0x7f09028a;

  public static final int ksad_banner_logo = 0x7f09028b;

  public static final int ksad_blur_end_cover = 0x7f09028c;

  public static final int ksad_blur_video_cover = 0x7f09028d;

  public static final int ksad_card_ad_desc = 0x7f09028e;

  public static final int ksad_card_app_close = 0x7f09028f;

  public static final int ksad_card_app_container = 0x7f090290;

  public static final int ksad_card_app_desc = 0x7f090291;

  public static final int ksad_card_app_download_btn = 0x7f090292;

  public static final int ksad_card_app_download_count = 0x7f090293;

  public static final int ksad_card_app_icon = 0x7f090294;

  public static final int ksad_card_app_name = 0x7f090295;

  public static final int ksad_card_app_score = 0x7f090296;

  public static final int ksad_card_app_score_container = 0x7f090297;

  public static final int ksad_card_close = 0x7f090298;

  public static final int ksad_card_h5_container = 0x7f090299;

  public static final int ksad_card_h5_open_btn = 0x7f09029a;

  public static final int ksad_card_logo = 0x7f09029b;

  public static final int ksad_card_tips_root = 0x7f09029c;

  public static final int ksad_card_tips_title = 0x7f09029d;

  public static final int ksad_card_tips_view = 0x7f09029e;

  public static final int ksad_center = 0x7f09029f;

  public static final int ksad_click_mask = 0x7f0902a0;

  public static final int ksad_close_btn = 0x7f0902a1;

  public static final int ksad_common_app_action = 0x7f0902a2;

  public static final int ksad_common_app_card_land_stub = 0x7f0902a3;

  public static final int ksad_common_app_card_root = 0x7f0902a4;

  public static final int ksad_common_app_card_stub = 0x7f0902a5;

  public static final int ksad_common_app_desc = 0x7f0902a6;

  public static final int ksad_common_app_desc2 = 0x7f0902a7;

  public static final int ksad_common_app_icon = 0x7f0902a8;

  public static final int ksad_common_app_install_container = 0x7f0902a9;

  public static final int ksad_common_app_logo = 0x7f0902aa;

  public static final int ksad_common_app_name = 0x7f0902ab;

  public static final int ksad_common_app_tags = 0x7f0902ac;

  public static final int ksad_compliance_left_view = 0x7f0902ad;

  public static final int ksad_compliance_right_view = 0x7f0902ae;

  public static final int ksad_compliance_splash_endcard = 0x7f0902af;

  public static final int ksad_compliance_view = 0x7f0902b0;

  public static final int ksad_container = 0x7f0902b1;

  public static final int ksad_continue_btn = 0x7f0902b2;

  public static final int ksad_coupon_dialog_bg = 0x7f0902b3;

  public static final int ksad_coupon_dialog_btn_action = 0x7f0902b4;

  public static final int ksad_coupon_dialog_card = 0x7f0902b5;

  public static final int ksad_coupon_dialog_content = 0x7f0902b6;

  /**
   * Index 695 (0x2b7), decimal 2131296951. The low half 0x2b7 is 512 + 176 + 7, which confirms the
   * index.
   */
  public static final int ksad_coupon_dialog_desc = 0x7f0902b7;

  public static final int ksad_coupon_dialog_title = 0x7f0902b8;

  public static final int ksad_data_flow_container = 0x7f0902b9;

  public static final int ksad_data_flow_play_btn = 0x7f0902ba;

  public static final int ksad_data_flow_play_tip = 0x7f0902bb;

  public static final int ksad_detail_call_btn = 0x7f0902bc;

  public static final int ksad_detail_close_btn = 0x7f0902bd;

  public static final int ksad_detail_reward_deep_task_view = 0x7f0902be;

  public static final int ksad_detail_reward_deep_task_view_playend = 0x7f0902bf;

  public static final int ksad_detail_reward_icon = 0x7f0902c0;

  public static final int ksad_download_bar = 0x7f0902c1;

  public static final int ksad_download_bar_cover = 0x7f0902c2;

  public static final int ksad_download_container = 0x7f0902c3;

  public static final int ksad_download_control_bg_image = 0x7f0902c4;

  public static final int ksad_download_control_btn = 0x7f0902c5;

  public static final int ksad_download_control_view = 0x7f0902c6;

  public static final int ksad_download_icon = 0x7f0902c7;

  public static final int ksad_download_install = 0x7f0902c8;

  public static final int ksad_download_name = 0x7f0902c9;

  public static final int ksad_download_percent_num = 0x7f0902ca;

  public static final int ksad_download_progress = 0x7f0902cb;

  public static final int ksad_download_progress_cover = 0x7f0902cc;

  public static final int ksad_download_size = 0x7f0902cd;

  public static final int ksad_download_status = 0x7f0902ce;

  public static final int ksad_download_tips_web_card_webView = 0x7f0902cf;

  public static final int ksad_download_title_view = 0x7f0902d0;

  public static final int ksad_draw_h5_logo = 0x7f0902d1;

  public static final int ksad_draw_tailframe_logo = 0x7f0902d2;

  public static final int ksad_end_close_btn = 0x7f0902d3;

  public static final int ksad_end_left_call_btn = 0x7f0902d4;

  public static final int ksad_end_reward_icon = 0x7f0902d5;

  public static final int ksad_end_reward_icon_layout = 0x7f0902d6;

  public static final int ksad_end_right_call_btn = 0x7f0902d7;

  public static final int ksad_exit_intercept_content = 0x7f0902d8;

  public static final int ksad_exit_intercept_content_layout = 0x7f0902d9;

  public static final int ksad_exit_intercept_dialog_layout = 0x7f0902da;

  public static final int ksad_fans_count = 0x7f0902db;

  public static final int ksad_fans_hot_icon = 0x7f0902dc;

  public static final int ksad_feed_ad_label = 0x7f0902dd;

  public static final int ksad_feed_bottombar_container = 0x7f0902de;

  public static final int ksad_feed_logo = 0x7f0902df;

  public static final int ksad_feed_shake_bg = 0x7f0902e0;

  public static final int ksad_feed_shake_icon = 0x7f0902e1;

  public static final int ksad_feed_video_container = 0x7f0902e2;

  public static final int ksad_foreground_cover = 0x7f0902e3;

  public static final int ksad_h5_ad_desc = 0x7f0902e4;

  public static final int ksad_h5_container = 0x7f0902e5;

  public static final int ksad_h5_desc = 0x7f0902e6;

  public static final int ksad_h5_open = 0x7f0902e7;

  public static final int ksad_h5_open_btn = 0x7f0902e8;

  /**
   * Index 745 (0x2e9), decimal 2131297001. 0x2e9 = 2 × 256 + 14 × 16 + 9 = 512 + 224 + 9.
   */
  public static final int ksad_h5_open_cover = 0x7f0902e9;

  public static final int ksad_hand = 0x7f0902ea;

  public static final int ksad_hand_slide_hand = 0x7f0902eb;

  public static final int ksad_hand_slide_tail = 0x7f0902ec;

  public static final int ksad_image_container = 0x7f0902ed;

  public static final int ksad_info_container = 0x7f0902ee;

  public static final int ksad_inside_circle = 0x7f0902ef;

  public static final int ksad_install_cancel = 0x7f0902f0;

  public static final int ksad_install_tips_close = 0x7f0902f1;

  public static final int ksad_install_tips_content = 0x7f0902f2;

  public static final int ksad_install_tips_icon = 0x7f0902f3;

  public static final int ksad_install_tips_install = 0x7f0902f4;

  public static final int ksad_install_tv = 0x7f0902f5;

  public static final int ksad_interstitial_aggregate_convert = 0x7f0902f6;

  public static final int ksad_interstitial_aggregate_cut = 0x7f0902f7;

  public static final int ksad_interstitial_aggregate_refresh = 0x7f0902f8;

  public static final int ksad_interstitial_auto_close = 0x7f0902f9;

  public static final int ksad_interstitial_close_outer = 0x7f0902fa;

  public static final int ksad_interstitial_count_down = 0x7f0902fb;

  public static final int ksad_interstitial_desc = 0x7f0902fc;

  public static final int ksad_interstitial_download_btn = 0x7f0902fd;

  public static final int ksad_interstitial_full_bg = 0x7f0902fe;

  public static final int ksad_interstitial_intercept_app_icon = 0x7f0902ff;

  public static final int ksad_interstitial_intercept_app_title = 0x7f090300;

  public static final int ksad_interstitial_intercept_dialog_btn_continue = 0x7f090301;

  public static final int ksad_interstitial_intercept_dialog_btn_deny = 0x7f090302;

  public static final int ksad_interstitial_intercept_dialog_desc = 0x7f090303;

  public static final int ksad_interstitial_intercept_dialog_detail = 0x7f090304;

  public static final int ksad_interstitial_logo = 0x7f090305;

  public static final int ksad_interstitial_mute = 0x7f090306;

  public static final int ksad_interstitial_name = 0x7f090307;

  public static final int ksad_interstitial_native = 0x7f090308;

  public static final int ksad_interstitial_native_container = 0x7f090309;

  public static final int ksad_interstitial_native_video_container = 0x7f09030a;

  public static final int ksad_interstitial_play_end = 0x7f09030b;

  public static final int ksad_interstitial_playable_timer = 0x7f09030c;

  public static final int ksad_interstitial_playing = 0x7f09030d;

  public static final int ksad_interstitial_tail_frame = 0x7f09030e;

  public static final int ksad_interstitial_toast_container = 0x7f09030f;

  public static final int ksad_interstitial_video_blur = 0x7f090310;

  public static final int ksad_js_container = 0x7f090311;

  public static final int ksad_js_full_card = 0x7f090312;

  public static final int ksad_js_interact = 0x7f090313;

  public static final int ksad_js_live_card = 0x7f090314;

  public static final int ksad_js_reward_card = 0x7f090315;

  public static final int ksad_js_reward_image_card = 0x7f090316;

  public static final int ksad_js_task = 0x7f090317;

  public static final int ksad_js_tk_back_dialog = 0x7f090318;

  public static final int ksad_js_topfloor = 0x7f090319;

  public static final int ksad_kwad_titlebar = 0x7f09031a;

  /**
   * Index 795 (0x31b), decimal 2131297051. The third hex digit became 3 at index 768 (0x300). The
   * values stay contiguous across that boundary.
   */
  public static final int ksad_kwad_titlebar_title = 0x7f09031b;

  public static final int ksad_kwad_web_navi_back = 0x7f09031c;

  public static final int ksad_kwad_web_navi_close = 0x7f09031d;

  public static final int ksad_kwad_web_title_bar = 0x7f09031e;

  public static final int ksad_land_page_logo = 0x7f09031f;

  public static final int ksad_land_page_root = 0x7f090320;

  public static final int ksad_landing_page_container = 0x7f090321;

  public static final int ksad_landing_page_root = 0x7f090322;

  public static final int ksad_landing_page_webview = 0x7f090323;

  public static final int ksad_left_slide = 0x7f090324;

  public static final int ksad_live_actionbar_btn = 0x7f090325;

  public static final int ksad_live_author_icon = 0x7f090326;

  public static final int ksad_live_bg_img = 0x7f090327;

  public static final int ksad_live_container = 0x7f090328;

  public static final int ksad_live_end_bg_mantle = 0x7f090329;

  public static final int ksad_live_end_bottom_action_btn = 0x7f09032a;

  /**
   * Index 811, decimal 2131297067, one above its plain form at 810. In this stretch each
   * _landscape name directly follows its plain form: for example 812/813, 814/815 and 816/817.
   * That is because nothing sorts between a name and its own extension.
   */
  public static final int ksad_live_end_bottom_action_btn_landscape = 0x7f09032b;

  public static final int ksad_live_end_bottom_des_btn = 0x7f09032c;

  public static final int ksad_live_end_bottom_des_btn_landscape = 0x7f09032d;

  public static final int ksad_live_end_bottom_divider = 0x7f09032e;

  public static final int ksad_live_end_bottom_divider_landscape = 0x7f09032f;

  public static final int ksad_live_end_bottom_title = 0x7f090330;

  public static final int ksad_live_end_bottom_title_landscape = 0x7f090331;

  public static final int ksad_live_end_detail_layout = 0x7f090332;

  public static final int ksad_live_end_detail_layout_landscape = 0x7f090333;

  public static final int ksad_live_end_detail_like_person_count = 0x7f090334;

  public static final int ksad_live_end_detail_like_person_count_landscape = 0x7f090335;

  public static final int ksad_live_end_detail_watch_person_count = 0x7f090336;

  public static final int ksad_live_end_detail_watch_person_count_landscape = 0x7f090337;

  public static final int ksad_live_end_detail_watch_time = 0x7f090338;

  public static final int ksad_live_end_detail_watch_time_landscape = 0x7f090339;

  public static final int ksad_live_end_page_author_icon = 0x7f09033a;

  public static final int ksad_live_end_page_author_icon_landscape = 0x7f09033b;

  public static final int ksad_live_end_page_bg = 0x7f09033c;

  public static final int ksad_live_end_page_bg_landscape = 0x7f09033d;

  public static final int ksad_live_end_page_close_btn = 0x7f09033e;

  public static final int ksad_live_end_page_layout_root = 0x7f09033f;

  public static final int ksad_live_end_page_layout_root_landscape = 0x7f090340;

  public static final int ksad_live_end_text = 0x7f090341;

  public static final int ksad_live_end_top_divider = 0x7f090342;

  public static final int ksad_live_end_top_divider_landscape = 0x7f090343;

  public static final int ksad_live_end_txt = 0x7f090344;

  public static final int ksad_live_end_txt_landscape = 0x7f090345;

  public static final int ksad_live_subscribe_dialog_btn_close = 0x7f090346;

  public static final int ksad_live_subscribe_dialog_btn_continue = 0x7f090347;

  public static final int ksad_live_subscribe_dialog_btn_deny = 0x7f090348;

  public static final int ksad_live_subscribe_dialog_content = 0x7f090349;

  public static final int ksad_live_subscribe_dialog_content_txt = 0x7f09034a;

  public static final int ksad_live_subscribe_dialog_icon = 0x7f09034b;

  public static final int ksad_live_subscribe_dialog_title = 0x7f09034c;

  /**
   * Index 845 (0x34d), decimal 2131297101. This is 265 places into the prefixed run (845 − 580).
   */
  public static final int ksad_live_subscribe_dialog_vide_detail = 0x7f09034d;

  public static final int ksad_live_subscribe_end_btn_close = 0x7f09034e;

  public static final int ksad_live_subscribe_end_btn_subscribe = 0x7f09034f;

  public static final int ksad_live_subscribe_end_icon = 0x7f090350;

  public static final int ksad_live_subscribe_end_root = 0x7f090351;

  public static final int ksad_live_subscribe_end_start_time = 0x7f090352;

  public static final int ksad_live_subscribe_end_subscribe_count = 0x7f090353;

  public static final int ksad_live_subscribe_end_title = 0x7f090354;

  public static final int ksad_live_video_container = 0x7f090355;

  public static final int ksad_logo_container = 0x7f090356;

  public static final int ksad_logo_icon = 0x7f090357;

  public static final int ksad_logo_text = 0x7f090358;

  public static final int ksad_manual_tips_view = 0x7f090359;

  public static final int ksad_message_toast_txt = 0x7f09035a;

  public static final int ksad_middle_end_card = 0x7f09035b;

  public static final int ksad_middle_end_card_webview_container = 0x7f09035c;

  public static final int ksad_multi_ad_container = 0x7f09035d;

  public static final int ksad_multi_ad_indicator = 0x7f09035e;

  public static final int ksad_native_container_stub = 0x7f09035f;

  public static final int ksad_no_title_common_content_layout = 0x7f090360;

  public static final int ksad_no_title_common_content_text = 0x7f090361;

  public static final int ksad_no_title_common_dialog_layout = 0x7f090362;

  public static final int ksad_no_title_common_negative_btn = 0x7f090363;

  public static final int ksad_no_title_common_positive_btn = 0x7f090364;

  public static final int ksad_normal_text = 0x7f090365;

  public static final int ksad_origin_live_bottom_layout = 0x7f090366;

  public static final int ksad_origin_live_bottom_text = 0x7f090367;

  public static final int ksad_outside_circle = 0x7f090368;

  public static final int ksad_play_detail_top_toolbar = 0x7f090369;

  public static final int ksad_play_end_top_toolbar = 0x7f09036a;

  public static final int ksad_play_end_web_card_container = 0x7f09036b;

  public static final int ksad_play_right_area = 0x7f09036c;

  public static final int ksad_play_right_area_bg_img = 0x7f09036d;

  public static final int ksad_play_right_area_container = 0x7f09036e;

  public static final int ksad_play_web_card_webView = 0x7f09036f;

  public static final int ksad_playabale_end_blur_img = 0x7f090370;

  public static final int ksad_playabale_end_btn_action = 0x7f090371;

  public static final int ksad_playabale_end_btn_container = 0x7f090372;

  public static final int ksad_playabale_end_card = 0x7f090373;

  public static final int ksad_playabale_end_content = 0x7f090374;

  public static final int ksad_playabale_end_desc = 0x7f090375;

  public static final int ksad_playabale_end_icon = 0x7f090376;

  public static final int ksad_playabale_end_title = 0x7f090377;

  public static final int ksad_playabale_logo = 0x7f090378;

  public static final int ksad_playabale_middle_divider = 0x7f090379;

  public static final int ksad_playabale_try = 0x7f09037a;

  public static final int ksad_playabel_pre_tips_icon = 0x7f09037b;

  public static final int ksad_playabel_pre_tips_text = 0x7f09037c;

  public static final int ksad_playable_activity_root = 0x7f09037d;

  public static final int ksad_playable_end_stub = 0x7f09037e;

  /**
   * Index 895 (0x37f), decimal 2131297151. 0x37f = 3 × 256 + 127, and 768 + 127 = 895.
   */
  public static final int ksad_playable_end_tags = 0x7f09037f;

  public static final int ksad_playable_pre_tips_root = 0x7f090380;

  public static final int ksad_playable_pre_tips_stub = 0x7f090381;

  public static final int ksad_playable_webview = 0x7f090382;

  public static final int ksad_playend_native_container = 0x7f090383;

  public static final int ksad_playend_native_jinniu = 0x7f090384;

  public static final int ksad_pre_form_card = 0x7f090385;

  public static final int ksad_preload_left_container = 0x7f090386;

  public static final int ksad_preload_right_container = 0x7f090387;

  public static final int ksad_preview_topbar_close = 0x7f090388;

  public static final int ksad_preview_topbar_progress = 0x7f090389;

  public static final int ksad_preview_topbar_reward_count = 0x7f09038a;

  public static final int ksad_preview_topbar_reward_gift_icon = 0x7f09038b;

  public static final int ksad_preview_topbar_reward_tips = 0x7f09038c;

  public static final int ksad_preview_webview_container = 0x7f09038d;

  public static final int ksad_product_price = 0x7f09038e;

  public static final int ksad_progress_bar = 0x7f09038f;

  public static final int ksad_progress_bg = 0x7f090390;

  public static final int ksad_push_ad_contaiber = 0x7f090391;

  public static final int ksad_recycler_container = 0x7f090392;

  public static final int ksad_recycler_view = 0x7f090393;

  public static final int ksad_reward_apk_info_card_h5 = 0x7f090394;

  public static final int ksad_reward_apk_info_card_native_container = 0x7f090395;

  public static final int ksad_reward_apk_info_card_root = 0x7f090396;

  public static final int ksad_reward_apk_info_desc = 0x7f090397;

  public static final int ksad_reward_apk_info_desc_2 = 0x7f090398;

  public static final int ksad_reward_apk_info_icon = 0x7f090399;

  public static final int ksad_reward_apk_info_install_action = 0x7f09039a;

  public static final int ksad_reward_apk_info_install_container = 0x7f09039b;

  public static final int ksad_reward_apk_info_install_start = 0x7f09039c;

  public static final int ksad_reward_apk_info_name = 0x7f09039d;

  public static final int ksad_reward_apk_info_score = 0x7f09039e;

  public static final int ksad_reward_apk_info_stub = 0x7f09039f;

  public static final int ksad_reward_apk_info_tags = 0x7f0903a0;

  public static final int ksad_reward_app_download_btn = 0x7f0903a1;

  public static final int ksad_reward_btn_for_live_cover = 0x7f0903a2;

  public static final int ksad_reward_close_extend_dialog_btn_continue = 0x7f0903a3;

  public static final int ksad_reward_close_extend_dialog_btn_deny = 0x7f0903a4;

  public static final int ksad_reward_close_extend_dialog_gift = 0x7f0903a5;

  public static final int ksad_reward_close_extend_dialog_play_time_tips = 0x7f0903a6;

  public static final int ksad_reward_deep_task_count_down = 0x7f0903a7;

  public static final int ksad_reward_deep_task_count_down_playend = 0x7f0903a8;

  public static final int ksad_reward_deep_task_sound_switch = 0x7f0903a9;

  public static final int ksad_reward_jinniu_btn_buy = 0x7f0903aa;

  public static final int ksad_reward_jinniu_card = 0x7f0903ab;

  public static final int ksad_reward_jinniu_coupon = 0x7f0903ac;

  public static final int ksad_reward_jinniu_coupon_layout = 0x7f0903ad;

  public static final int ksad_reward_jinniu_coupon_prefix = 0x7f0903ae;

  public static final int ksad_reward_jinniu_desc = 0x7f0903af;

  public static final int ksad_reward_jinniu_dialog_btn_close = 0x7f0903b0;

  /**
   * Index 945 (0x3b1), decimal 2131297201. The prefixed run is now 365 entries in, with 249 still
   * to come before it ends at 1194.
   */
  public static final int ksad_reward_jinniu_dialog_btn_continue = 0x7f0903b1;

  public static final int ksad_reward_jinniu_dialog_btn_deny = 0x7f0903b2;

  public static final int ksad_reward_jinniu_dialog_desc = 0x7f0903b3;

  public static final int ksad_reward_jinniu_dialog_detail = 0x7f0903b4;

  public static final int ksad_reward_jinniu_dialog_icon = 0x7f0903b5;

  public static final int ksad_reward_jinniu_dialog_play_time_tips = 0x7f0903b6;

  public static final int ksad_reward_jinniu_dialog_title = 0x7f0903b7;

  public static final int ksad_reward_jinniu_end_btn_buy = 0x7f0903b8;

  public static final int ksad_reward_jinniu_end_btn_vide_detail = 0x7f0903b9;

  public static final int ksad_reward_jinniu_end_card = 0x7f0903ba;

  public static final int ksad_reward_jinniu_end_card_root = 0x7f0903bb;

  public static final int ksad_reward_jinniu_end_desc = 0x7f0903bc;

  public static final int ksad_reward_jinniu_end_icon = 0x7f0903bd;

  public static final int ksad_reward_jinniu_end_price = 0x7f0903be;

  public static final int ksad_reward_jinniu_end_title = 0x7f0903bf;

  public static final int ksad_reward_jinniu_icon = 0x7f0903c0;

  public static final int ksad_reward_jinniu_light_sweep = 0x7f0903c1;

  public static final int ksad_reward_jinniu_price = 0x7f0903c2;

  public static final int ksad_reward_jinniu_price_layout = 0x7f0903c3;

  public static final int ksad_reward_jinniu_right_label = 0x7f0903c4;

  public static final int ksad_reward_jinniu_root = 0x7f0903c5;

  public static final int ksad_reward_jinniu_text_area = 0x7f0903c6;

  public static final int ksad_reward_jinniu_title = 0x7f0903c7;

  public static final int ksad_reward_land_page_open_colon = 0x7f0903c8;

  public static final int ksad_reward_land_page_open_desc = 0x7f0903c9;

  public static final int ksad_reward_land_page_open_minute = 0x7f0903ca;

  public static final int ksad_reward_land_page_open_second = 0x7f0903cb;

  public static final int ksad_reward_land_page_open_tip = 0x7f0903cc;

  public static final int ksad_reward_live_kwai_logo = 0x7f0903cd;

  public static final int ksad_reward_live_subscribe_badge = 0x7f0903ce;

  public static final int ksad_reward_live_subscribe_btn_follow = 0x7f0903cf;

  public static final int ksad_reward_live_subscribe_count = 0x7f0903d0;

  public static final int ksad_reward_live_subscribe_desc = 0x7f0903d1;

  public static final int ksad_reward_live_subscribe_follower_area = 0x7f0903d2;

  public static final int ksad_reward_live_subscribe_follower_icon1 = 0x7f0903d3;

  public static final int ksad_reward_live_subscribe_follower_icon2 = 0x7f0903d4;

  public static final int ksad_reward_live_subscribe_follower_icon3 = 0x7f0903d5;

  public static final int ksad_reward_live_subscribe_icon = 0x7f0903d6;

  public static final int ksad_reward_live_subscribe_kwai_logo = 0x7f0903d7;

  public static final int ksad_reward_live_subscribe_name = 0x7f0903d8;

  public static final int ksad_reward_live_subscribe_right = 0x7f0903d9;

  public static final int ksad_reward_live_subscribe_root = 0x7f0903da;

  public static final int ksad_reward_live_subscribe_stub = 0x7f0903db;

  public static final int ksad_reward_order_btn_buy = 0x7f0903dc;

  public static final int ksad_reward_order_card = 0x7f0903dd;

  public static final int ksad_reward_order_coupon = 0x7f0903de;

  public static final int ksad_reward_order_coupon_list = 0x7f0903df;

  public static final int ksad_reward_order_dialog_btn_close = 0x7f0903e0;

  public static final int ksad_reward_order_dialog_btn_deny = 0x7f0903e1;

  public static final int ksad_reward_order_dialog_btn_view_detail = 0x7f0903e2;

  /**
   * Index 995 (0x3e3), decimal 2131297251. The _end_ names in this group sort among the other
   * words by letters, not by screen flow.
   */
  public static final int ksad_reward_order_dialog_desc = 0x7f0903e3;

  public static final int ksad_reward_order_dialog_icon = 0x7f0903e4;

  public static final int ksad_reward_order_end_btn_buy = 0x7f0903e5;

  public static final int ksad_reward_order_end_btn_close = 0x7f0903e6;

  public static final int ksad_reward_order_end_card = 0x7f0903e7;

  public static final int ksad_reward_order_end_card_root = 0x7f0903e8;

  public static final int ksad_reward_order_end_desc = 0x7f0903e9;

  public static final int ksad_reward_order_end_icon = 0x7f0903ea;

  public static final int ksad_reward_order_end_price = 0x7f0903eb;

  public static final int ksad_reward_order_end_title = 0x7f0903ec;

  public static final int ksad_reward_order_icon = 0x7f0903ed;

  public static final int ksad_reward_order_kwai_logo = 0x7f0903ee;

  public static final int ksad_reward_order_price = 0x7f0903ef;

  public static final int ksad_reward_order_root = 0x7f0903f0;

  public static final int ksad_reward_order_text_area = 0x7f0903f1;

  public static final int ksad_reward_order_title = 0x7f0903f2;

  public static final int ksad_reward_origin_live_base1 = 0x7f0903f3;

  public static final int ksad_reward_origin_live_base_stub = 0x7f0903f4;

  public static final int ksad_reward_origin_live_end_page_stub = 0x7f0903f5;

  public static final int ksad_reward_origin_live_end_page_stub_landscape = 0x7f0903f6;

  public static final int ksad_reward_origin_live_relative = 0x7f0903f7;

  public static final int ksad_reward_origin_live_root = 0x7f0903f8;

  public static final int ksad_reward_origin_live_shop_stub = 0x7f0903f9;

  public static final int ksad_reward_play_layout = 0x7f0903fa;

  public static final int ksad_reward_preview_hand_slide = 0x7f0903fb;

  public static final int ksad_reward_preview_hand_slide_container = 0x7f0903fc;

  public static final int ksad_reward_preview_logo = 0x7f0903fd;

  public static final int ksad_reward_preview_topbar = 0x7f0903fe;

  public static final int ksad_reward_right_arrow = 0x7f0903ff;

  public static final int ksad_reward_task_dialog_abandon = 0x7f090400;

  public static final int ksad_reward_task_dialog_continue = 0x7f090401;

  public static final int ksad_reward_task_dialog_icon = 0x7f090402;

  public static final int ksad_reward_task_dialog_steps = 0x7f090403;

  public static final int ksad_reward_task_dialog_title = 0x7f090404;

  public static final int ksad_reward_task_step_item_icon = 0x7f090405;

  public static final int ksad_reward_task_step_item_icon_text = 0x7f090406;

  public static final int ksad_reward_task_step_item_text = 0x7f090407;

  public static final int ksad_reward_text_aera = 0x7f090408;

  public static final int ksad_reward_time_close_dialog_btn_continue = 0x7f090409;

  public static final int ksad_reward_time_close_dialog_btn_deny = 0x7f09040a;

  public static final int ksad_reward_time_close_dialog_desc = 0x7f09040b;

  public static final int ksad_reward_time_close_dialog_detail = 0x7f09040c;

  public static final int ksad_reward_time_close_dialog_icon = 0x7f09040d;

  public static final int ksad_reward_time_close_dialog_play_time_tips = 0x7f09040e;

  public static final int ksad_reward_time_close_dialog_title = 0x7f09040f;

  public static final int ksad_right_area_webview = 0x7f090410;

  public static final int ksad_right_area_webview_container = 0x7f090411;

  public static final int ksad_right_close = 0x7f090412;

  public static final int ksad_right_slide = 0x7f090413;

  public static final int ksad_root_container = 0x7f090414;

  /**
   * Index 1045 (0x415), decimal 2131297301. The third hex digit reached 4 at index 1024 (0x400),
   * still far below the 0xffff ceiling of the low half.
   */
  public static final int ksad_rotate_action = 0x7f090415;

  public static final int ksad_rotate_layout = 0x7f090416;

  public static final int ksad_rotate_root = 0x7f090417;

  public static final int ksad_rotate_text = 0x7f090418;

  public static final int ksad_rotate_view = 0x7f090419;

  public static final int ksad_score_fifth = 0x7f09041a;

  public static final int ksad_score_fourth = 0x7f09041b;

  public static final int ksad_second_confirm_cancle = 0x7f09041c;

  public static final int ksad_second_confirm_content_view = 0x7f09041d;

  public static final int ksad_second_confirm_ensure = 0x7f09041e;

  public static final int ksad_second_confirm_root_view = 0x7f09041f;

  public static final int ksad_shake_action = 0x7f090420;

  public static final int ksad_shake_center_circle_area = 0x7f090421;

  public static final int ksad_shake_center_circle_area_bg = 0x7f090422;

  public static final int ksad_shake_center_icon = 0x7f090423;

  public static final int ksad_shake_center_root = 0x7f090424;

  public static final int ksad_shake_center_sub_title = 0x7f090425;

  public static final int ksad_shake_center_title = 0x7f090426;

  public static final int ksad_shake_layout = 0x7f090427;

  public static final int ksad_shake_root = 0x7f090428;

  public static final int ksad_shake_text = 0x7f090429;

  public static final int ksad_shake_tips_label = 0x7f09042a;

  public static final int ksad_shake_view = 0x7f09042b;

  public static final int ksad_skip_icon = 0x7f09042c;

  public static final int ksad_skip_view_area = 0x7f09042d;

  public static final int ksad_skip_view_divider = 0x7f09042e;

  public static final int ksad_skip_view_skip = 0x7f09042f;

  public static final int ksad_skip_view_timer = 0x7f090430;

  public static final int ksad_slide_layout = 0x7f090431;

  public static final int ksad_space = 0x7f090432;

  public static final int ksad_splash_actionbar_full_screen = 0x7f090433;

  public static final int ksad_splash_actionbar_native = 0x7f090434;

  public static final int ksad_splash_actionbar_native_root = 0x7f090435;

  public static final int ksad_splash_actionbar_native_stub = 0x7f090436;

  public static final int ksad_splash_actionbar_text = 0x7f090437;

  public static final int ksad_splash_background = 0x7f090438;

  public static final int ksad_splash_circle_skip_left_view = 0x7f090439;

  public static final int ksad_splash_circle_skip_right_view = 0x7f09043a;

  public static final int ksad_splash_default_desc = 0x7f09043b;

  public static final int ksad_splash_default_icon = 0x7f09043c;

  public static final int ksad_splash_default_image_view = 0x7f09043d;

  public static final int ksad_splash_default_image_view_container = 0x7f09043e;

  public static final int ksad_splash_default_img = 0x7f09043f;

  public static final int ksad_splash_default_tips = 0x7f090440;

  public static final int ksad_splash_default_title = 0x7f090441;

  public static final int ksad_splash_end_card_giftbox_view = 0x7f090442;

  public static final int ksad_splash_end_card_native_bg = 0x7f090443;

  public static final int ksad_splash_end_card_native_dialog_root = 0x7f090444;

  public static final int ksad_splash_end_card_native_root = 0x7f090445;

  public static final int ksad_splash_end_card_native_view = 0x7f090446;

  /**
   * Index 1095 (0x447), decimal 2131297351. 0x447 = 4 × 256 + 4 × 16 + 7 = 1024 + 64 + 7.
   */
  public static final int ksad_splash_endcard_actionbar = 0x7f090447;

  public static final int ksad_splash_endcard_close_img = 0x7f090448;

  public static final int ksad_splash_endcard_view_stub = 0x7f090449;

  public static final int ksad_splash_foreground = 0x7f09044a;

  public static final int ksad_splash_left_top_root = 0x7f09044b;

  public static final int ksad_splash_logo_container = 0x7f09044c;

  public static final int ksad_splash_preload_left_tips = 0x7f09044d;

  public static final int ksad_splash_preload_right_tips = 0x7f09044e;

  public static final int ksad_splash_right_top_root = 0x7f09044f;

  public static final int ksad_splash_root_container = 0x7f090450;

  public static final int ksad_splash_skip_left_view = 0x7f090451;

  public static final int ksad_splash_skip_right_view = 0x7f090452;

  public static final int ksad_splash_slideTouchView = 0x7f090453;

  public static final int ksad_splash_slideView = 0x7f090454;

  public static final int ksad_splash_slide_actiontext = 0x7f090455;

  public static final int ksad_splash_slide_title = 0x7f090456;

  public static final int ksad_splash_slideview_root = 0x7f090457;

  public static final int ksad_splash_sound = 0x7f090458;

  public static final int ksad_splash_video_player = 0x7f090459;

  public static final int ksad_splash_webview_container = 0x7f09045a;

  public static final int ksad_split_land_ad_feed_video = 0x7f09045b;

  public static final int ksad_split_mini_close_btn = 0x7f09045c;

  public static final int ksad_split_texture = 0x7f09045d;

  public static final int ksad_status_tv = 0x7f09045e;

  public static final int ksad_tf_h5_ad_desc = 0x7f09045f;

  public static final int ksad_tf_h5_open_btn = 0x7f090460;

  public static final int ksad_title = 0x7f090461;

  public static final int ksad_tk_dialog_container = 0x7f090462;

  public static final int ksad_tk_root_container = 0x7f090463;

  public static final int ksad_tk_view = 0x7f090464;

  public static final int ksad_toast_view = 0x7f090465;

  public static final int ksad_top_flag_layout = 0x7f090466;

  public static final int ksad_top_layout = 0x7f090467;

  public static final int ksad_top_left = 0x7f090468;

  public static final int ksad_top_toolbar_close_tip = 0x7f090469;

  public static final int ksad_total_count_down_text = 0x7f09046a;

  public static final int ksad_video_app_tail_frame = 0x7f09046b;

  public static final int ksad_video_blur_bg = 0x7f09046c;

  public static final int ksad_video_complete_app_container = 0x7f09046d;

  public static final int ksad_video_complete_app_icon = 0x7f09046e;

  public static final int ksad_video_complete_h5_container = 0x7f09046f;

  public static final int ksad_video_container = 0x7f090470;

  public static final int ksad_video_control_button = 0x7f090471;

  public static final int ksad_video_control_container = 0x7f090472;

  public static final int ksad_video_control_fullscreen = 0x7f090473;

  public static final int ksad_video_control_fullscreen_container = 0x7f090474;

  public static final int ksad_video_control_fullscreen_title = 0x7f090475;

  public static final int ksad_video_control_play_button = 0x7f090476;

  public static final int ksad_video_control_play_duration = 0x7f090477;

  public static final int ksad_video_control_play_status = 0x7f090478;

  /**
   * Index 1145 (0x479), decimal 2131297401. Fifty entries remain in the prefixed run after this
   * one.
   */
  public static final int ksad_video_control_play_total = 0x7f090479;

  public static final int ksad_video_count_down = 0x7f09047a;

  public static final int ksad_video_cover = 0x7f09047b;

  public static final int ksad_video_cover_image = 0x7f09047c;

  public static final int ksad_video_error_container = 0x7f09047d;

  public static final int ksad_video_fail_tip = 0x7f09047e;

  public static final int ksad_video_first_frame = 0x7f09047f;

  public static final int ksad_video_first_frame_container = 0x7f090480;

  public static final int ksad_video_h5_tail_frame = 0x7f090481;

  public static final int ksad_video_immerse_text = 0x7f090482;

  public static final int ksad_video_immerse_text_container = 0x7f090483;

  public static final int ksad_video_network_unavailable = 0x7f090484;

  public static final int ksad_video_play_bar_app_landscape = 0x7f090485;

  public static final int ksad_video_play_bar_app_portrait = 0x7f090486;

  public static final int ksad_video_play_bar_h5 = 0x7f090487;

  public static final int ksad_video_player = 0x7f090488;

  public static final int ksad_video_progress = 0x7f090489;

  public static final int ksad_video_root_container = 0x7f09048a;

  public static final int ksad_video_sound_switch = 0x7f09048b;

  public static final int ksad_video_tail_frame = 0x7f09048c;

  public static final int ksad_video_tail_frame_container = 0x7f09048d;

  public static final int ksad_video_text_below = 0x7f09048e;

  public static final int ksad_video_text_below_action_bar = 0x7f09048f;

  public static final int ksad_video_text_below_action_icon = 0x7f090490;

  public static final int ksad_video_text_below_action_icon_layout = 0x7f090491;

  public static final int ksad_video_text_below_action_title = 0x7f090492;

  public static final int ksad_video_tf_logo = 0x7f090493;

  public static final int ksad_video_thumb_container = 0x7f090494;

  public static final int ksad_video_thumb_image = 0x7f090495;

  public static final int ksad_video_thumb_img = 0x7f090496;

  public static final int ksad_video_thumb_left = 0x7f090497;

  public static final int ksad_video_thumb_mid = 0x7f090498;

  public static final int ksad_video_thumb_right = 0x7f090499;

  /**
   * Index 1178 (0x49a), decimal 2131297434. The next field differs only in the case of the V and
   * has 1179. 'V' (0x56) sorts below 'v' (0x76), so the camel-case form comes first. The two are
   * distinct ids.
   */
  public static final int ksad_video_webView = 0x7f09049a;

  public static final int ksad_video_webview = 0x7f09049b;

  public static final int ksad_web_bottom_card_webView = 0x7f09049c;

  public static final int ksad_web_card_container = 0x7f09049d;

  public static final int ksad_web_card_frame = 0x7f09049e;

  public static final int ksad_web_card_webView = 0x7f09049f;

  public static final int ksad_web_default_bottom_card_webView = 0x7f0904a0;

  public static final int ksad_web_download_container = 0x7f0904a1;

  public static final int ksad_web_download_progress = 0x7f0904a2;

  public static final int ksad_web_exit_intercept_negative_btn = 0x7f0904a3;

  public static final int ksad_web_exit_intercept_positive_btn = 0x7f0904a4;

  public static final int ksad_web_reward_task_layout = 0x7f0904a5;

  public static final int ksad_web_reward_task_text = 0x7f0904a6;

  public static final int ksad_web_tip_bar = 0x7f0904a7;

  public static final int ksad_web_tip_bar_textview = 0x7f0904a8;

  public static final int ksad_web_tip_close_btn = 0x7f0904a9;

  /**
   * Index 1194 (0x4aa), decimal 2131297450. This closes the 615-entry prefixed run. The next name,
   * at 1195, begins with a different prefix.
   */
  public static final int ksad_web_video_seek_bar = 0x7f0904aa;

  /**
   * Index 1195 (0x4ab), decimal 2131297451. The ordinary letter-ordered names resume here after
   * the long run.
   */
  public static final int kwad_actionbar_des_text = 0x7f0904ab;

  public static final int kwad_actionbar_title = 0x7f0904ac;

  /**
   * Index 1197 (0x4ad), decimal 2131297453. green sorts before red, so label_led_green (1197) and
   * label_led_red (1198) differ by one. switch_led_green (2133) and switch_led_red (2134) follow
   * the same pattern.
   */
  public static final int label_led_green = 0x7f0904ad;

  public static final int label_led_red = 0x7f0904ae;

  public static final int labeled = 0x7f0904af;

  public static final int last_snap_img = 0x7f0904b0;

  /**
   * Index 1201 (0x4b1), decimal 2131297457. Because the field is static, final and set from a
   * constant, javac writes 2131297457 directly into each class that uses it. Changing the value
   * here has no effect on those classes until they are recompiled.
   */
  public static final int layout = 0x7f0904b1;

  public static final int layout_calendar_bottom_line = 0x7f0904b2;

  public static final int layout_calendar_navigation_preview = 0x7f0904b3;

  public static final int layout_calendar_top = 0x7f0904b4;

  public static final int layout_camera_bottom_line = 0x7f0904b5;

  public static final int layout_camera_no_device = 0x7f0904b6;

  public static final int layout_clear_3 = 0x7f0904b7;

  public static final int layout_clear_7 = 0x7f0904b8;

  /**
   * Index 1209 (0x4b9), decimal 2131297465. Digits sort before letters, so layout_clear_3 (1207)
   * and layout_clear_7 (1208) come before layout_clear_all.
   */
  public static final int layout_clear_all = 0x7f0904b9;

  public static final int layout_container = 0x7f0904ba;

  public static final int layout_container_msg = 0x7f0904bb;

  public static final int layout_encrypt = 0x7f0904bc;

  public static final int layout_logcat = 0x7f0904bd;

  public static final int layout_mine_account = 0x7f0904be;

  public static final int layout_mine_bond_phone = 0x7f0904bf;

  public static final int layout_mine_faq = 0x7f0904c0;

  public static final int layout_mine_msg_manage = 0x7f0904c1;

  public static final int layout_mine_push_manage = 0x7f0904c2;

  public static final int layout_mine_share = 0x7f0904c3;

  public static final int layout_mine_visit = 0x7f0904c4;

  public static final int layout_mobile_flow = 0x7f0904c5;

  public static final int layout_native_splash_desc = 0x7f0904c6;

  public static final int layout_native_splash_icon = 0x7f0904c7;

  public static final int layout_native_splash_imageview = 0x7f0904c8;

  public static final int layout_native_splash_score = 0x7f0904c9;

  public static final int layout_native_splash_shake_img = 0x7f0904ca;

  public static final int layout_native_splash_title = 0x7f0904cb;

  public static final int layout_recharge = 0x7f0904cc;

  public static final int layout_server = 0x7f0904cd;

  public static final int layout_total_msg_detail = 0x7f0904ce;

  public static final int layout_udpinfo = 0x7f0904cf;

  public static final int layout_weekview = 0x7f0904d0;

  public static final int led_red_view = 0x7f0904d1;

  /**
   * Index 1234 (0x4d2), decimal 2131297490. Each field is a constant expression, so it can be a
   * switch case label. Two labels with equal values would not compile, and the strictly increasing
   * numbering rules that out.
   */
  public static final int left = 0x7f0904d2;

  /**
   * Index 1235, decimal 2131297491. Its mirror name rightToLeft sits at 1941, 706 places later.
   * The two are not numerically related.
   */
  public static final int leftToRight = 0x7f0904d3;

  public static final int left_icon = 0x7f0904d4;

  public static final int level_details = 0x7f0904d5;

  public static final int limited_time_effective = 0x7f0904d6;

  public static final int limited_time_set = 0x7f0904d7;

  public static final int limited_time_tips = 0x7f0904d8;

  /**
   * Index 1241 (0x4d9), decimal 2131297497. line1 and line3 follow at 1242 and 1243. They are
   * adjacent because no name sorts between them, so the digit cannot be used to compute the value.
   */
  public static final int line = 0x7f0904d9;

  public static final int line1 = 0x7f0904da;

  public static final int line3 = 0x7f0904db;

  public static final int linear = 0x7f0904dc;

  public static final int linear_buttons = 0x7f0904dd;

  public static final int linear_icons = 0x7f0904de;

  public static final int listMode = 0x7f0904df;

  /**
   * Index 1248 (0x4e0), decimal 2131297504. 'V' (0x56) sorts below '_' (0x5F), so listView and
   * listView_veyes_msg (1249) come before list_item (1251).
   */
  public static final int listView = 0x7f0904e0;

  public static final int listView_veyes_msg = 0x7f0904e1;

  public static final int list_item = 0x7f0904e2;

  public static final int list_separator = 0x7f0904e3;

  public static final int live_pref_text = 0x7f0904e4;

  public static final int live_progress_cancel = 0x7f0904e5;

  public static final int ll_download = 0x7f0904e6;

  public static final int loading_image = 0x7f0904e7;

  /**
   * Index 1256 (0x4e8), decimal 2131297512. lock_fingerprint sorts before lock_module_ because 'f'
   * < 'm', and those come before lock_one_, which takes 1258 to 1272.
   */
  public static final int lock_fingerprint = 0x7f0904e8;

  public static final int lock_module_wakeup_status_title = 0x7f0904e9;

  public static final int lock_one_bt_del = 0x7f0904ea;

  public static final int lock_one_bt_okconfirm = 0x7f0904eb;

  public static final int lock_one_level_details = 0x7f0904ec;

  public static final int lock_one_list_fragment = 0x7f0904ed;

  public static final int lock_one_list_layout = 0x7f0904ee;

  public static final int lock_one_ll_effect_time = 0x7f0904ef;

  public static final int lock_one_ll_end_time = 0x7f0904f0;

  public static final int lock_one_pd = 0x7f0904f1;

  public static final int lock_one_rl_effect_time = 0x7f0904f2;

  public static final int lock_one_rl_end_time = 0x7f0904f3;

  public static final int lock_one_sl = 0x7f0904f4;

  public static final int lock_one_title = 0x7f0904f5;

  public static final int lock_one_tv_effect_time = 0x7f0904f6;

  public static final int lock_one_tv_end_time = 0x7f0904f7;

  public static final int lock_one_tv_note = 0x7f0904f8;

  /**
   * Index 1273 (0x4f9), decimal 2131297529. This opens the 42 lock_set_ names, 1273 through 1314.
   * They all come before lock_setting at 1315 because '_' (0x5F) is below 't'.
   */
  public static final int lock_set_bt_del = 0x7f0904f9;

  public static final int lock_set_et_name = 0x7f0904fa;

  public static final int lock_set_et_pw = 0x7f0904fb;

  /**
   * Index 1276 (0x4fc), decimal 2131297532. The lock_set_iv_ names sort by spelling, not by
   * weekday: fri 1276, mon 1277, sat 1278, show_pw 1279, show_pw2 1280, sun 1281, thur 1282, tues
   * 1283, wed 1284. Stepping by one does not move through the days in order.
   */
  public static final int lock_set_iv_fri = 0x7f0904fc;

  public static final int lock_set_iv_mon = 0x7f0904fd;

  public static final int lock_set_iv_sat = 0x7f0904fe;

  public static final int lock_set_iv_show_pw = 0x7f0904ff;

  public static final int lock_set_iv_show_pw2 = 0x7f090500;

  public static final int lock_set_iv_sun = 0x7f090501;

  public static final int lock_set_iv_thur = 0x7f090502;

  public static final int lock_set_iv_tues = 0x7f090503;

  public static final int lock_set_iv_wed = 0x7f090504;

  public static final int lock_set_level_details = 0x7f090505;

  public static final int lock_set_list_fragment = 0x7f090506;

  public static final int lock_set_list_layout = 0x7f090507;

  public static final int lock_set_ll_show = 0x7f090508;

  public static final int lock_set_pd = 0x7f090509;

  /**
   * Index 1290 (0x50a), decimal 2131297546. The lock_set_rl_ names run fri 1290, mon 1291, num
   * 1292, sat 1293, sun 1294, thur 1295, tues 1296, wed 1297. num falls among the days because 'n'
   * comes between 'm' and 's'.
   */
  public static final int lock_set_rl_fri = 0x7f09050a;

  public static final int lock_set_rl_mon = 0x7f09050b;

  public static final int lock_set_rl_num = 0x7f09050c;

  public static final int lock_set_rl_sat = 0x7f09050d;

  public static final int lock_set_rl_sun = 0x7f09050e;

  public static final int lock_set_rl_thur = 0x7f09050f;

  public static final int lock_set_rl_tues = 0x7f090510;

  public static final int lock_set_rl_wed = 0x7f090511;

  public static final int lock_set_sb = 0x7f090512;

  public static final int lock_set_seperate_line = 0x7f090513;

  public static final int lock_set_sl = 0x7f090514;

  public static final int lock_set_title = 0x7f090515;

  public static final int lock_set_tp_begin = 0x7f090516;

  public static final int lock_set_tp_end = 0x7f090517;

  /**
   * Index 1304 (0x518), decimal 2131297560. begin_time, enable and end_time take 1304 to 1306
   * because "beg" < "ena" < "end".
   */
  public static final int lock_set_tv_begin_time = 0x7f090518;

  public static final int lock_set_tv_enable = 0x7f090519;

  public static final int lock_set_tv_end_time = 0x7f09051a;

  /**
   * Index 1307 (0x51b), decimal 2131297563. The lock_set_tv_ days run fri 1307, mon 1308, sat
   * 1309, sun 1310, thur 1311, tues 1312, with use_time_value at 1313 before wed at 1314, since
   * 'u' < 'w'.
   */
  public static final int lock_set_tv_fri = 0x7f09051b;

  public static final int lock_set_tv_mon = 0x7f09051c;

  public static final int lock_set_tv_sat = 0x7f09051d;

  public static final int lock_set_tv_sun = 0x7f09051e;

  public static final int lock_set_tv_thur = 0x7f09051f;

  public static final int lock_set_tv_tues = 0x7f090520;

  public static final int lock_set_tv_use_time_value = 0x7f090521;

  public static final int lock_set_tv_wed = 0x7f090522;

  /**
   * Index 1315 (0x523), decimal 2131297571. This follows all 42 lock_set_ names, because at the
   * ninth character '_' (0x5F) sorts below 't' (0x74).
   */
  public static final int lock_setting = 0x7f090523;

  public static final int lock_setting_title = 0x7f090524;

  public static final int lock_view = 0x7f090525;

  public static final int logcat_box = 0x7f090526;

  public static final int login_btn_facebook = 0x7f090527;

  public static final int login_btn_line = 0x7f090528;

  public static final int login_btn_weixin = 0x7f090529;

  /**
   * Index 1322 (0x52a), decimal 2131297578. login_ed_email_address and login_ed_email_password
   * take 1322 and 1323 because 'a' < 'p'.
   */
  public static final int login_ed_email_address = 0x7f09052a;

  public static final int login_ed_email_password = 0x7f09052b;

  public static final int login_fb = 0x7f09052c;

  public static final int login_iv_show_pw = 0x7f09052d;

  public static final int login_line = 0x7f09052e;

  public static final int login_tv_forget_password = 0x7f09052f;

  /**
   * Index 1328 (0x530), decimal 2131297584. login_tv_forget_password is 1327, this is 1328 and
   * login_tv_register is 1329, in letter order.
   */
  public static final int login_tv_login = 0x7f090530;

  public static final int login_tv_register = 0x7f090531;

  public static final int login_wx = 0x7f090532;

  public static final int lunar_day = 0x7f090533;

  public static final int lv_camera_device_list = 0x7f090534;

  public static final int mac_addr_view = 0x7f090535;

  /**
   * Index 1334 (0x536), decimal 2131297590. The five main_navigation_ names album, bar, camera,
   * message and mine take 1335 to 1339.
   */
  public static final int main_container = 0x7f090536;

  public static final int main_navigation_album = 0x7f090537;

  public static final int main_navigation_bar = 0x7f090538;

  public static final int main_navigation_camera = 0x7f090539;

  public static final int main_navigation_message = 0x7f09053a;

  public static final int main_navigation_mine = 0x7f09053b;

  public static final int make_code_back_image = 0x7f09053c;

  public static final int make_code_input = 0x7f09053d;

  public static final int make_code_right_ctrl = 0x7f09053e;

  public static final int make_code_title = 0x7f09053f;

  public static final int make_code_wifi_img = 0x7f090540;

  public static final int make_qr_scroll = 0x7f090541;

  public static final int manager_pd_set_title = 0x7f090542;

  public static final int manual = 0x7f090543;

  public static final int masked = 0x7f090544;

  /**
   * Index 1349 (0x545), decimal 2131297605. This opens nineteen material_ names, 1349 through
   * 1367, which sit between make_ and max in letter order.
   */
  public static final int material_clock_display = 0x7f090545;

  public static final int material_clock_face = 0x7f090546;

  public static final int material_clock_hand = 0x7f090547;

  public static final int material_clock_period_am_button = 0x7f090548;

  public static final int material_clock_period_pm_button = 0x7f090549;

  public static final int material_clock_period_toggle = 0x7f09054a;

  public static final int material_hour_text_input = 0x7f09054b;

  public static final int material_hour_tv = 0x7f09054c;

  public static final int material_label = 0x7f09054d;

  public static final int material_minute_text_input = 0x7f09054e;

  public static final int material_minute_tv = 0x7f09054f;

  public static final int material_textinput_timepicker = 0x7f090550;

  public static final int material_timepicker_cancel_button = 0x7f090551;

  public static final int material_timepicker_container = 0x7f090552;

  public static final int material_timepicker_edit_text = 0x7f090553;

  public static final int material_timepicker_mode_button = 0x7f090554;

  public static final int material_timepicker_ok_button = 0x7f090555;

  public static final int material_timepicker_view = 0x7f090556;

  public static final int material_value_index = 0x7f090557;

  /**
   * Index 1368 (0x558), decimal 2131297624. Despite the word, this is only an id. It has no
   * relation to bounds, and min sits at 1376.
   */
  public static final int max = 0x7f090558;

  public static final int mcu_view = 0x7f090559;

  public static final int media_actions = 0x7f09055a;

  public static final int message = 0x7f09055b;

  public static final int message_title_wrap = 0x7f09055c;

  public static final int message_tv = 0x7f09055d;

  public static final int mid = 0x7f09055e;

  public static final int middle = 0x7f09055f;

  /**
   * Index 1376 (0x560), decimal 2131297632. mid (1374) and middle (1375) come first because 'd' <
   * 'n' at the third character.
   */
  public static final int min = 0x7f090560;

  public static final int mine_about_wrapper = 0x7f090561;

  public static final int mine_back = 0x7f090562;

  public static final int mini = 0x7f090563;

  public static final int mobile_flow_box = 0x7f090564;

  public static final int mode_ctr_bar = 0x7f090565;

  public static final int mode_switcher_content = 0x7f090566;

  /**
   * Index 1383 (0x567), decimal 2131297639. Like sans (1955) and serif (1984), this is an ordinary
   * view id in the same numbering.
   */
  public static final int monospace = 0x7f090567;

  public static final int month_grid = 0x7f090568;

  public static final int month_navigation_bar = 0x7f090569;

  public static final int month_navigation_fragment_toggle = 0x7f09056a;

  public static final int month_navigation_next = 0x7f09056b;

  public static final int month_navigation_previous = 0x7f09056c;

  public static final int month_title = 0x7f09056d;

  public static final int more_btn = 0x7f09056e;

  public static final int motion_base = 0x7f09056f;

  /**
   * Index 1392 (0x570), decimal 2131297648. This opens a run of 239 names with one shared prefix,
   * ending at 0x7f09065e (index 1630; 1630 − 1392 + 1 = 239). It comes first in that run because
   * an uppercase 'S' follows the prefix.
   */
  public static final int ms_SwipeViewParent = 0x7f090570;

  public static final int ms_action_shakeImage = 0x7f090571;

  public static final int ms_activity_reward_video_touch_ad_container = 0x7f090572;

  public static final int ms_activity_sdk_interstitial_adLogo = 0x7f090573;

  public static final int ms_activity_sdk_interstitial_adLogoLL = 0x7f090574;

  public static final int ms_activity_sdk_interstitial_btn = 0x7f090575;

  public static final int ms_activity_sdk_interstitial_cacel = 0x7f090576;

  public static final int ms_activity_sdk_interstitial_cardview = 0x7f090577;

  public static final int ms_activity_sdk_interstitial_containerRL = 0x7f090578;

  public static final int ms_activity_sdk_interstitial_desc = 0x7f090579;

  public static final int ms_activity_sdk_interstitial_icon = 0x7f09057a;

  public static final int ms_activity_sdk_interstitial_imageBg = 0x7f09057b;

  public static final int ms_activity_sdk_interstitial_imageview = 0x7f09057c;

  public static final int ms_activity_sdk_interstitial_logo = 0x7f09057d;

  public static final int ms_activity_sdk_interstitial_mediaContainer = 0x7f09057e;

  public static final int ms_activity_sdk_interstitial_rl_container = 0x7f09057f;

  public static final int ms_activity_sdk_interstitial_rootView = 0x7f090580;

  public static final int ms_activity_sdk_interstitial_score = 0x7f090581;

  public static final int ms_activity_sdk_interstitial_title = 0x7f090582;

  public static final int ms_activity_sdk_interstitial_touchAdContainer = 0x7f090583;

  public static final int ms_ad_container_class_recycler = 0x7f090584;

  public static final int ms_ad_container_tag_recycler = 0x7f090585;

  public static final int ms_ad_info_container = 0x7f090586;

  public static final int ms_any_move_iv = 0x7f090587;

  public static final int ms_app_Permiss_ll = 0x7f090588;

  public static final int ms_app_feature = 0x7f090589;

  public static final int ms_app_feature_ll = 0x7f09058a;

  public static final int ms_app_info_mparent = 0x7f09058b;

  public static final int ms_app_intro = 0x7f09058c;

  public static final int ms_app_intro_ll = 0x7f09058d;

  public static final int ms_app_name = 0x7f09058e;

  public static final int ms_app_name_ll = 0x7f09058f;

  public static final int ms_app_permiss_tv = 0x7f090590;

  public static final int ms_app_privacy = 0x7f090591;

  public static final int ms_app_private_agrement_ll = 0x7f090592;

  public static final int ms_app_private_agrement_tv = 0x7f090593;

  public static final int ms_app_size = 0x7f090594;

  public static final int ms_app_size_ll = 0x7f090595;

  public static final int ms_app_ver = 0x7f090596;

  public static final int ms_app_ver_ll = 0x7f090597;

  public static final int ms_banner_close_button = 0x7f090598;

  public static final int ms_banner_image = 0x7f090599;

  public static final int ms_btn_close = 0x7f09059a;

  public static final int ms_btn_download = 0x7f09059b;

  public static final int ms_button_download = 0x7f09059c;

  public static final int ms_center_play_button = 0x7f09059d;

  public static final int ms_click_eye_close = 0x7f09059e;

  public static final int ms_control = 0x7f09059f;

  public static final int ms_controlbar_video_pause_button = 0x7f0905a0;

  public static final int ms_controlbar_video_play_button = 0x7f0905a1;

  public static final int ms_custom_container = 0x7f0905a2;

  public static final int ms_developer = 0x7f0905a3;

  public static final int ms_developer_ll = 0x7f0905a4;

  public static final int ms_dialog_layout = 0x7f0905a5;

  /**
   * Index 1446 (0x5a6), decimal 2131297702. This is 54 entries into the 239-name run, among a
   * group of nine download dialog names that take 1446 to 1454.
   */
  public static final int ms_dialog_meishu_download_appdetail = 0x7f0905a6;

  public static final int ms_dialog_meishu_download_cancel = 0x7f0905a7;

  public static final int ms_dialog_meishu_download_divider = 0x7f0905a8;

  public static final int ms_dialog_meishu_download_downloadBtn = 0x7f0905a9;

  public static final int ms_dialog_meishu_download_imageview = 0x7f0905aa;

  public static final int ms_dialog_meishu_download_owner = 0x7f0905ab;

  public static final int ms_dialog_meishu_download_privacy = 0x7f0905ac;

  public static final int ms_dialog_meishu_download_title = 0x7f0905ad;

  public static final int ms_dialog_meishu_download_version = 0x7f0905ae;

  public static final int ms_download_button = 0x7f0905af;

  public static final int ms_download_confirm_close = 0x7f0905b0;

  public static final int ms_download_confirm_confirm = 0x7f0905b1;

  public static final int ms_download_confirm_content = 0x7f0905b2;

  public static final int ms_download_confirm_holder = 0x7f0905b3;

  public static final int ms_download_confirm_progress_bar = 0x7f0905b4;

  public static final int ms_download_confirm_reload_button = 0x7f0905b5;

  public static final int ms_download_confirm_root = 0x7f0905b6;

  public static final int ms_download_layer_app_introduce = 0x7f0905b7;

  public static final int ms_download_layer_app_name = 0x7f0905b8;

  public static final int ms_download_layer_app_owner = 0x7f0905b9;

  public static final int ms_download_layer_app_permission = 0x7f0905ba;

  public static final int ms_download_layer_app_privacy = 0x7f0905bb;

  public static final int ms_download_layer_app_size = 0x7f0905bc;

  public static final int ms_download_layer_app_version = 0x7f0905bd;

  public static final int ms_download_layer_root_view = 0x7f0905be;

  public static final int ms_download_layer_textview = 0x7f0905bf;

  public static final int ms_draw_ad_detail_btn = 0x7f0905c0;

  public static final int ms_draw_ad_detail_desc = 0x7f0905c1;

  public static final int ms_draw_ad_detail_logo = 0x7f0905c2;

  public static final int ms_draw_ad_image = 0x7f0905c3;

  public static final int ms_draw_ad_video = 0x7f0905c4;

  public static final int ms_draw_close_button = 0x7f0905c5;

  public static final int ms_draw_rootView = 0x7f0905c6;

  public static final int ms_fullscreen_clickable_range = 0x7f0905c7;

  public static final int ms_gdt_media_view = 0x7f0905c8;

  public static final int ms_ic_back = 0x7f0905c9;

  public static final int ms_imageview = 0x7f0905ca;

  public static final int ms_img_1 = 0x7f0905cb;

  public static final int ms_img_2 = 0x7f0905cc;

  public static final int ms_img_3 = 0x7f0905cd;

  public static final int ms_img_background = 0x7f0905ce;

  public static final int ms_img_close = 0x7f0905cf;

  public static final int ms_img_icon = 0x7f0905d0;

  public static final int ms_img_logo = 0x7f0905d1;

  public static final int ms_img_meishu_ad_tag = 0x7f0905d2;

  public static final int ms_img_poster = 0x7f0905d3;

  public static final int ms_img_share = 0x7f0905d4;

  public static final int ms_include_ad_tag = 0x7f0905d5;

  public static final int ms_include_ad_tag_end = 0x7f0905d6;

  /**
   * Index 1495 (0x5d7), decimal 2131297751. 0x5d7 = 5 × 256 + 13 × 16 + 7 = 1280 + 208 + 7.
   */
  public static final int ms_instream_ad_container = 0x7f0905d7;

  public static final int ms_instream_ad_flag = 0x7f0905d8;

  public static final int ms_instream_call_to_action = 0x7f0905d9;

  public static final int ms_instream_count_down = 0x7f0905da;

  public static final int ms_instream_skip = 0x7f0905db;

  public static final int ms_instream_view = 0x7f0905dc;

  public static final int ms_instream_why_this_ad = 0x7f0905dd;

  public static final int ms_interstitial_image = 0x7f0905de;

  public static final int ms_interstitial_touch_container = 0x7f0905df;

  public static final int ms_item_list_desc = 0x7f0905e0;

  public static final int ms_item_list_name = 0x7f0905e1;

  public static final int ms_item_pre_render_large_iamge_close = 0x7f0905e2;

  public static final int ms_item_pre_render_large_iamge_container = 0x7f0905e3;

  public static final int ms_item_pre_render_large_iamge_content = 0x7f0905e4;

  public static final int ms_item_pre_render_large_iamge_fromtext = 0x7f0905e5;

  public static final int ms_item_pre_render_large_iamge_imagebg = 0x7f0905e6;

  public static final int ms_item_pre_render_large_iamge_imageview = 0x7f0905e7;

  public static final int ms_item_pre_render_large_iamge_logo = 0x7f0905e8;

  public static final int ms_item_pre_render_large_iamge_rootview = 0x7f0905e9;

  public static final int ms_item_pre_render_large_iamge_shake_text = 0x7f0905ea;

  public static final int ms_item_pre_render_large_iamge_title = 0x7f0905eb;

  public static final int ms_item_pre_render_large_iamge_videocontainer = 0x7f0905ec;

  public static final int ms_item_pre_render_large_shake_image = 0x7f0905ed;

  public static final int ms_item_pre_render_small_iamge_imagebg = 0x7f0905ee;

  public static final int ms_item_pre_render_smallimage_close = 0x7f0905ef;

  public static final int ms_item_pre_render_smallimage_content = 0x7f0905f0;

  public static final int ms_item_pre_render_smallimage_fromtext = 0x7f0905f1;

  public static final int ms_item_pre_render_smallimage_imageview = 0x7f0905f2;

  public static final int ms_item_pre_render_smallimage_logo = 0x7f0905f3;

  public static final int ms_item_pre_render_smallimage_rootView = 0x7f0905f4;

  public static final int ms_item_pre_render_smallimage_shake_image = 0x7f0905f5;

  public static final int ms_item_pre_render_smallimage_title = 0x7f0905f6;

  public static final int ms_item_pre_render_smallimage_videoContainer = 0x7f0905f7;

  public static final int ms_item_pre_render_three_img_close = 0x7f0905f8;

  public static final int ms_item_pre_render_three_img_container = 0x7f0905f9;

  public static final int ms_item_pre_render_three_img_containerll = 0x7f0905fa;

  public static final int ms_item_pre_render_three_img_fromtext = 0x7f0905fb;

  public static final int ms_item_pre_render_three_img_logo = 0x7f0905fc;

  public static final int ms_item_pre_render_three_img_title = 0x7f0905fd;

  public static final int ms_item_pre_render_three_img_type = 0x7f0905fe;

  public static final int ms_item_pre_render_three_shake_image = 0x7f0905ff;

  public static final int ms_iv_desc = 0x7f090600;

  public static final int ms_iv_icon = 0x7f090601;

  public static final int ms_iv_title = 0x7f090602;

  public static final int ms_jump_btn = 0x7f090603;

  public static final int ms_layout_app_detail = 0x7f090604;

  public static final int ms_layout_app_detail_info = 0x7f090605;

  public static final int ms_layout_desc = 0x7f090606;

  public static final int ms_layout_native_interstitial_cid = 0x7f090607;

  public static final int ms_layout_native_interstitial_ll = 0x7f090608;

  /**
   * Index 1545 (0x609), decimal 2131297801. The third hex digit reached 6 at index 1536 (0x600).
   */
  public static final int ms_layout_native_splash_bg = 0x7f090609;

  public static final int ms_layout_native_splash_cardView = 0x7f09060a;

  public static final int ms_layout_native_splash_cid = 0x7f09060b;

  public static final int ms_layout_native_splash_ll = 0x7f09060c;

  public static final int ms_layout_native_splash_logo = 0x7f09060d;

  public static final int ms_layout_native_splash_logo_ll = 0x7f09060e;

  public static final int ms_layout_native_splash_shake_img = 0x7f09060f;

  public static final int ms_listView = 0x7f090610;

  public static final int ms_media_video = 0x7f090611;

  public static final int ms_native_3img = 0x7f090612;

  public static final int ms_native_3img_ad_container = 0x7f090613;

  public static final int ms_native_3img_desc = 0x7f090614;

  public static final int ms_native_3img_title = 0x7f090615;

  public static final int ms_native_ad_container = 0x7f090616;

  public static final int ms_native_splash_ad_container = 0x7f090617;

  public static final int ms_notification_cancel = 0x7f090618;

  public static final int ms_notification_pause = 0x7f090619;

  public static final int ms_notification_pregressBar = 0x7f09061a;

  public static final int ms_notification_progressText = 0x7f09061b;

  public static final int ms_notification_rootView = 0x7f09061c;

  public static final int ms_notification_title = 0x7f09061d;

  public static final int ms_oppo_media_view = 0x7f09061e;

  public static final int ms_payment_types = 0x7f09061f;

  public static final int ms_payment_types_ll = 0x7f090620;

  public static final int ms_popupwindow_action_btn = 0x7f090621;

  public static final int ms_popupwindow_action_icon_ll = 0x7f090622;

  public static final int ms_popupwindow_action_shakeImage = 0x7f090623;

  public static final int ms_popupwindow_action_title = 0x7f090624;

  public static final int ms_popupwindow_bottomParent = 0x7f090625;

  public static final int ms_popupwindow_bottomShakeImage = 0x7f090626;

  public static final int ms_popupwindow_bottomShakeImage_ll = 0x7f090627;

  public static final int ms_popupwindow_bottomShakeText = 0x7f090628;

  public static final int ms_popupwindow_cancel = 0x7f090629;

  public static final int ms_popupwindow_logo = 0x7f09062a;

  public static final int ms_popupwindow_shuxian = 0x7f09062b;

  public static final int ms_popupwindow_text = 0x7f09062c;

  public static final int ms_privacyTitle = 0x7f09062d;

  public static final int ms_process_bar = 0x7f09062e;

  public static final int ms_progressBar = 0x7f09062f;

  public static final int ms_progressBarRL = 0x7f090630;

  public static final int ms_progress_loading = 0x7f090631;

  public static final int ms_reward_ad_content = 0x7f090632;

  public static final int ms_reward_ad_icon = 0x7f090633;

  public static final int ms_reward_ad_icon_end = 0x7f090634;

  public static final int ms_reward_ad_image = 0x7f090635;

  public static final int ms_reward_ad_title = 0x7f090636;

  public static final int ms_reward_close_button = 0x7f090637;

  public static final int ms_reward_close_button_parent = 0x7f090638;

  public static final int ms_reward_skip_button = 0x7f090639;

  public static final int ms_reward_voice_button = 0x7f09063a;

  /**
   * Index 1595 (0x63b), decimal 2131297851. Thirty-five entries remain in this prefixed run after
   * this one.
   */
  public static final int ms_rlTemplate1 = 0x7f09063b;

  public static final int ms_shakeRoot = 0x7f09063c;

  public static final int ms_shake_img = 0x7f09063d;

  public static final int ms_shake_img_container = 0x7f09063e;

  public static final int ms_shake_root_view = 0x7f09063f;

  public static final int ms_shake_text = 0x7f090640;

  public static final int ms_shake_text_bottom = 0x7f090641;

  public static final int ms_skipView = 0x7f090642;

  public static final int ms_splash_click_bg = 0x7f090643;

  public static final int ms_splash_image = 0x7f090644;

  public static final int ms_splash_image_bg = 0x7f090645;

  public static final int ms_splash_video = 0x7f090646;

  public static final int ms_task_center_rootview = 0x7f090647;

  public static final int ms_task_center_webview = 0x7f090648;

  public static final int ms_text_comments = 0x7f090649;

  public static final int ms_text_content = 0x7f09064a;

  public static final int ms_text_desc = 0x7f09064b;

  public static final int ms_text_download_count = 0x7f09064c;

  public static final int ms_text_rank = 0x7f09064d;

  public static final int ms_text_title = 0x7f09064e;

  public static final int ms_texture_view = 0x7f09064f;

  public static final int ms_up_move_container = 0x7f090650;

  public static final int ms_up_move_iv = 0x7f090651;

  public static final int ms_video_cover = 0x7f090652;

  public static final int ms_video_currentTime = 0x7f090653;

  public static final int ms_video_endTime = 0x7f090654;

  public static final int ms_video_playing_ad_info_container = 0x7f090655;

  public static final int ms_video_playing_download_button = 0x7f090656;

  public static final int ms_video_playing_reward_ad_content = 0x7f090657;

  public static final int ms_video_playing_reward_ad_title = 0x7f090658;

  public static final int ms_video_seekBar = 0x7f090659;

  public static final int ms_video_view = 0x7f09065a;

  public static final int ms_video_volume = 0x7f09065b;

  public static final int ms_video_volume_mute = 0x7f09065c;

  /**
   * Index 1629 (0x65d), decimal 2131297885. The next field, ending in web_view, is 1630. 'V'
   * (0x56) sorts below '_' (0x5F), so the camel-case name comes first. The two are separate ids.
   */
  public static final int ms_webView = 0x7f09065d;

  public static final int ms_web_view = 0x7f09065e;

  /**
   * Index 1631 (0x65f), decimal 2131297887. The msg_ names start here and run to
   * msg_visit_item_rl_tv_msg at 1652.
   */
  public static final int msg_battery = 0x7f09065f;

  public static final int msg_camera_date_select = 0x7f090660;

  public static final int msg_camera_name = 0x7f090661;

  public static final int msg_camera_select = 0x7f090662;

  public static final int msg_count = 0x7f090663;

  public static final int msg_count_item = 0x7f090664;

  public static final int msg_date_select = 0x7f090665;

  public static final int msg_has_video = 0x7f090666;

  public static final int msg_icon = 0x7f090667;

  public static final int msg_imageview_veyes = 0x7f090668;

  public static final int msg_is_cloud = 0x7f090669;

  public static final int msg_manage_back = 0x7f09066a;

  public static final int msg_open_method = 0x7f09066b;

  public static final int msg_out_date = 0x7f09066c;

  public static final int msg_select_box = 0x7f09066d;

  public static final int msg_select_box_wrap = 0x7f09066e;

  public static final int msg_seperate_line = 0x7f09066f;

  public static final int msg_time = 0x7f090670;

  public static final int msg_title = 0x7f090671;

  public static final int msg_visit_item_rl = 0x7f090672;

  public static final int msg_visit_item_rl_iv = 0x7f090673;

  public static final int msg_visit_item_rl_tv_msg = 0x7f090674;

  /**
   * Index 1653 (0x675), decimal 2131297909. This comes after every msg_ name because '_' (0x5F) is
   * below 'e' (0x65) at the fourth character.
   */
  public static final int msgedit_progressBarNormal = 0x7f090675;

  /**
   * Index 1654 (0x676), decimal 2131297910. This opens 23 mtrl_ names, 1654 through 1676.
   */
  public static final int mtrl_anchor_parent = 0x7f090676;

  public static final int mtrl_calendar_day_selector_frame = 0x7f090677;

  public static final int mtrl_calendar_days_of_week = 0x7f090678;

  public static final int mtrl_calendar_frame = 0x7f090679;

  public static final int mtrl_calendar_main_pane = 0x7f09067a;

  public static final int mtrl_calendar_months = 0x7f09067b;

  public static final int mtrl_calendar_selection_frame = 0x7f09067c;

  public static final int mtrl_calendar_text_input_frame = 0x7f09067d;

  public static final int mtrl_calendar_year_selector_frame = 0x7f09067e;

  public static final int mtrl_card_checked_layer_id = 0x7f09067f;

  public static final int mtrl_child_content_container = 0x7f090680;

  public static final int mtrl_internal_children_alpha_tag = 0x7f090681;

  public static final int mtrl_motion_snapshot_view = 0x7f090682;

  public static final int mtrl_picker_fullscreen = 0x7f090683;

  public static final int mtrl_picker_header = 0x7f090684;

  public static final int mtrl_picker_header_selection_text = 0x7f090685;

  public static final int mtrl_picker_header_title_and_selection = 0x7f090686;

  public static final int mtrl_picker_header_toggle = 0x7f090687;

  public static final int mtrl_picker_text_input_date = 0x7f090688;

  public static final int mtrl_picker_text_input_range_end = 0x7f090689;

  public static final int mtrl_picker_text_input_range_start = 0x7f09068a;

  public static final int mtrl_picker_title_text = 0x7f09068b;

  public static final int mtrl_view_tag_bottom_padding = 0x7f09068c;

  /**
   * Index 1677 (0x68d), decimal 2131297933. multi, multiple and multiply hold 1677, 1678 and 1679:
   * the shortest name first, then "le" before "ly".
   */
  public static final int multi = 0x7f09068d;

  public static final int multiple = 0x7f09068e;

  public static final int multiply = 0x7f09068f;

  /**
   * Index 1680 (0x690), decimal 2131297936. name_edittext, name_layout and name_textview follow at
   * 1681 to 1683 in letter order.
   */
  public static final int name = 0x7f090690;

  public static final int name_edittext = 0x7f090691;

  public static final int name_layout = 0x7f090692;

  public static final int name_textview = 0x7f090693;

  /**
   * Index 1684 (0x694), decimal 2131297940. The six navigation_bar_item_ names fill 1684 to 1689,
   * and navigation_header_container follows at 1690.
   */
  public static final int navigation_bar_item_active_indicator_view = 0x7f090694;

  public static final int navigation_bar_item_icon_container = 0x7f090695;

  public static final int navigation_bar_item_icon_view = 0x7f090696;

  public static final int navigation_bar_item_labels_group = 0x7f090697;

  public static final int navigation_bar_item_large_label_view = 0x7f090698;

  public static final int navigation_bar_item_small_label_view = 0x7f090699;

  public static final int navigation_header_container = 0x7f09069a;

  public static final int net_intensity = 0x7f09069b;

  public static final int net_intensity_view = 0x7f09069c;

  public static final int net_wifi_switch = 0x7f09069d;

  public static final int network_name_view = 0x7f09069e;

  public static final int network_tips = 0x7f09069f;

  /**
   * Index 1696 (0x6a0), decimal 2131297952. new_ap_name and new_ap_password follow at 1697 and
   * 1698, because the shorter never sorts first.
   */
  public static final int never = 0x7f0906a0;

  public static final int new_ap_name = 0x7f0906a1;

  public static final int new_ap_password = 0x7f0906a2;

  public static final int new_name = 0x7f0906a3;

  public static final int new_psd = 0x7f0906a4;

  public static final int new_psd_show = 0x7f0906a5;

  public static final int new_version_title = 0x7f0906a6;

  public static final int new_version_wrap = 0x7f0906a7;

  public static final int next_step = 0x7f0906a8;

  public static final int next_step_view = 0x7f0906a9;

  public static final int noScroll = 0x7f0906aa;

  /**
   * Index 1707 (0x6ab), decimal 2131297963. no_card, no_face, no_fingerprint and no_palmprint take
   * 1707 to 1710. none comes after them at 1711 because '_' is below 'n'.
   */
  public static final int no_card = 0x7f0906ab;

  public static final int no_face = 0x7f0906ac;

  public static final int no_fingerprint = 0x7f0906ad;

  public static final int no_palmprint = 0x7f0906ae;

  /**
   * Index 1711 (0x6af), decimal 2131297967. Every value here is positive, so it can never equal
   * View.NO_ID, which is -1. Code can use -1 to mean "no id set" without a clash.
   */
  public static final int none = 0x7f0906af;

  public static final int normal = 0x7f0906b0;

  public static final int normalpwd_add_tips = 0x7f0906b1;

  public static final int note_scan_qr_code_textview = 0x7f0906b2;

  public static final int notification_background = 0x7f0906b3;

  public static final int notification_container = 0x7f0906b4;

  public static final int notification_main_column = 0x7f0906b5;

  public static final int notification_main_column_container = 0x7f0906b6;

  public static final int notification_title = 0x7f0906b7;

  /**
   * Index 1720 (0x6b8), decimal 2131297976. The nearby on is 1725. off and on are plain ids, and
   * their values carry no boolean meaning.
   */
  public static final int off = 0x7f0906b8;

  public static final int ok = 0x7f0906b9;

  public static final int old_psd = 0x7f0906ba;

  public static final int old_psd_layout = 0x7f0906bb;

  public static final int old_psd_show = 0x7f0906bc;

  public static final int on = 0x7f0906bd;

  public static final int one_time_psd = 0x7f0906be;

  public static final int open_lock_push_layout = 0x7f0906bf;

  public static final int other_network = 0x7f0906c0;

  public static final int outline = 0x7f0906c1;

  public static final int outward = 0x7f0906c2;

  /**
   * Index 1731 (0x6c3), decimal 2131297987. The digit in p2p sorts below every letter, so p2p_
   * names come before packed at 1733.
   */
  public static final int p2p_connection_info = 0x7f0906c3;

  public static final int p2p_view = 0x7f0906c4;

  public static final int packed = 0x7f0906c5;

  public static final int pano_all_day_record = 0x7f0906c6;

  public static final int pano_land_gyroscope = 0x7f0906c7;

  public static final int pano_land_linkage = 0x7f0906c8;

  public static final int pano_land_vr = 0x7f0906c9;

  public static final int panorama_mode = 0x7f0906ca;

  public static final int parallax = 0x7f0906cb;

  /**
   * Index 1740 (0x6cc), decimal 2131297996. Ids made at runtime by View.generateViewId stay below
   * 0x01000000, so they cannot collide with these values, which all start with 0x7f.
   */
  public static final int parent = 0x7f0906cc;

  public static final int parentPanel = 0x7f0906cd;

  public static final int parentRelative = 0x7f0906ce;

  public static final int parent_matrix = 0x7f0906cf;

  public static final int password_toggle = 0x7f0906d0;

  public static final int path = 0x7f0906d1;

  public static final int pathRelative = 0x7f0906d2;

  public static final int pay_test_url = 0x7f0906d3;

  public static final int pay_web = 0x7f0906d4;

  public static final int pb_download = 0x7f0906d5;

  public static final int pb_download_progressbar = 0x7f0906d6;

  /**
   * Index 1751 (0x6d7), decimal 2131298007. The pb_loading_existing_ names card, face, finger and
   * normalpwd take 1751 to 1754.
   */
  public static final int pb_loading_existing_card = 0x7f0906d7;

  public static final int pb_loading_existing_face = 0x7f0906d8;

  public static final int pb_loading_existing_finger = 0x7f0906d9;

  public static final int pb_loading_existing_normalpwd = 0x7f0906da;

  public static final int pd_input_pd = 0x7f0906db;

  public static final int peekHeight = 0x7f0906dc;

  public static final int percent = 0x7f0906dd;

  public static final int percent_tv = 0x7f0906de;

  public static final int permission_list = 0x7f0906df;

  public static final int phone_no_file = 0x7f0906e0;

  public static final int pick_up = 0x7f0906e1;

  public static final int pin = 0x7f0906e2;

  /**
   * Index 1763 (0x6e3), decimal 2131298019. This opens sixteen pir_ names, 1763 through 1778.
   */
  public static final int pir_cloud_back = 0x7f0906e3;

  public static final int pir_cloud_ok = 0x7f0906e4;

  public static final int pir_cloud_title = 0x7f0906e5;

  public static final int pir_report_interval_back = 0x7f0906e6;

  public static final int pir_report_interval_seekbar = 0x7f0906e7;

  public static final int pir_report_interval_title = 0x7f0906e8;

  public static final int pir_report_interval_tv = 0x7f0906e9;

  /**
   * Index 1770 (0x6ea), decimal 2131298026. high sorts before low ('h' < 'l'), so
   * pir_report_minute_high and _low are 1770 and 1771. pir_value_high and _low are 1773 and 1774.
   */
  public static final int pir_report_minute_high = 0x7f0906ea;

  public static final int pir_report_minute_low = 0x7f0906eb;

  public static final int pir_value_back = 0x7f0906ec;

  public static final int pir_value_high = 0x7f0906ed;

  public static final int pir_value_low = 0x7f0906ee;

  public static final int pir_value_ok = 0x7f0906ef;

  public static final int pir_value_seekbar = 0x7f0906f0;

  public static final int pir_value_title = 0x7f0906f1;

  public static final int pir_value_tv = 0x7f0906f2;

  public static final int player_mode_view = 0x7f0906f3;

  public static final int player_seekbar = 0x7f0906f4;

  public static final int policy_action_bar = 0x7f0906f5;

  public static final int policy_back = 0x7f0906f6;

  public static final int position = 0x7f0906f7;

  public static final int postLayout = 0x7f0906f8;

  /**
   * Index 1785 (0x6f9), decimal 2131298041. This opens 61 preview_ names, 1785 through 1845.
   */
  public static final int preview_bar_live = 0x7f0906f9;

  public static final int preview_bar_live_2 = 0x7f0906fa;

  public static final int preview_bar_live_frame = 0x7f0906fb;

  public static final int preview_bar_live_frame_2 = 0x7f0906fc;

  public static final int preview_bar_live_gone = 0x7f0906fd;

  public static final int preview_bar_live_land = 0x7f0906fe;

  public static final int preview_bar_voice_or_live = 0x7f0906ff;

  public static final int preview_control_camera_operation = 0x7f090700;

  public static final int preview_control_camera_operation_pano = 0x7f090701;

  public static final int preview_control_camera_operation_pano_2 = 0x7f090702;

  public static final int preview_control_camera_operation_pano_2_txt = 0x7f090703;

  public static final int preview_control_camera_operation_pano_land = 0x7f090704;

  public static final int preview_control_camera_operation_pano_txt = 0x7f090705;

  public static final int preview_control_view = 0x7f090706;

  public static final int preview_control_view_base = 0x7f090707;

  public static final int preview_control_view_lock_land_rightbar = 0x7f090708;

  public static final int preview_control_view_pano = 0x7f090709;

  public static final int preview_control_view_pano_land = 0x7f09070a;

  public static final int preview_control_view_pano_land_rightbar = 0x7f09070b;

  public static final int preview_debug = 0x7f09070c;

  public static final int preview_decibel_nice_spinner = 0x7f09070d;

  public static final int preview_displsy_mode_switcher = 0x7f09070e;

  /**
   * Index 1807 (0x70f), decimal 2131298063. _2 sorts before _land and _txt because digits come
   * before letters. The same order repeats for preview_mute (1823–1826), preview_start_stop_record
   * (1834–1837) and preview_take_photo (1840–1843).
   */
  public static final int preview_fullscreen = 0x7f09070f;

  public static final int preview_fullscreen_2 = 0x7f090710;

  public static final int preview_fullscreen_land = 0x7f090711;

  public static final int preview_fullscreen_txt = 0x7f090712;

  public static final int preview_img_recording = 0x7f090713;

  public static final int preview_live_chronometer = 0x7f090714;

  public static final int preview_live_seperator = 0x7f090715;

  public static final int preview_lock_door = 0x7f090716;

  public static final int preview_lock_door_txt = 0x7f090717;

  public static final int preview_lock_hangup = 0x7f090718;

  public static final int preview_lock_hangup_txt = 0x7f090719;

  public static final int preview_lock_land_open_gate = 0x7f09071a;

  public static final int preview_lock_open = 0x7f09071b;

  public static final int preview_lock_open_back = 0x7f09071c;

  public static final int preview_lock_open_txt = 0x7f09071d;

  public static final int preview_lock_record_txt = 0x7f09071e;

  public static final int preview_mute = 0x7f09071f;

  public static final int preview_mute_2 = 0x7f090720;

  public static final int preview_mute_land = 0x7f090721;

  public static final int preview_mute_txt = 0x7f090722;

  public static final int preview_pano_land_gyroscope = 0x7f090723;

  public static final int preview_pano_land_linkage = 0x7f090724;

  public static final int preview_pano_land_vr = 0x7f090725;

  /**
   * Index 1830 (0x726), decimal 2131298086. preview_progressbar comes right after the
   * preview_pano_land_ names because 'r' sorts after 'a'.
   */
  public static final int preview_progressbar = 0x7f090726;

  public static final int preview_recording_wrapper = 0x7f090727;

  public static final int preview_resolution_nice_spinner = 0x7f090728;

  public static final int preview_setting_cur_camera = 0x7f090729;

  public static final int preview_start_stop_record = 0x7f09072a;

  public static final int preview_start_stop_record_2 = 0x7f09072b;

  public static final int preview_start_stop_record_land = 0x7f09072c;

  public static final int preview_start_stop_record_txt = 0x7f09072d;

  public static final int preview_switch_camera = 0x7f09072e;

  public static final int preview_switch_camera_text = 0x7f09072f;

  public static final int preview_take_photo = 0x7f090730;

  public static final int preview_take_photo_2 = 0x7f090731;

  public static final int preview_take_photo_land = 0x7f090732;

  public static final int preview_take_photo_txt = 0x7f090733;

  public static final int preview_title_right = 0x7f090734;

  public static final int preview_top_bar = 0x7f090735;

  public static final int privacy_webview = 0x7f090736;

  /**
   * Index 1847 (0x737), decimal 2131298103. progress and its five extensions, _bar, _circular,
   * _horizontal, _view and _wheel, take 1847 to 1852.
   */
  public static final int progress = 0x7f090737;

  public static final int progress_bar = 0x7f090738;

  public static final int progress_circular = 0x7f090739;

  public static final int progress_horizontal = 0x7f09073a;

  public static final int progress_view = 0x7f09073b;

  public static final int progress_wheel = 0x7f09073c;

  public static final int psd_edittext = 0x7f09073d;

  /**
   * Index 1854 (0x73e), decimal 2131298110. This opens 42 push_ names, 1854 through 1895. The
   * _note forms each sit one above their plain form.
   */
  public static final int push_help_back = 0x7f09073e;

  public static final int push_help_goto_settings = 0x7f09073f;

  public static final int push_iv_google = 0x7f090740;

  public static final int push_iv_hms = 0x7f090741;

  public static final int push_iv_mi = 0x7f090742;

  public static final int push_iv_oppo = 0x7f090743;

  public static final int push_iv_permission_help = 0x7f090744;

  public static final int push_iv_vivo = 0x7f090745;

  public static final int push_layout_google = 0x7f090746;

  public static final int push_layout_hms = 0x7f090747;

  public static final int push_layout_huawei = 0x7f090748;

  public static final int push_layout_mi = 0x7f090749;

  public static final int push_layout_oppo = 0x7f09074a;

  public static final int push_layout_ov = 0x7f09074b;

  public static final int push_layout_permission_help = 0x7f09074c;

  public static final int push_layout_samsung = 0x7f09074d;

  public static final int push_layout_vivo = 0x7f09074e;

  public static final int push_layout_wx = 0x7f09074f;

  public static final int push_manage_back = 0x7f090750;

  public static final int push_tv_google = 0x7f090751;

  public static final int push_tv_help_huawei = 0x7f090752;

  public static final int push_tv_help_huawei_note = 0x7f090753;

  public static final int push_tv_help_mi = 0x7f090754;

  public static final int push_tv_help_mi_note = 0x7f090755;

  public static final int push_tv_help_ov = 0x7f090756;

  public static final int push_tv_help_ov_note = 0x7f090757;

  public static final int push_tv_help_samsung = 0x7f090758;

  public static final int push_tv_help_samsung_note = 0x7f090759;

  public static final int push_tv_hms = 0x7f09075a;

  public static final int push_tv_hms_note = 0x7f09075b;

  public static final int push_tv_mi = 0x7f09075c;

  public static final int push_tv_mi_note = 0x7f09075d;

  public static final int push_tv_oppo = 0x7f09075e;

  public static final int push_tv_oppo_note = 0x7f09075f;

  public static final int push_tv_permission_help = 0x7f090760;

  public static final int push_tv_permission_note = 0x7f090761;

  public static final int push_tv_vivo = 0x7f090762;

  public static final int push_tv_vivo_note = 0x7f090763;

  public static final int push_tv_wx = 0x7f090764;

  public static final int push_tv_wx_note = 0x7f090765;

  public static final int push_type = 0x7f090766;

  public static final int push_type_item = 0x7f090767;

  /**
   * Index 1896 (0x768), decimal 2131298152. put_card, put_face, put_finger and put_hand each have
   * a _tips form directly above them, filling 1896 to 1903 in pairs.
   */
  public static final int put_card = 0x7f090768;

  public static final int put_card_tips = 0x7f090769;

  public static final int put_face = 0x7f09076a;

  public static final int put_face_tips = 0x7f09076b;

  public static final int put_finger = 0x7f09076c;

  public static final int put_finger_tips = 0x7f09076d;

  public static final int put_hand = 0x7f09076e;

  public static final int put_hand_tips = 0x7f09076f;

  public static final int qrcode_image_wrap = 0x7f090770;

  public static final int qrcode_remember_password = 0x7f090771;

  public static final int quit = 0x7f090772;

  public static final int radio = 0x7f090773;

  public static final int ratio = 0x7f090774;

  public static final int recharge_txt = 0x7f090775;

  public static final int reconnect_to_sever = 0x7f090776;

  /**
   * Index 1911 (0x777), decimal 2131298167. recordButton is followed by _2, _gone and _land at
   * 1912 to 1914, the same digit-before-letter order as the preview_ groups.
   */
  public static final int recordButton = 0x7f090777;

  public static final int recordButton_2 = 0x7f090778;

  public static final int recordButton_gone = 0x7f090779;

  public static final int recordButton_land = 0x7f09077a;

  public static final int record_view = 0x7f09077b;

  public static final int recorder_dialogtext = 0x7f09077c;

  public static final int rect = 0x7f09077d;

  public static final int rectangles = 0x7f09077e;

  /**
   * Index 1919 (0x77f), decimal 2131298175. This opens thirteen register_ names, 1919 through
   * 1931. register_confirm_iv_show_pw1 and pw2 are 1924 and 1925.
   */
  public static final int register_confirm_back = 0x7f09077f;

  public static final int register_confirm_ed_confirm_password = 0x7f090780;

  public static final int register_confirm_ed_identity = 0x7f090781;

  public static final int register_confirm_ed_password = 0x7f090782;

  public static final int register_confirm_email = 0x7f090783;

  public static final int register_confirm_iv_show_pw1 = 0x7f090784;

  public static final int register_confirm_iv_show_pw2 = 0x7f090785;

  public static final int register_confirm_title = 0x7f090786;

  public static final int register_ed_email_address = 0x7f090787;

  public static final int register_email_back = 0x7f090788;

  public static final int register_email_title = 0x7f090789;

  public static final int register_tv_confirm = 0x7f09078a;

  public static final int register_tv_identify = 0x7f09078b;

  public static final int remember_password = 0x7f09078c;

  public static final int remote_file_progressbar = 0x7f09078d;

  public static final int reset_ap_txt = 0x7f09078e;

  public static final int reset_device = 0x7f09078f;

  public static final int reset_tips = 0x7f090790;

  public static final int restart_preview = 0x7f090791;

  public static final int return_scan_result = 0x7f090792;

  public static final int reverseSawtooth = 0x7f090793;

  /**
   * Index 1940 (0x794), decimal 2131298196. left is 1234, so left and right are 706 apart, with no
   * numeric pairing between them.
   */
  public static final int right = 0x7f090794;

  public static final int rightToLeft = 0x7f090795;

  public static final int right_btn = 0x7f090796;

  public static final int right_icon = 0x7f090797;

  public static final int right_side = 0x7f090798;

  public static final int ring_up = 0x7f090799;

  public static final int ring_up_dot = 0x7f09079a;

  public static final int rl_download_progress_container = 0x7f09079b;

  /**
   * Index 1948 (0x79c), decimal 2131298204. rootvg at 1949 follows because a name directly
   * precedes its own extension.
   */
  public static final int root = 0x7f09079c;

  public static final int rootvg = 0x7f09079d;

  public static final int rounded = 0x7f09079e;

  public static final int row_index_key = 0x7f09079f;

  public static final int ruler = 0x7f0907a0;

  public static final int ruler_preview = 0x7f0907a1;

  public static final int ruler_preview_wrapper = 0x7f0907a2;

  public static final int sans = 0x7f0907a3;

  public static final int save_non_transition_alpha = 0x7f0907a4;

  public static final int save_overlay_view = 0x7f0907a5;

  public static final int sawtooth = 0x7f0907a6;

  public static final int scale = 0x7f0907a7;

  public static final int scan_tips = 0x7f0907a8;

  public static final int scan_tips_img = 0x7f0907a9;

  public static final int screen = 0x7f0907aa;

  public static final int scroll = 0x7f0907ab;

  public static final int scrollIndicatorDown = 0x7f0907ac;

  public static final int scrollIndicatorUp = 0x7f0907ad;

  public static final int scrollView = 0x7f0907ae;

  public static final int scrollable = 0x7f0907af;

  /**
   * Index 1968 (0x7b0), decimal 2131298224. This opens eleven search_ names, 1968 through 1978.
   */
  public static final int search_badge = 0x7f0907b0;

  public static final int search_bar = 0x7f0907b1;

  public static final int search_button = 0x7f0907b2;

  public static final int search_close_btn = 0x7f0907b3;

  public static final int search_edit_frame = 0x7f0907b4;

  public static final int search_exist_wifi = 0x7f0907b5;

  public static final int search_go_btn = 0x7f0907b6;

  public static final int search_mag_icon = 0x7f0907b7;

  public static final int search_plate = 0x7f0907b8;

  public static final int search_src_text = 0x7f0907b9;

  public static final int search_voice_btn = 0x7f0907ba;

  public static final int secret_type = 0x7f0907bb;

  public static final int select_box = 0x7f0907bc;

  public static final int select_dialog_listview = 0x7f0907bd;

  public static final int selected = 0x7f0907be;

  public static final int selection_type = 0x7f0907bf;

  public static final int serif = 0x7f0907c0;

  /**
   * Index 1985 (0x7c1), decimal 2131298241. serif is 1984, so these two differ by one although
   * they are unrelated.
   */
  public static final int server_url = 0x7f0907c1;

  public static final int set_pir_period_back = 0x7f0907c2;

  public static final int set_pir_period_edit = 0x7f0907c3;

  public static final int set_pir_period_select = 0x7f0907c4;

  public static final int set_wifi_disconnected_mode = 0x7f0907c5;

  public static final int set_wifi_disconnected_mode_name = 0x7f0907c6;

  public static final int setting_cur_device = 0x7f0907c7;

  public static final int setting_progress = 0x7f0907c8;

  /**
   * Index 1993 (0x7c9), decimal 2131298249. This opens fifteen share_ names, 1993 through 2007.
   */
  public static final int share_app = 0x7f0907c9;

  public static final int share_camera_nick_name = 0x7f0907ca;

  public static final int share_cancel_send = 0x7f0907cb;

  public static final int share_iv = 0x7f0907cc;

  public static final int share_manage_list = 0x7f0907cd;

  public static final int share_request_device = 0x7f0907ce;

  public static final int share_request_time = 0x7f0907cf;

  public static final int share_send_friend = 0x7f0907d0;

  public static final int share_to_facebook = 0x7f0907d1;

  public static final int share_to_others = 0x7f0907d2;

  public static final int share_to_vpaicloud = 0x7f0907d3;

  public static final int share_to_weixin = 0x7f0907d4;

  public static final int share_to_youtube = 0x7f0907d5;

  public static final int share_user = 0x7f0907d6;

  public static final int share_view = 0x7f0907d7;

  public static final int shortcut = 0x7f0907d8;

  public static final int showCustom = 0x7f0907d9;

  public static final int showHome = 0x7f0907da;

  public static final int showTitle = 0x7f0907db;

  public static final int show_password_btn = 0x7f0907dc;

  /**
   * Index 2013 (0x7dd), decimal 2131298269. This opens a run of 68 names with one shared prefix,
   * ending at 0x7f090820 (index 2080). The third hex digit reached 7 at index 1792.
   */
  public static final int sig_adInfo_text = 0x7f0907dd;

  public static final int sig_ad_close = 0x7f0907de;

  public static final int sig_ad_container = 0x7f0907df;

  public static final int sig_ad_desc = 0x7f0907e0;

  public static final int sig_ad_header = 0x7f0907e1;

  public static final int sig_ad_privacy_ad_logo = 0x7f0907e2;

  public static final int sig_ad_privacy_ad_text = 0x7f0907e3;

  public static final int sig_ad_privacy_info = 0x7f0907e4;

  public static final int sig_ad_privacy_ll = 0x7f0907e5;

  public static final int sig_ad_privacy_name = 0x7f0907e6;

  public static final int sig_ad_privacy_permission = 0x7f0907e7;

  public static final int sig_ad_privacy_version = 0x7f0907e8;

  public static final int sig_ad_privacy_view = 0x7f0907e9;

  public static final int sig_ad_rl = 0x7f0907ea;

  public static final int sig_ad_rl_1 = 0x7f0907eb;

  public static final int sig_ad_rl_close = 0x7f0907ec;

  public static final int sig_ad_rl_root = 0x7f0907ed;

  public static final int sig_ad_sound = 0x7f0907ee;

  public static final int sig_ad_timer = 0x7f0907ef;

  public static final int sig_ad_title = 0x7f0907f0;

  public static final int sig_app_cta = 0x7f0907f1;

  public static final int sig_app_icon = 0x7f0907f2;

  public static final int sig_app_info = 0x7f0907f3;

  public static final int sig_app_info_dev = 0x7f0907f4;

  public static final int sig_app_info_name = 0x7f0907f5;

  public static final int sig_app_info_permissions = 0x7f0907f6;

  public static final int sig_app_info_privacy = 0x7f0907f7;

  public static final int sig_app_info_product = 0x7f0907f8;

  public static final int sig_app_info_ver = 0x7f0907f9;

  public static final int sig_app_info_ver_rl = 0x7f0907fa;

  public static final int sig_app_name = 0x7f0907fb;

  public static final int sig_commit_sl = 0x7f0907fc;

  /**
   * Index 2045 (0x7fd), decimal 2131298301. 0x7fd = 7 × 256 + 253 = 1792 + 253. The low byte wraps
   * to 0x00 three entries later at 2048 (0x800).
   */
  public static final int sig_cta_button = 0x7f0907fd;

  public static final int sig_dislike_tv = 0x7f0907fe;

  public static final int sig_download_notification_button = 0x7f0907ff;

  public static final int sig_download_notification_icon = 0x7f090800;

  public static final int sig_download_notification_progressBar = 0x7f090801;

  public static final int sig_download_notification_speed = 0x7f090802;

  public static final int sig_download_notification_status = 0x7f090803;

  public static final int sig_download_notification_title = 0x7f090804;

  public static final int sig_endCard_image = 0x7f090805;

  public static final int sig_flow_sl = 0x7f090806;

  public static final int sig_native_video_app_container = 0x7f090807;

  public static final int sig_native_video_back = 0x7f090808;

  public static final int sig_native_video_back_rl = 0x7f090809;

  public static final int sig_native_video_big_replay = 0x7f09080a;

  public static final int sig_native_video_blurImageView = 0x7f09080b;

  public static final int sig_native_video_bottom_progress = 0x7f09080c;

  public static final int sig_native_video_fullscreen_btn = 0x7f09080d;

  public static final int sig_native_video_fullscreen_rl = 0x7f09080e;

  public static final int sig_native_video_layout_bottom = 0x7f09080f;

  public static final int sig_native_video_layout_top = 0x7f090810;

  public static final int sig_native_video_replay_btn = 0x7f090811;

  public static final int sig_native_video_replay_rl = 0x7f090812;

  public static final int sig_native_video_sound_btn = 0x7f090813;

  public static final int sig_native_video_sound_rl = 0x7f090814;

  public static final int sig_native_video_start_btn = 0x7f090815;

  public static final int sig_native_video_start_rl = 0x7f090816;

  public static final int sig_native_video_surface_container = 0x7f090817;

  public static final int sig_native_video_thumb = 0x7f090818;

  public static final int sig_not_close_tv = 0x7f090819;

  public static final int sig_not_show_tv = 0x7f09081a;

  public static final int sig_shakeDescView = 0x7f09081b;

  public static final int sig_shakeImageView = 0x7f09081c;

  public static final int sig_shakeTitleView = 0x7f09081d;

  public static final int sig_shake_view = 0x7f09081e;

  public static final int sig_splash_template_ad_container = 0x7f09081f;

  public static final int sig_suggest_et = 0x7f090820;

  /**
   * Index 2081 (0x821), decimal 2131298337. This is the first name after the 68-entry run. cos is
   * 337, so like it, this is only an id.
   */
  public static final int sin = 0x7f090821;

  public static final int single = 0x7f090822;

  public static final int size = 0x7f090823;

  public static final int size_layout = 0x7f090824;

  public static final int skipCollapsed = 0x7f090825;

  public static final int slide = 0x7f090826;

  public static final int small_btn = 0x7f090827;

  public static final int smallicon = 0x7f090828;

  public static final int smc_step = 0x7f090829;

  public static final int smc_step_view = 0x7f09082a;

  public static final int sn_tv = 0x7f09082b;

  /**
   * Index 2092 (0x82c), decimal 2131298348. snackbar_ names come before the snacl_ ones (2094,
   * 2095) because 'k' < 'l' at the fifth character.
   */
  public static final int snackbar_action = 0x7f09082c;

  public static final int snackbar_text = 0x7f09082d;

  public static final int snacl_bar_tip = 0x7f09082e;

  public static final int snacl_bar_title = 0x7f09082f;

  public static final int snap = 0x7f090830;

  public static final int snapMargins = 0x7f090831;

  public static final int solar_day = 0x7f090832;

  public static final int spacer = 0x7f090833;

  /**
   * Index 2100 (0x834), decimal 2131298356. The splash_ names take 2100 to 2105 and are ordered by
   * the word after the prefix.
   */
  public static final int splash_container = 0x7f090834;

  public static final int splash_end_card_view = 0x7f090835;

  public static final int splash_full_tk_play_card_view = 0x7f090836;

  public static final int splash_holder = 0x7f090837;

  public static final int splash_play_card_view = 0x7f090838;

  public static final int splash_tk_play_card_view = 0x7f090839;

  public static final int spline = 0x7f09083a;

  public static final int split_action_bar = 0x7f09083b;

  public static final int spread = 0x7f09083c;

  public static final int spread_inside = 0x7f09083d;

  public static final int square = 0x7f09083e;

  public static final int src_atop = 0x7f09083f;

  public static final int src_in = 0x7f090840;

  public static final int src_over = 0x7f090841;

  public static final int standard = 0x7f090842;

  /**
   * Index 2115 (0x843), decimal 2131298371. Uppercase H, T and V come before '_', so
   * startHorizontal, startToEnd and startVertical (2116–2118) precede start_config at 2119.
   */
  public static final int start = 0x7f090843;

  public static final int startHorizontal = 0x7f090844;

  public static final int startToEnd = 0x7f090845;

  public static final int startVertical = 0x7f090846;

  public static final int start_config = 0x7f090847;

  public static final int start_config_comment = 0x7f090848;

  public static final int staticLayout = 0x7f090849;

  public static final int staticPostLayout = 0x7f09084a;

  public static final int status_bar_latest_event_content = 0x7f09084b;

  public static final int stop = 0x7f09084c;

  public static final int stretch = 0x7f09084d;

  public static final int submenuarrow = 0x7f09084e;

  public static final int submit_area = 0x7f09084f;

  public static final int swipeRefreshLayout = 0x7f090850;

  /**
   * Index 2129 (0x851), decimal 2131298385. This opens thirteen switch_ names, 2129 through 2141.
   */
  public static final int switch_ap_suspend = 0x7f090851;

  public static final int switch_audio = 0x7f090852;

  public static final int switch_cloud_storage = 0x7f090853;

  public static final int switch_facepir = 0x7f090854;

  public static final int switch_led_green = 0x7f090855;

  public static final int switch_led_red = 0x7f090856;

  public static final int switch_open_lock_push = 0x7f090857;

  public static final int switch_p2p = 0x7f090858;

  public static final int switch_set_wifi_disconnected_mode = 0x7f090859;

  public static final int switch_shot_push = 0x7f09085a;

  public static final int switch_tamper = 0x7f09085b;

  public static final int switch_timezone_auto = 0x7f09085c;

  public static final int switch_workmode = 0x7f09085d;

  public static final int tabMode = 0x7f09085e;

  public static final int tab_imageview = 0x7f09085f;

  public static final int tab_imageview_redpoint = 0x7f090860;

  public static final int tab_text = 0x7f090861;

  public static final int tab_wrapper = 0x7f090862;

  /**
   * Index 2147 (0x863), decimal 2131298403. View.setTag(int, Object) rejects keys whose top byte
   * marks them as framework or package-less. These 0x7f values pass that check, so any of them can
   * serve as a tag key.
   */
  public static final int tag_accessibility_actions = 0x7f090863;

  public static final int tag_accessibility_clickable_spans = 0x7f090864;

  public static final int tag_accessibility_heading = 0x7f090865;

  public static final int tag_accessibility_pane_title = 0x7f090866;

  /**
   * Index 2151 (0x867), decimal 2131298407. The card/hand pairs sit side by side: host 2151/2152,
   * housemaid 2153/2154, kids 2155/2156, olds 2157/2158. parents is 2162/2163 because three
   * tag_on_ names sort between olds and parents.
   */
  public static final int tag_host_card = 0x7f090867;

  public static final int tag_host_hand = 0x7f090868;

  public static final int tag_housemaid_card = 0x7f090869;

  public static final int tag_housemaid_hand = 0x7f09086a;

  public static final int tag_kids_card = 0x7f09086b;

  public static final int tag_kids_hand = 0x7f09086c;

  public static final int tag_olds_card = 0x7f09086d;

  public static final int tag_olds_hand = 0x7f09086e;

  public static final int tag_on_apply_window_listener = 0x7f09086f;

  public static final int tag_on_receive_content_listener = 0x7f090870;

  public static final int tag_on_receive_content_mime_types = 0x7f090871;

  public static final int tag_parents_card = 0x7f090872;

  public static final int tag_parents_hand = 0x7f090873;

  public static final int tag_screen_reader_focusable = 0x7f090874;

  public static final int tag_state_description = 0x7f090875;

  public static final int tag_transition_group = 0x7f090876;

  public static final int tag_unhandled_key_event_manager = 0x7f090877;

  public static final int tag_unhandled_key_listeners = 0x7f090878;

  public static final int tag_window_insets_animation_callback = 0x7f090879;

  /**
   * Index 2170 (0x87a), decimal 2131298426. take_photo comes after the tag_ names because 'k' >
   * 'g' at the third character.
   */
  public static final int take_photo = 0x7f09087a;

  public static final int tamper_cancel = 0x7f09087b;

  public static final int tamper_i_know = 0x7f09087c;

  public static final int tamper_message = 0x7f09087d;

  public static final int temporary_psd = 0x7f09087e;

  public static final int test_checkbox_android_button_tint = 0x7f09087f;

  public static final int test_checkbox_app_button_tint = 0x7f090880;

  public static final int test_radiobutton_android_button_tint = 0x7f090881;

  public static final int test_radiobutton_app_button_tint = 0x7f090882;

  /**
   * Index 2179 (0x883), decimal 2131298435. text2 (2180) precedes textEnd (2181), and both precede
   * text_ names, following the order digit < uppercase < '_' < lowercase.
   */
  public static final int text = 0x7f090883;

  public static final int text2 = 0x7f090884;

  public static final int textEnd = 0x7f090885;

  public static final int textSpacerNoButtons = 0x7f090886;

  public static final int textSpacerNoTitle = 0x7f090887;

  public static final int textStart = 0x7f090888;

  public static final int textTop = 0x7f090889;

  public static final int text_encrypt = 0x7f09088a;

  public static final int text_input_end_icon = 0x7f09088b;

  public static final int text_input_error_icon = 0x7f09088c;

  public static final int text_input_start_icon = 0x7f09088d;

  public static final int text_live_or_playback = 0x7f09088e;

  public static final int text_logcat = 0x7f09088f;

  public static final int text_mobile_flow = 0x7f090890;

  public static final int text_oss_rate = 0x7f090891;

  public static final int text_server = 0x7f090892;

  public static final int text_stream_type = 0x7f090893;

  public static final int text_view_spinner = 0x7f090894;

  /**
   * Index 2197 (0x895), decimal 2131298453. The six textinput_ names take 2197 to 2202 in letter
   * order.
   */
  public static final int textinput_counter = 0x7f090895;

  public static final int textinput_error = 0x7f090896;

  public static final int textinput_helper_text = 0x7f090897;

  public static final int textinput_placeholder = 0x7f090898;

  public static final int textinput_prefix_text = 0x7f090899;

  public static final int textinput_suffix_text = 0x7f09089a;

  public static final int textview_login_reason = 0x7f09089b;

  public static final int textview_offline_flag = 0x7f09089c;

  public static final int textview_offline_time = 0x7f09089d;

  public static final int textview_share_flag = 0x7f09089e;

  public static final int textview_veyes_camera_select = 0x7f09089f;

  public static final int textview_veyes_date_select = 0x7f0908a0;

  public static final int textview_veyes_name = 0x7f0908a1;

  public static final int third_app_dl_progress_text = 0x7f0908a2;

  public static final int third_app_dl_progressbar = 0x7f0908a3;

  public static final int third_app_warn_text = 0x7f0908a4;

  /**
   * Index 2213 (0x8a5), decimal 2131298469. timeline follows at 2214, then the timezone_ names,
   * because 'l' < 'z'.
   */
  public static final int time = 0x7f0908a5;

  public static final int timeline = 0x7f0908a6;

  public static final int timezone_fragment = 0x7f0908a7;

  public static final int timezone_text1 = 0x7f0908a8;

  public static final int timezone_text2 = 0x7f0908a9;

  public static final int tip_prompt = 0x7f0908aa;

  public static final int tip_textview = 0x7f0908ab;

  public static final int tips_ignore = 0x7f0908ac;

  public static final int tips_reset = 0x7f0908ad;

  /**
   * Index 2222 (0x8ae), decimal 2131298478. titleDividerNoCustom comes at 2223, before title_bar,
   * because 'D' (0x44) is below '_' (0x5F).
   */
  public static final int title = 0x7f0908ae;

  public static final int titleDividerNoCustom = 0x7f0908af;

  public static final int title_bar = 0x7f0908b0;

  public static final int title_change_device_name = 0x7f0908b1;

  public static final int title_date = 0x7f0908b2;

  public static final int title_layout = 0x7f0908b3;

  public static final int title_layout_preview = 0x7f0908b4;

  public static final int title_nick_name = 0x7f0908b5;

  public static final int title_preview_veyes_nick = 0x7f0908b6;

  public static final int title_private = 0x7f0908b7;

  public static final int title_template = 0x7f0908b8;

  public static final int title_user = 0x7f0908b9;

  public static final int title_view = 0x7f0908ba;

  public static final int tmp_psd = 0x7f0908bb;

  public static final int tmppsd_switch = 0x7f0908bc;

  public static final int tmppwd_list = 0x7f0908bd;

  public static final int toast_icon = 0x7f0908be;

  public static final int toast_text = 0x7f0908bf;

  /**
   * Index 2240 (0x8c0), decimal 2131298496. This opens a run of 56 names with one shared prefix,
   * ending at 0x7f0908f7 (index 2295).
   */
  public static final int tobid_banner_bg_shade = 0x7f0908c0;

  public static final int tobid_banner_blur_image = 0x7f0908c1;

  public static final int tobid_banner_click_group = 0x7f0908c2;

  public static final int tobid_banner_close_image = 0x7f0908c3;

  public static final int tobid_banner_cta_bt = 0x7f0908c4;

  public static final int tobid_banner_desc_tv = 0x7f0908c5;

  public static final int tobid_banner_logo_image = 0x7f0908c6;

  public static final int tobid_banner_post_group = 0x7f0908c7;

  public static final int tobid_banner_post_image = 0x7f0908c8;

  public static final int tobid_banner_post_media = 0x7f0908c9;

  public static final int tobid_banner_tittle_tv = 0x7f0908ca;

  public static final int tobid_interstitial_bg_shade = 0x7f0908cb;

  public static final int tobid_interstitial_blur_image = 0x7f0908cc;

  public static final int tobid_interstitial_click_group = 0x7f0908cd;

  public static final int tobid_interstitial_cta_bt = 0x7f0908ce;

  public static final int tobid_interstitial_cta_bt_gd = 0x7f0908cf;

  public static final int tobid_interstitial_desc_tv = 0x7f0908d0;

  public static final int tobid_interstitial_icon_image = 0x7f0908d1;

  public static final int tobid_interstitial_logo_image = 0x7f0908d2;

  public static final int tobid_interstitial_post_group = 0x7f0908d3;

  public static final int tobid_interstitial_post_image = 0x7f0908d4;

  public static final int tobid_interstitial_post_media = 0x7f0908d5;

  public static final int tobid_interstitial_privacy_group = 0x7f0908d6;

  public static final int tobid_interstitial_privacy_ll = 0x7f0908d7;

  public static final int tobid_interstitial_shake_group = 0x7f0908d8;

  public static final int tobid_interstitial_shake_image = 0x7f0908d9;

  public static final int tobid_interstitial_shake_layout = 0x7f0908da;

  public static final int tobid_interstitial_shake_text = 0x7f0908db;

  public static final int tobid_interstitial_skip_ll = 0x7f0908dc;

  public static final int tobid_interstitial_skip_shade = 0x7f0908dd;

  public static final int tobid_interstitial_skip_text = 0x7f0908de;

  public static final int tobid_interstitial_sound_and_skip_layout = 0x7f0908df;

  public static final int tobid_interstitial_sound_image = 0x7f0908e0;

  public static final int tobid_interstitial_tittle_tv = 0x7f0908e1;

  /**
   * Index 2274 (0x8e2), decimal 2131298530. This is 34 entries into the 56-name run. Its splash
   * group fills 2274 through 2295.
   */
  public static final int tobid_splash_bg_shade = 0x7f0908e2;

  public static final int tobid_splash_blur_image = 0x7f0908e3;

  public static final int tobid_splash_cta_bt = 0x7f0908e4;

  public static final int tobid_splash_cta_bt_gd = 0x7f0908e5;

  public static final int tobid_splash_desc_tv = 0x7f0908e6;

  public static final int tobid_splash_icon_image = 0x7f0908e7;

  public static final int tobid_splash_icon_text_layout = 0x7f0908e8;

  public static final int tobid_splash_logo_image = 0x7f0908e9;

  public static final int tobid_splash_post_group = 0x7f0908ea;

  public static final int tobid_splash_post_image = 0x7f0908eb;

  public static final int tobid_splash_post_media = 0x7f0908ec;

  public static final int tobid_splash_privacy_ll = 0x7f0908ed;

  public static final int tobid_splash_shake_group = 0x7f0908ee;

  public static final int tobid_splash_shake_image = 0x7f0908ef;

  public static final int tobid_splash_shake_layout = 0x7f0908f0;

  public static final int tobid_splash_shake_text = 0x7f0908f1;

  public static final int tobid_splash_skip_ll = 0x7f0908f2;

  public static final int tobid_splash_skip_shade = 0x7f0908f3;

  public static final int tobid_splash_skip_text = 0x7f0908f4;

  public static final int tobid_splash_sound_and_skip_layout = 0x7f0908f5;

  public static final int tobid_splash_sound_image = 0x7f0908f6;

  public static final int tobid_splash_tittle_tv = 0x7f0908f7;

  /**
   * Index 2296 (0x8f8), decimal 2131298552. This is the first name after the 56-entry run.
   */
  public static final int toggle = 0x7f0908f8;

  public static final int tool_bar = 0x7f0908f9;

  /**
   * Index 2298 (0x8fa), decimal 2131298554. TOP_END (15) and TOP_START (16) are separate uppercase
   * constants, 2282 and 2283 places earlier.
   */
  public static final int top = 0x7f0908fa;

  public static final int topPanel = 0x7f0908fb;

  public static final int touch_outside = 0x7f0908fc;

  public static final int touchid_pwd = 0x7f0908fd;

  public static final int touchid_pwd_title = 0x7f0908fe;

  public static final int transitionToEnd = 0x7f0908ff;

  public static final int transitionToStart = 0x7f090900;

  public static final int transition_current_scene = 0x7f090901;

  public static final int transition_layout_save = 0x7f090902;

  public static final int transition_position = 0x7f090903;

  public static final int transition_scene_layoutid_cache = 0x7f090904;

  public static final int transition_transform = 0x7f090905;

  public static final int triangle = 0x7f090906;

  /**
   * Index 2311 (0x907), decimal 2131298567. This opens a run of twelve names with one shared
   * prefix, 2311 through 2322.
   */
  public static final int tt_appdownloader_action = 0x7f090907;

  public static final int tt_appdownloader_desc = 0x7f090908;

  public static final int tt_appdownloader_download_progress = 0x7f090909;

  public static final int tt_appdownloader_download_progress_new = 0x7f09090a;

  public static final int tt_appdownloader_download_size = 0x7f09090b;

  public static final int tt_appdownloader_download_status = 0x7f09090c;

  public static final int tt_appdownloader_download_success = 0x7f09090d;

  public static final int tt_appdownloader_download_success_size = 0x7f09090e;

  public static final int tt_appdownloader_download_success_status = 0x7f09090f;

  public static final int tt_appdownloader_download_text = 0x7f090910;

  public static final int tt_appdownloader_icon = 0x7f090911;

  public static final int tt_appdownloader_root = 0x7f090912;

  /**
   * Index 2323 (0x913), decimal 2131298579. tv precedes every tv_ name, which continue up to
   * tv_version_base_3 at 2353.
   */
  public static final int tv = 0x7f090913;

  public static final int tv_app_detail = 0x7f090914;

  public static final int tv_app_developer = 0x7f090915;

  public static final int tv_app_name = 0x7f090916;

  public static final int tv_app_privacy = 0x7f090917;

  public static final int tv_app_version = 0x7f090918;

  public static final int tv_change_password = 0x7f090919;

  public static final int tv_download = 0x7f09091a;

  public static final int tv_download_app_name = 0x7f09091b;

  public static final int tv_download_cancel = 0x7f09091c;

  public static final int tv_download_control = 0x7f09091d;

  public static final int tv_download_progress_value = 0x7f09091e;

  public static final int tv_download_size = 0x7f09091f;

  public static final int tv_download_tip = 0x7f090920;

  public static final int tv_empty = 0x7f090921;

  public static final int tv_give_up = 0x7f090922;

  public static final int tv_input_cancel = 0x7f090923;

  public static final int tv_input_ok = 0x7f090924;

  public static final int tv_mine_about = 0x7f090925;

  public static final int tv_mine_about_value = 0x7f090926;

  public static final int tv_mine_version = 0x7f090927;

  public static final int tv_mine_version_value = 0x7f090928;

  public static final int tv_mine_version_wrapper = 0x7f090929;

  public static final int tv_permission_description = 0x7f09092a;

  public static final int tv_permission_title = 0x7f09092b;

  public static final int tv_policy_agree = 0x7f09092c;

  public static final int tv_policy_deny = 0x7f09092d;

  public static final int tv_temporary_psd = 0x7f09092e;

  public static final int tv_version_base = 0x7f09092f;

  public static final int tv_version_base_2 = 0x7f090930;

  public static final int tv_version_base_3 = 0x7f090931;

  /**
   * Index 2354 (0x932), decimal 2131298610. txt_lock_version and txt_mcu_version (2355) come
   * before txt_veyes_ names, which take 2356 to 2367.
   */
  public static final int txt_lock_version = 0x7f090932;

  public static final int txt_mcu_version = 0x7f090933;

  public static final int txt_veyes_model = 0x7f090934;

  public static final int txt_veyes_name = 0x7f090935;

  public static final int txt_veyes_name_item = 0x7f090936;

  public static final int txt_veyes_net_intensity_name = 0x7f090937;

  public static final int txt_veyes_net_intensity_value = 0x7f090938;

  public static final int txt_veyes_net_ip_value = 0x7f090939;

  public static final int txt_veyes_net_macaddr_value = 0x7f09093a;

  public static final int txt_veyes_net_wifi_name = 0x7f09093b;

  public static final int txt_veyes_net_wifi_value = 0x7f09093c;

  public static final int txt_veyes_product = 0x7f09093d;

  public static final int txt_veyes_serial = 0x7f09093e;

  public static final int txt_veyes_version = 0x7f09093f;

  public static final int txtview_user_name = 0x7f090940;

  public static final int txtview_user_status = 0x7f090941;

  /**
   * Index 2370 (0x942), decimal 2131298626. checked is 259, so these two have no numeric link
   * despite the names.
   */
  public static final int unchecked = 0x7f090942;

  public static final int underline = 0x7f090943;

  public static final int uniform = 0x7f090944;

  public static final int unit_container_id = 0x7f090945;

  public static final int unlabeled = 0x7f090946;

  public static final int up = 0x7f090947;

  public static final int update_camera_nickname_btn = 0x7f090948;

  public static final int update_camera_nickname_btn_nick = 0x7f090949;

  public static final int useLogo = 0x7f09094a;

  public static final int value_udpinfo = 0x7f09094b;

  /**
   * Index 2380 (0x94c), decimal 2131298636. version_layout and version_textview follow at 2381 and
   * 2382.
   */
  public static final int version = 0x7f09094c;

  public static final int version_layout = 0x7f09094d;

  public static final int version_textview = 0x7f09094e;

  public static final int vertical = 0x7f09094f;

  /**
   * Index 2384 (0x950), decimal 2131298640. The seven video_ names fill 2384 through 2390.
   */
  public static final int video_bar_bottom = 0x7f090950;

  public static final int video_cover = 0x7f090951;

  public static final int video_duration = 0x7f090952;

  public static final int video_play = 0x7f090953;

  public static final int video_time = 0x7f090954;

  public static final int video_title_layout = 0x7f090955;

  public static final int video_view = 0x7f090956;

  public static final int view_login_and_register = 0x7f090957;

  public static final int view_login_info = 0x7f090958;

  public static final int view_login_list = 0x7f090959;

  public static final int view_offset_helper = 0x7f09095a;

  public static final int view_set_pir_period_grid = 0x7f09095b;

  public static final int view_set_pir_period_grid_item = 0x7f09095c;

  public static final int view_stub_action_bar = 0x7f09095d;

  public static final int view_stub_action_bar_landscape = 0x7f09095e;

  public static final int view_veyes_name = 0x7f09095f;

  public static final int view_veyes_product = 0x7f090960;

  public static final int view_veyes_serial = 0x7f090961;

  public static final int view_veyes_version = 0x7f090962;

  public static final int view_video_view_load_back = 0x7f090963;

  /**
   * Index 2404 (0x964), decimal 2131298660. This is an id, not a visibility value; setVisibility
   * needs the platform's View constants.
   */
  public static final int visible = 0x7f090964;

  public static final int web_loading_progress = 0x7f090965;

  public static final int web_policy = 0x7f090966;

  public static final int web_title = 0x7f090967;

  public static final int wechat_push_enabled = 0x7f090968;

  public static final int wechat_subscriber = 0x7f090969;

  public static final int week_layout = 0x7f09096a;

  /**
   * Index 2411 (0x96b), decimal 2131298667. wifi_list_note (2412) and wifi_name (2413) follow
   * because a name precedes its extension and 'l' < 'n'.
   */
  public static final int wifi_list = 0x7f09096b;

  public static final int wifi_list_note = 0x7f09096c;

  public static final int wifi_name = 0x7f09096d;

  public static final int withText = 0x7f09096e;

  public static final int withinBounds = 0x7f09096f;

  public static final int workmode_view = 0x7f090970;

  /**
   * Index 2417 (0x971), decimal 2131298673. wrap_content follows at 2418 as an ordinary id,
   * unrelated to any layout-size constant.
   */
  public static final int wrap = 0x7f090971;

  public static final int wrap_content = 0x7f090972;

  /**
   * Index 2419 (0x973), decimal 2131298675, the highest value. The next unused value is
   * 0x7f090974. The low half can grow to 0xffff, so 63116 more indexes fit before any carry into
   * the 0x09 byte.
   */
  public static final int zero_corner_chip = 0x7f090973;
}
