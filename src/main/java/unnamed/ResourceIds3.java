/*
 * Holds int constants for styleable attribute arrays and their indices, dialog button ids, a style
 * id, string ids and animation ids, grouped in nested holder classes. AttributeViewBase passes an
 * array from StyleableIndices to obtainStyledAttributes and then reads the resulting TypedArray at
 * the matching index constant, so each array and its index constants must agree. Each int member
 * is a static final primitive with a constant initializer, so javac copies its value into every
 * class that reads it. Editing a value here has no effect on those classes until they are
 * recompiled.
 */
package unnamed;

/**
 * It has no instance members; callers only reach its static nested classes.
 */
public final class ResourceIds3 {
  /**
   * Each int[] lists platform attribute ids for one styled widget kind, and each Name_attr
   * constant gives the position of attr inside array Name. A TypedArray obtained with that array
   * is read by position, so the index alone decides which attribute comes back.
   */
  public static final class StyleableIndices {
    /**
     * Zero because QihooAccountCheckBox holds a single attribute; the same reasoning gives 0 for
     * the image, list and progress-bar indices that follow.
     */
    public static final int QihooAccountCheckBox_android_drawableLeft = 0;
    public static final int QihooAccountImageView_android_src = 0;
    public static final int QihooAccountListView_android_divider = 0;
    public static final int QihooAccountProgressBar_android_indeterminateDrawable = 0;
    /**
     * QihooAccountTextView lists textColor, textColorHint, text and hint in that order, so hint
     * sits at position 3. Reading a TypedArray built from that array at index 3 returns the hint.
     * Reordering the array without changing these four indices would return the wrong attribute.
     */
    public static final int QihooAccountTextView_android_hint = 3;
    public static final int QihooAccountTextView_android_text = 2;
    /**
     * textColor is first in the array, hence 0, and textColorHint is second, hence 1.
     */
    public static final int QihooAccountTextView_android_textColor = 0;
    public static final int QihooAccountTextView_android_textColorHint = 1;
    /**
     * Used by AttributeViewBase.setBackground, which calls obtainStyledAttributes with
     * QihooAccountView and then reads this index 0, giving android:background.
     */
    public static final int QihooAccountView_android_background = 0;
    /**
     * Single-element arrays: each of these widget kinds resolves exactly one attribute, so its
     * only valid index is 0.
     */
    public static final int[] QihooAccountCheckBox = new int[] { android.R.attr.drawableLeft };
    public static final int[] QihooAccountImageView = new int[] { android.R.attr.src };
    public static final int[] QihooAccountListView = new int[] { android.R.attr.divider };
    public static final int[] QihooAccountProgressBar = new int[] { android.R.attr.indeterminateDrawable };
    /**
     * Four attributes; its index constants above are 0 through 3, and any other index would fall
     * outside the TypedArray's length.
     */
    public static final int[] QihooAccountTextView = new int[] { android.R.attr.textColor, android.R.attr.textColorHint, android.R.attr.text, android.R.attr.hint };
    /**
     * The only array used by setBackground; its android.R.attr id comes from the platform, not
     * from this app.
     */
    public static final int[] QihooAccountView = new int[] { android.R.attr.background };
  }

  /**
   * Ids for the dialog's cancel, close and ok controls; their values rise in step with the
   * alphabetical order of their names.
   */
  public static final class DialogButtonIds {
    public static final int qihoo_accounts_dialog_cancel = 2131558497;
    public static final int qihoo_accounts_dialog_close = 2131558498;
    public static final int qihoo_accounts_dialog_ok = 2131558499;
  }

  /**
   * Holds one style id; like the other holders, it is final and has only static members.
   */
  public static final class StyleIds {
    public static final int qihoo_accounts_dialog_style = 2131230838;
  }

  /**
   * String ids are listed in ASCII name order, with uppercase sorting before lowercase, and their
   * values rise along that same order.
   */
  public static final class StringIds {
    public static final int app_name = 2131427349;
    public static final int language = 2131427832;
    /**
     * From here the qihoo_accounts_ entries rise by exactly one per line up to
     * sms_verify_phone_hit. This gives a quick check for any id edited by hand.
     */
    public static final int qihoo_accounts_auth_360 = 2131427959;
    public static final int qihoo_accounts_auth_cm_login = 2131427960;
    public static final int qihoo_accounts_auth_loading = 2131427961;
    public static final int qihoo_accounts_auth_phone = 2131427962;
    public static final int qihoo_accounts_auth_phone_pwd = 2131427963;
    public static final int qihoo_accounts_auth_qq = 2131427964;
    public static final int qihoo_accounts_auth_sina = 2131427965;
    public static final int qihoo_accounts_auth_wechat = 2131427966;
    public static final int qihoo_accounts_bind_mobile_btn = 2131427967;
    public static final int qihoo_accounts_bind_phone_complete = 2131427968;
    public static final int qihoo_accounts_bind_phone_jump = 2131427969;
    public static final int qihoo_accounts_bind_phone_title = 2131427970;
    public static final int qihoo_accounts_chang_pwd = 2131427971;
    public static final int qihoo_accounts_confirm_info_hint = 2131427972;
    public static final int qihoo_accounts_default_country_code = 2131427973;
    public static final int qihoo_accounts_default_country_name = 2131427974;
    public static final int qihoo_accounts_dialog_doing_commit = 2131427975;
    public static final int qihoo_accounts_dialog_doing_loading = 2131427976;
    public static final int qihoo_accounts_dialog_doing_login = 2131427977;
    public static final int qihoo_accounts_dialog_doing_register = 2131427978;
    public static final int qihoo_accounts_dialog_doing_send = 2131427979;
    public static final int qihoo_accounts_dialog_doing_send_again = 2131427980;
    public static final int qihoo_accounts_dialog_doing_verify_bind_mobile = 2131427981;
    public static final int qihoo_accounts_dialog_error_active_title = 2131427982;
    public static final int qihoo_accounts_dialog_error_bad_data = 2131427983;
    public static final int qihoo_accounts_dialog_error_btn_cancel = 2131427984;
    public static final int qihoo_accounts_dialog_error_btn_cancel_active = 2131427985;
    public static final int qihoo_accounts_dialog_error_btn_cancel_login_active = 2131427986;
    public static final int qihoo_accounts_dialog_error_btn_cancel_reg = 2131427987;
    public static final int qihoo_accounts_dialog_error_btn_confirm = 2131427988;
    public static final int qihoo_accounts_dialog_error_btn_confirm_active = 2131427989;
    public static final int qihoo_accounts_dialog_error_btn_confirm_continue_bind = 2131427990;
    public static final int qihoo_accounts_dialog_error_btn_confirm_continue_register = 2131427991;
    public static final int qihoo_accounts_dialog_error_btn_confirm_login_active = 2131427992;
    public static final int qihoo_accounts_dialog_error_btn_confirm_reg = 2131427993;
    public static final int qihoo_accounts_dialog_error_btn_find_pwd = 2131427994;
    public static final int qihoo_accounts_dialog_error_btn_get_dynamic_pwd = 2131427995;
    public static final int qihoo_accounts_dialog_error_btn_get_dynamic_repeat = 2131427996;
    public static final int qihoo_accounts_dialog_error_btn_sms_login = 2131427997;
    public static final int qihoo_accounts_dialog_error_connect_timeout = 2131427998;
    public static final int qihoo_accounts_dialog_error_content_bind_mobile = 2131427999;
    public static final int qihoo_accounts_dialog_error_email_reg_title = 2131428000;
    public static final int qihoo_accounts_dialog_error_empty_captcha = 2131428001;
    public static final int qihoo_accounts_dialog_error_http_error = 2131428002;
    public static final int qihoo_accounts_dialog_error_login_title = 2131428003;
    public static final int qihoo_accounts_dialog_error_message_active = 2131428004;
    public static final int qihoo_accounts_dialog_error_message_default = 2131428005;
    public static final int qihoo_accounts_dialog_error_mobile_reg_title = 2131428006;
    public static final int qihoo_accounts_dialog_error_no_captcha = 2131428007;
    public static final int qihoo_accounts_dialog_error_no_network = 2131428008;
    public static final int qihoo_accounts_dialog_error_out_of_valid_time = 2131428009;
    public static final int qihoo_accounts_dialog_error_reg_email_message_default_first = 2131428010;
    public static final int qihoo_accounts_dialog_error_reg_message_default_last = 2131428011;
    public static final int qihoo_accounts_dialog_error_reg_message_prompt_last = 2131428012;
    public static final int qihoo_accounts_dialog_error_reg_mobile_message_default_first = 2131428013;
    public static final int qihoo_accounts_dialog_error_remind = 2131428014;
    public static final int qihoo_accounts_dialog_error_ssl_exception = 2131428015;
    public static final int qihoo_accounts_dialog_error_title_bind_mobile = 2131428016;
    public static final int qihoo_accounts_dialog_error_title_forget_pwd = 2131428017;
    public static final int qihoo_accounts_dialog_error_trans_data = 2131428018;
    public static final int qihoo_accounts_dialog_error_trans_timeout = 2131428019;
    public static final int qihoo_accounts_dialog_error_up_reg_cannot_send = 2131428020;
    public static final int qihoo_accounts_dialog_opt_succ = 2131428021;
    public static final int qihoo_accounts_email_code_null = 2131428022;
    public static final int qihoo_accounts_email_input_hint = 2131428023;
    public static final int qihoo_accounts_findpwd_by_mobile_hint = 2131428024;
    public static final int qihoo_accounts_findpwd_by_mobile_reset = 2131428025;
    public static final int qihoo_accounts_findpwd_by_other = 2131428026;
    public static final int qihoo_accounts_findpwd_valid_phone = 2131428027;
    public static final int qihoo_accounts_goto_login = 2131428028;
    public static final int qihoo_accounts_image_captcha_error = 2131428029;
    public static final int qihoo_accounts_image_captcha_hint = 2131428030;
    public static final int qihoo_accounts_image_captcha_null = 2131428031;
    public static final int qihoo_accounts_last_login = 2131428032;
    public static final int qihoo_accounts_later_login = 2131428033;
    public static final int qihoo_accounts_later_modify = 2131428034;
    public static final int qihoo_accounts_leak_pwd = 2131428035;
    public static final int qihoo_accounts_leak_pwd_limit = 2131428036;
    public static final int qihoo_accounts_login_account_360_hint = 2131428037;
    public static final int qihoo_accounts_login_account_hint = 2131428038;
    public static final int qihoo_accounts_login_btn_text = 2131428039;
    public static final int qihoo_accounts_login_comp = 2131428040;
    public static final int qihoo_accounts_login_error_active_email = 2131428041;
    public static final int qihoo_accounts_login_error_captcha = 2131428042;
    public static final int qihoo_accounts_login_forget_password = 2131428043;
    public static final int qihoo_accounts_login_password_hint = 2131428044;
    public static final int qihoo_accounts_login_pwd_error_first = 2131428045;
    public static final int qihoo_accounts_login_pwd_error_last = 2131428046;
    public static final int qihoo_accounts_login_top_title = 2131428047;
    public static final int qihoo_accounts_not_login = 2131428048;
    public static final int qihoo_accounts_plant_auth_cancel = 2131428049;
    public static final int qihoo_accounts_qrcode_expire = 2131428050;
    public static final int qihoo_accounts_qrcode_lack_user_info = 2131428051;
    public static final int qihoo_accounts_qrcode_re_scan = 2131428052;
    public static final int qihoo_accounts_quick_login_360 = 2131428053;
    public static final int qihoo_accounts_quick_login_default_title = 2131428054;
    public static final int qihoo_accounts_quick_login_phone = 2131428055;
    public static final int qihoo_accounts_quick_login_phone_pwd = 2131428056;
    public static final int qihoo_accounts_quick_login_qq = 2131428057;
    public static final int qihoo_accounts_quick_login_sina = 2131428058;
    public static final int qihoo_accounts_quick_login_wechat = 2131428059;
    public static final int qihoo_accounts_register_btn_text = 2131428060;
    public static final int qihoo_accounts_register_down_sms_captcha_send_time_first = 2131428061;
    public static final int qihoo_accounts_register_down_sms_captcha_send_time_last = 2131428062;
    public static final int qihoo_accounts_register_email = 2131428063;
    public static final int qihoo_accounts_register_email_active_tips = 2131428064;
    public static final int qihoo_accounts_register_email_commit = 2131428065;
    public static final int qihoo_accounts_register_email_input_hint = 2131428066;
    public static final int qihoo_accounts_register_email_tips = 2131428067;
    public static final int qihoo_accounts_register_error_license = 2131428068;
    public static final int qihoo_accounts_register_license = 2131428069;
    public static final int qihoo_accounts_register_link_end = 2131428070;
    public static final int qihoo_accounts_register_link_first = 2131428071;
    public static final int qihoo_accounts_register_phone = 2131428072;
    public static final int qihoo_accounts_register_top_title = 2131428073;
    public static final int qihoo_accounts_register_up_sms_tips = 2131428074;
    public static final int qihoo_accounts_register_up_sms_tips_first = 2131428075;
    public static final int qihoo_accounts_register_up_sms_tips_last = 2131428076;
    public static final int qihoo_accounts_scan_confirm_login = 2131428077;
    public static final int qihoo_accounts_scan_login = 2131428078;
    public static final int qihoo_accounts_sec_way_verify_fail = 2131428079;
    public static final int qihoo_accounts_sec_way_verify_title = 2131428080;
    public static final int qihoo_accounts_sec_ways_login_email = 2131428081;
    public static final int qihoo_accounts_sec_ways_mobile = 2131428082;
    public static final int qihoo_accounts_sec_ways_next = 2131428083;
    public static final int qihoo_accounts_sec_ways_sec_email = 2131428084;
    public static final int qihoo_accounts_sec_ways_title = 2131428085;
    public static final int qihoo_accounts_select_country_common = 2131428086;
    public static final int qihoo_accounts_select_countrys = 2131428087;
    public static final int qihoo_accounts_select_countrys_top_title = 2131428088;
    public static final int qihoo_accounts_sms_code_input_hint_mobile = 2131428089;
    public static final int qihoo_accounts_sms_code_null = 2131428090;
    public static final int qihoo_accounts_sms_code_send = 2131428091;
    public static final int qihoo_accounts_sms_login_license = 2131428092;
    public static final int qihoo_accounts_sms_login_to_account_login = 2131428093;
    public static final int qihoo_accounts_sms_verify_login = 2131428094;
    public static final int qihoo_accounts_sms_verify_login_item = 2131428095;
    public static final int qihoo_accounts_sms_verify_phone_hit = 2131428096;
    /**
     * The value rises by 4 from the entry above rather than by 1. It is the only break in the run
     * from qihoo_accounts_auth_360 to quc_lang; from here the values are again consecutive to the
     * end.
     */
    public static final int qihoo_accounts_tips_last_login_360 = 2131428100;
    /**
     * Capital P sorts before lowercase p in ASCII, so this entry comes before
     * tips_last_login_phone and holds the smaller value.
     */
    public static final int qihoo_accounts_tips_last_login_Phone_Pwd = 2131428101;
    public static final int qihoo_accounts_tips_last_login_phone = 2131428102;
    public static final int qihoo_accounts_tips_last_login_qq = 2131428103;
    public static final int qihoo_accounts_tips_last_login_sina = 2131428104;
    public static final int qihoo_accounts_tips_last_login_wechat = 2131428105;
    public static final int qihoo_accounts_tips_sec_ways = 2131428106;
    public static final int qihoo_accounts_tips_verify_login_email = 2131428107;
    public static final int qihoo_accounts_tips_verify_sec_email = 2131428108;
    public static final int qihoo_accounts_toast_cannot_unbind = 2131428109;
    public static final int qihoo_accounts_toast_captcha_prompt = 2131428110;
    public static final int qihoo_accounts_toast_sms_send_success = 2131428111;
    public static final int qihoo_accounts_valid_email_error_blankspace = 2131428112;
    public static final int qihoo_accounts_valid_email_error_no_browser = 2131428113;
    public static final int qihoo_accounts_valid_email_error_no_email = 2131428114;
    public static final int qihoo_accounts_valid_email_error_null = 2131428115;
    public static final int qihoo_accounts_valid_login_error_empty_username = 2131428116;
    public static final int qihoo_accounts_valid_password_error_blank = 2131428117;
    public static final int qihoo_accounts_valid_password_error_blankspace = 2131428118;
    public static final int qihoo_accounts_valid_password_error_chinese = 2131428119;
    public static final int qihoo_accounts_valid_password_error_continuous = 2131428120;
    public static final int qihoo_accounts_valid_password_error_length_long = 2131428121;
    public static final int qihoo_accounts_valid_password_error_length_short = 2131428122;
    public static final int qihoo_accounts_valid_password_error_null = 2131428123;
    public static final int qihoo_accounts_valid_password_error_samechars = 2131428124;
    public static final int qihoo_accounts_valid_password_error_weak = 2131428125;
    public static final int qihoo_accounts_valid_phone_error_blankspace = 2131428126;
    public static final int qihoo_accounts_valid_phone_error_no_number = 2131428127;
    public static final int qihoo_accounts_valid_phone_error_null = 2131428128;
    public static final int qihoo_accounts_weak_pwd = 2131428129;
    public static final int qihoo_accounts_webview_bindmobile = 2131428130;
    public static final int qihoo_accounts_webview_chpwd = 2131428131;
    public static final int qihoo_accounts_webview_dskin = 2131428132;
    public static final int qihoo_accounts_webview_findpwd = 2131428133;
    public static final int qihoo_accounts_webview_lisence = 2131428134;
    public static final int qihoo_accounts_webview_privacy = 2131428135;
    public static final int qihoo_accounts_wx_not_installed = 2131428136;
    /**
     * quc_lang sorts after every qihoo_ name because 'u' follows 'i', so it ends the list with the
     * largest value.
     */
    public static final int quc_lang = 2131428137;
  }

  /**
   * Four slide animation ids: two for entering from a side and two for leaving toward one.
   */
  public static final class AnimIds {
    public static final int slide_from_left = 2131034142;
    public static final int slide_from_right = 2131034143;
    public static final int slide_to_left = 2131034144;
    public static final int slide_to_right = 2131034145;
  }
}
