/*
 * Holds integer resource identifiers as named constants, grouped into nested classes by kind:
 * animations, colors, drawables, layouts, strings, styleable attribute sets and views. There are
 * no methods and no mutable fields beyond the array contents. Every scalar field is a static final
 * int set from a literal, so it is a compile-time constant that Java copies into each class
 * reading it. An edited value only reaches those readers after they are recompiled. The
 * StyleableIds arrays are not compile-time constants and are read through their fields at run
 * time, together with the index constants beside them.
 */
package unnamed;

/**
 * The nested classes share no names with each other's values, but a field name may repeat across
 * classes with different numbers. Always qualify a lookup with the nested class, not just the
 * field name. The value ranges of the classes do not overlap: the lowest values belong to
 * StyleableIds attributes, then DrawableIds, LayoutIds, AnimIds, StringIds and ColorIds, with
 * ViewIds highest.
 */
public final class ResourceIds2 {
    /**
     * Six animation identifiers, all between 2131034121 and 2131034145. The values are not one
     * contiguous run, so no identifier here can be computed from another by adding an offset.
     */
    public static final class AnimIds {
        /**
         * dialog_enter and dialog_exit are the consecutive pair 2131034121 and 2131034122. The
         * next value jumps by 20, to 2131034142.
         */
        public static final int dialog_enter = 2131034121;
        public static final int dialog_exit = 2131034122;
        /**
         * The four slide_ constants are consecutive, 2131034142 through 2131034145, in the same
         * alphabetical order as their names.
         */
        public static final int slide_from_left = 2131034142;
        public static final int slide_from_right = 2131034143;
        public static final int slide_to_left = 2131034144;
        public static final int slide_to_right = 2131034145;
    }

    /**
     * Color identifiers, all between 2131492883 and 2131493042. From
     * qihoo_account_passive_auth_login_text_color onward the values rise by exactly one per line,
     * 2131492997 through 2131493042, in alphabetical name order.
     */
    public static final class ColorIds {
        /**
         * captcha_bound_color stands apart from the rest: it is 114 below the next value
         * (2131493997 is not involved; 2131492997 minus 2131492883 gives 114).
         */
        public static final int captcha_bound_color = 2131492883;
        /**
         * This name starts with qihoo_account_ (singular) while the lines after it start with
         * qihoo_accounts_, so a search on either prefix alone misses some colors.
         */
        public static final int qihoo_account_passive_auth_login_text_color = 2131492997;
        public static final int qihoo_accounts_action_country_split = 2131492998;
        public static final int qihoo_accounts_alpha_black_bg = 2131492999;
        public static final int qihoo_accounts_auth_api_label = 2131493000;
        public static final int qihoo_accounts_auth_last_login_text_color = 2131493001;
        public static final int qihoo_accounts_auth_login_text_color = 2131493002;
        public static final int qihoo_accounts_country_color = 2131493003;
        public static final int qihoo_accounts_country_group_bg = 2131493004;
        public static final int qihoo_accounts_country_group_title_color = 2131493005;
        public static final int qihoo_accounts_country_info_color = 2131493006;
        public static final int qihoo_accounts_country_info_zone_color = 2131493007;
        public static final int qihoo_accounts_country_slide_bar_head_color = 2131493008;
        public static final int qihoo_accounts_country_slide_bar_txt_color = 2131493009;
        public static final int qihoo_accounts_dialog_account_color = 2131493010;
        public static final int qihoo_accounts_dialog_content_color = 2131493011;
        public static final int qihoo_accounts_dialog_title_color = 2131493012;
        /**
         * The same name, qihoo_accounts_error_dialog_split_line, exists in DrawableIds with the
         * different value 2130838205. Passing the drawable number where a color is expected, or
         * the reverse, refers to a different resource.
         */
        public static final int qihoo_accounts_error_dialog_split_line = 2131493013;
        public static final int qihoo_accounts_full_status_bar_bg = 2131493014;
        public static final int qihoo_accounts_has_registed_color = 2131493015;
        public static final int qihoo_accounts_input_border_line = 2131493016;
        public static final int qihoo_accounts_input_hint_color = 2131493017;
        public static final int qihoo_accounts_input_text = 2131493018;
        public static final int qihoo_accounts_main = 2131493019;
        public static final int qihoo_accounts_main_btn_text_color = 2131493020;
        public static final int qihoo_accounts_main_focus = 2131493021;
        public static final int qihoo_accounts_passive_login_subtitle_color = 2131493022;
        public static final int qihoo_accounts_passive_qq = 2131493023;
        public static final int qihoo_accounts_passive_text_color = 2131493024;
        public static final int qihoo_accounts_passive_wechat = 2131493025;
        public static final int qihoo_accounts_passive_weibo = 2131493026;
        public static final int qihoo_accounts_popup_item_text_color = 2131493027;
        public static final int qihoo_accounts_protocol_color = 2131493028;
        public static final int qihoo_accounts_protocol_text_color = 2131493029;
        public static final int qihoo_accounts_qr_code_error = 2131493030;
        public static final int qihoo_accounts_qr_code_tips_color = 2131493031;
        public static final int qihoo_accounts_qr_code_username = 2131493032;
        public static final int qihoo_accounts_register_label_color = 2131493033;
        public static final int qihoo_accounts_sec_way_view_content_color = 2131493034;
        public static final int qihoo_accounts_sec_way_view_tips_color = 2131493035;
        public static final int qihoo_accounts_selected_country_color = 2131493036;
        public static final int qihoo_accounts_title_split_line = 2131493037;
        public static final int qihoo_accounts_top_sub_title = 2131493038;
        /**
         * qihoo_accounts_top_title also appears in LayoutIds (2130968862) and ViewIds
         * (2131560031). The three constants share a name but hold three unrelated numbers.
         */
        public static final int qihoo_accounts_top_title = 2131493039;
        public static final int qihoo_accounts_white = 2131493040;
        public static final int qihoo_accounts_zone_show_color = 2131493041;
        public static final int qihoo_accounts_zone_split_line_color = 2131493042;
    }

    /**
     * Drawable identifiers, all between 2130837529 and 2130838292. They are listed alphabetically,
     * and the values rise with the names but with gaps, so neighbouring names need not differ by
     * one.
     */
    public static final class DrawableIds {
        /**
         * The but_icon_ constants run 2130837529 to 2130837536 and have icon_ counterparts with
         * the same suffix (icon_360, icon_qq, icon_sms and so on). Each pair holds different
         * values, for example but_icon_360 is 2130837529 while icon_360 is 2130837727.
         */
        public static final int but_icon_360 = 2130837529;
        public static final int but_icon_chinamobile = 2130837530;
        public static final int but_icon_overseas = 2130837531;
        public static final int but_icon_phone = 2130837532;
        public static final int but_icon_qq = 2130837533;
        public static final int but_icon_sms = 2130837534;
        public static final int but_icon_weibo = 2130837535;
        public static final int but_icon_weixin = 2130837536;
        /**
         * empty_divider jumps from 2130837536 to 2130837715, a gap of 179 between the but_icon_
         * run and the icon_ run.
         */
        public static final int empty_divider = 2130837715;
        public static final int icon_360 = 2130837727;
        public static final int icon_chinamobile = 2130837730;
        public static final int icon_overseas = 2130837734;
        public static final int icon_prompt = 2130837735;
        public static final int icon_qq = 2130837736;
        /**
         * Around here the icon_ run skips values: icon_qq is 2130837736, icon_shouji 2130837738
         * and icon_sms 2130837740, leaving 2130837737 and 2130837739 unused in this class.
         */
        public static final int icon_shouji = 2130837738;
        public static final int icon_sms = 2130837740;
        public static final int icon_user_code_failure = 2130837741;
        public static final int icon_user_complete_data = 2130837742;
        public static final int icon_user_default_head = 2130837743;
        public static final int icon_user_head_default = 2130837744;
        public static final int icon_warning = 2130837745;
        public static final int icon_weibo = 2130837746;
        public static final int icon_weixin = 2130837747;
        /**
         * qihoo_account_view_bg uses the singular qihoo_account_ prefix, the only drawable here
         * that does; every following line uses qihoo_accounts_.
         */
        public static final int qihoo_account_view_bg = 2130838190;
        public static final int qihoo_accounts_btn_top_back_normal = 2130838191;
        public static final int qihoo_accounts_btn_top_back_selector = 2130838192;
        /**
         * qihoo_accounts_captcha is also a ViewIds name with value 2131558668. The drawable and
         * the view constant are distinct numbers despite the identical name.
         */
        public static final int qihoo_accounts_captcha = 2130838193;
        public static final int qihoo_accounts_checkbox_checked = 2130838194;
        public static final int qihoo_accounts_checkbox_selector = 2130838195;
        public static final int qihoo_accounts_checkbox_unchecked = 2130838196;
        /**
         * Field names are matched exactly by the compiler, and this one reads contry, not country.
         * A text search for qihoo_accounts_country_ finds the two lines below it but not this one.
         */
        public static final int qihoo_accounts_contry_list_divider = 2130838197;
        public static final int qihoo_accounts_country_item_bg = 2130838198;
        public static final int qihoo_accounts_country_touch_value_bg = 2130838199;
        public static final int qihoo_accounts_cursor = 2130838200;
        public static final int qihoo_accounts_dialog_bg = 2130838201;
        public static final int qihoo_accounts_dialog_cancel_btn_bg = 2130838202;
        public static final int qihoo_accounts_dialog_ok_btn_bg = 2130838203;
        public static final int qihoo_accounts_email = 2130838204;
        public static final int qihoo_accounts_error_dialog_split_line = 2130838205;
        public static final int qihoo_accounts_input_bg = 2130838206;
        public static final int qihoo_accounts_input_delete = 2130838207;
        public static final int qihoo_accounts_input_popup_bg = 2130838208;
        public static final int qihoo_accounts_main_btn_bg = 2130838209;
        public static final int qihoo_accounts_main_btn_border_bg = 2130838210;
        /**
         * qihoo_accounts_password also exists in ViewIds as 2131559988, so qualify it with
         * DrawableIds when a drawable is meant.
         */
        public static final int qihoo_accounts_password = 2130838211;
        /**
         * The hide and show variants are consecutive with the base password drawable: 2130838211,
         * 2130838212 and 2130838213.
         */
        public static final int qihoo_accounts_password_hide = 2130838212;
        public static final int qihoo_accounts_password_show = 2130838213;
        public static final int qihoo_accounts_progress_bar_bg = 2130838214;
        public static final int qihoo_accounts_qaet_piece = 2130838215;
        public static final int qihoo_accounts_qcms_download_bg = 2130838216;
        public static final int qihoo_accounts_right_arrow = 2130838217;
        public static final int qihoo_accounts_sidebar_background_pressed = 2130838218;
        public static final int qihoo_accounts_sms = 2130838219;
        /**
         * From qihoo_accounts_top_title_exit (2130838220) to qihoo_accounts_zhang_hao (2130838222)
         * the value skips 2130838221.
         */
        public static final int qihoo_accounts_top_title_exit = 2130838220;
        /**
         * qihoo_accounts_zhang_hao has a ViewIds twin with value 2131560007, and ViewIds also has
         * qihoo_accounts_zhang_hao_label. Only the DrawableIds one refers to a drawable.
         */
        public static final int qihoo_accounts_zhang_hao = 2130838222;
        /**
         * srk_icon_user is the highest drawable value, 2130838292, 70 above the qihoo_accounts_
         * block that ends at 2130838222.
         */
        public static final int srk_icon_user = 2130838292;
    }

    /**
     * Layout identifiers, all between 2130968591 and 2130968886, in alphabetical name order with
     * ascending values.
     */
    public static final class LayoutIds {
        /**
         * activity_qrcode_ok (2130968591) and add_account_layout (2130968598) are 7 apart; the
         * auth_login and captcha layouts after them are consecutive, 2130968602 to 2130968604.
         */
        public static final int activity_qrcode_ok = 2130968591;
        public static final int add_account_layout = 2130968598;
        public static final int auth_login_input_item = 2130968602;
        public static final int auth_login_input_view = 2130968603;
        public static final int captcha_input_view = 2130968604;
        /**
         * error_dialog_btn_view jumps to 2130968639, and password_input_view jumps again to
         * 2130968846. Do not expect layout ids to be evenly spaced.
         */
        public static final int error_dialog_btn_view = 2130968639;
        public static final int password_input_view = 2130968846;
        public static final int phone_input_view = 2130968847;
        public static final int prompt_dialog_btn_view = 2130968849;
        /**
         * The qihoo_ layouts run unbroken from 2130968850 to 2130968862, one per line.
         */
        public static final int qihoo_account_input_view = 2130968850;
        public static final int qihoo_accounts_country_group_item_view = 2130968851;
        public static final int qihoo_accounts_country_item_view = 2130968852;
        public static final int qihoo_accounts_dialog_do_error = 2130968853;
        public static final int qihoo_accounts_dialog_doing = 2130968854;
        public static final int qihoo_accounts_dialog_prompt = 2130968855;
        public static final int qihoo_accounts_other_login_item = 2130968856;
        public static final int qihoo_accounts_qaet_item = 2130968857;
        public static final int qihoo_accounts_qaet_view = 2130968858;
        public static final int qihoo_accounts_register_protocol = 2130968859;
        public static final int qihoo_accounts_sms_login_protocol = 2130968860;
        public static final int qihoo_accounts_special_top_title = 2130968861;
        /**
         * The plain qihoo_accounts_top_title layout (2130968862) is separate from
         * qihoo_accounts_special_top_title (2130968861), and from the ColorIds and ViewIds fields
         * that share its exact name.
         */
        public static final int qihoo_accounts_top_title = 2130968862;
        /**
         * sec_way_view (2130968864) and sms_code_input_view (2130968868) leave gaps on both sides:
         * 2130968863 and 2130968865 to 2130968867 do not appear in this class.
         */
        public static final int sec_way_view = 2130968864;
        public static final int sms_code_input_view = 2130968868;
        /**
         * The view_fragment_ layouts are consecutive, 2130968872 through 2130968886, and
         * view_fragment_webview holds the highest layout value.
         */
        public static final int view_fragment_bind_mobile = 2130968872;
        public static final int view_fragment_complete_user_info = 2130968873;
        public static final int view_fragment_country_select = 2130968874;
        public static final int view_fragment_email_register = 2130968875;
        public static final int view_fragment_find_pwd = 2130968876;
        public static final int view_fragment_loading_empty = 2130968877;
        public static final int view_fragment_mobile_register = 2130968878;
        public static final int view_fragment_passive_login = 2130968879;
        public static final int view_fragment_phone_password_login = 2130968880;
        public static final int view_fragment_qihoo_account_login_view = 2130968881;
        public static final int view_fragment_register_email_active = 2130968882;
        public static final int view_fragment_sec_ways = 2130968883;
        public static final int view_fragment_sms_phone_login_view = 2130968884;
        public static final int view_fragment_verify_sec_way_email = 2130968885;
        public static final int view_fragment_webview = 2130968886;
    }

    /**
     * String identifiers, all between 2131427349 and 2131428137, listed alphabetically with
     * ascending values. Several names come in _first and _last pairs with adjacent values:
     * login_pwd_error_first and _last are 2131428045 and 2131428046, and
     * register_down_sms_captcha_send_time_first and _last are 2131428061 and 2131428062.
     */
    public static final class StringIds {
        /**
         * app_name and language sit well below the qihoo_accounts_ block: 2131427349 and
         * 2131427832, while that block starts at 2131427959.
         */
        public static final int app_name = 2131427349;
        public static final int language = 2131427832;
        /**
         * The auth_ strings for sign-in methods (360, cm_login, loading, phone, phone_pwd, qq,
         * sina, wechat) run 2131427959 to 2131427966. The same method suffixes recur in the
         * quick_login_ and tips_last_login_ groups with different values.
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
        /**
         * The default country code and name strings are an adjacent pair, 2131427973 and
         * 2131427974.
         */
        public static final int qihoo_accounts_default_country_code = 2131427973;
        public static final int qihoo_accounts_default_country_name = 2131427974;
        public static final int qihoo_accounts_dialog_doing_commit = 2131427975;
        public static final int qihoo_accounts_dialog_doing_loading = 2131427976;
        public static final int qihoo_accounts_dialog_doing_login = 2131427977;
        public static final int qihoo_accounts_dialog_doing_register = 2131427978;
        public static final int qihoo_accounts_dialog_doing_send = 2131427979;
        public static final int qihoo_accounts_dialog_doing_send_again = 2131427980;
        public static final int qihoo_accounts_dialog_doing_verify_bind_mobile = 2131427981;
        /**
         * The dialog_error_ strings fill 2131427982 through 2131428020 with no gaps, one value per
         * name.
         */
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
        /**
         * The registration error messages split into reg_email_message_default_first (2131428010),
         * reg_message_default_last (2131428011), reg_message_prompt_last (2131428012) and
         * reg_mobile_message_default_first (2131428013). The _last entries carry no email or
         * mobile marker, unlike the _first entries.
         */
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
        /**
         * The quick_login_ strings run 2131428053 to 2131428059. quick_login_default_title
         * (2131428054) sits among the method-specific ones because it falls between 360 and phone
         * alphabetically.
         */
        public static final int qihoo_accounts_quick_login_360 = 2131428053;
        public static final int qihoo_accounts_quick_login_default_title = 2131428054;
        public static final int qihoo_accounts_quick_login_phone = 2131428055;
        public static final int qihoo_accounts_quick_login_phone_pwd = 2131428056;
        public static final int qihoo_accounts_quick_login_qq = 2131428057;
        public static final int qihoo_accounts_quick_login_sina = 2131428058;
        public static final int qihoo_accounts_quick_login_wechat = 2131428059;
        public static final int qihoo_accounts_register_btn_text = 2131428060;
        /**
         * These _first and _last strings are consecutive: 2131428061 and 2131428062.
         */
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
        /**
         * register_up_sms_tips (2131428074) is followed by its _first and _last variants at
         * 2131428075 and 2131428076, so three separate strings share the stem.
         */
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
        /**
         * After qihoo_accounts_sms_verify_phone_hit (2131428096) the values skip to 2131428100,
         * leaving 2131428097 to 2131428099 out of this class.
         */
        public static final int qihoo_accounts_sms_verify_phone_hit = 2131428096;
        public static final int qihoo_accounts_tips_last_login_360 = 2131428100;
        /**
         * This name uses Phone_Pwd with capitals, while the quick_login_ and auth_ strings use
         * lowercase phone_pwd. Java names are case sensitive, so
         * qihoo_accounts_tips_last_login_phone_pwd does not exist. The capital P also sorts before
         * lowercase letters, placing this line between _360 and _phone.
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
        /**
         * The valid_ validation messages occupy 2131428112 to 2131428128, grouped by field: email,
         * login username, password and phone.
         */
        public static final int qihoo_accounts_valid_email_error_blankspace = 2131428112;
        public static final int qihoo_accounts_valid_email_error_no_browser = 2131428113;
        public static final int qihoo_accounts_valid_email_error_no_email = 2131428114;
        public static final int qihoo_accounts_valid_email_error_null = 2131428115;
        public static final int qihoo_accounts_valid_login_error_empty_username = 2131428116;
        public static final int qihoo_accounts_valid_password_error_blank = 2131428117;
        public static final int qihoo_accounts_valid_password_error_blankspace = 2131428118;
        /**
         * The password validation strings cover nine cases (blank, blankspace, chinese,
         * continuous, length_long, length_short, null, samechars, weak) at consecutive values
         * 2131428117 to 2131428125.
         */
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
        /**
         * The webview_ strings run 2131428130 to 2131428135. qihoo_accounts_webview_lisence must
         * be referenced with that exact spelling; the similarly named
         * qihoo_accounts_register_license is a different string (2131428069).
         */
        public static final int qihoo_accounts_webview_bindmobile = 2131428130;
        public static final int qihoo_accounts_webview_chpwd = 2131428131;
        public static final int qihoo_accounts_webview_dskin = 2131428132;
        public static final int qihoo_accounts_webview_findpwd = 2131428133;
        public static final int qihoo_accounts_webview_lisence = 2131428134;
        public static final int qihoo_accounts_webview_privacy = 2131428135;
        public static final int qihoo_accounts_wx_not_installed = 2131428136;
        /**
         * quc_lang (2131428137) is the highest string value and is separate from language
         * (2131427832).
         */
        public static final int quc_lang = 2131428137;
    }

    /**
     * Attribute sets in the form used with obtainStyledAttributes. Each int[] lists attribute
     * identifiers, and each int named Set_attr is an index into the array named Set, not an
     * identifier itself. A single-attribute set therefore has index 0 for its only attribute. The
     * 0x0101xxxx-range numbers of the Qihoo sets differ from the 2130772088 to 2130772117 run used
     * by RcLayout and SpringLayout.
     */
    public static final class StyleableIds {
        /**
         * One-element set: QihooAccountCheckBox_android_drawableLeft is 0, the position of
         * 16843119 in this array.
         */
        public static final int[] QihooAccountCheckBox = new int[]{16843119};
        public static final int QihooAccountCheckBox_android_drawableLeft = 0;
        /**
         * One-element set; index 0 selects 16843033.
         */
        public static final int[] QihooAccountImageView = new int[]{16843033};
        public static final int QihooAccountImageView_android_src = 0;
        /**
         * One-element set; index 0 selects 16843049.
         */
        public static final int[] QihooAccountListView = new int[]{16843049};
        public static final int QihooAccountListView_android_divider = 0;
        /**
         * One-element set; index 0 selects 16843067.
         */
        public static final int[] QihooAccountProgressBar = new int[]{16843067};
        public static final int QihooAccountProgressBar_android_indeterminateDrawable = 0;
        /**
         * Four entries in ascending numeric order. The index constants below are listed
         * alphabetically, not by position. Tracing them: textColor 0 gives 16842904, textColorHint
         * 1 gives 16842906, text 2 gives 16843087 and hint 3 gives 16843088. Keep each index
         * matched to its array position if an entry is added or reordered.
         */
        public static final int[] QihooAccountTextView = new int[]{16842904, 16842906, 16843087, 16843088};
        public static final int QihooAccountTextView_android_hint = 3;
        public static final int QihooAccountTextView_android_text = 2;
        public static final int QihooAccountTextView_android_textColor = 0;
        public static final int QihooAccountTextView_android_textColorHint = 1;
        /**
         * One-element set; QihooAccountView_android_background is 0, selecting 16842964.
         */
        public static final int[] QihooAccountView = new int[]{16842964};
        public static final int QihooAccountView_android_background = 0;
        /**
         * Six consecutive attribute identifiers, 2130772088 to 2130772093, indexed 0 to 5 by the
         * constants below. Example: cornerTopLeft is 1 and reads 2130772089; isCircle is 5 and
         * reads 2130772093, the last entry.
         */
        public static final int[] RcLayout = new int[]{2130772088, 2130772089, 2130772090, 2130772091, 2130772092, 2130772093};
        /**
         * corner at index 0 selects 2130772088. The four per-corner indices 1 to 4 follow in the
         * order top-left, top-right, bottom-left, bottom-right, not in the alphabetical order of
         * the lines below.
         */
        public static final int RcLayout_corner = 0;
        public static final int RcLayout_cornerBottomLeft = 3;
        public static final int RcLayout_cornerBottomRight = 4;
        public static final int RcLayout_cornerTopLeft = 1;
        public static final int RcLayout_cornerTopRight = 2;
        public static final int RcLayout_isCircle = 5;
        /**
         * Two entries, 2130772094 and 2130772095, continuing directly after RcLayout's last value.
         * Only SpringLayout_minHeight (0) and SpringLayout_minWidth (1) index this array.
         * minHeight selects 2130772094 and minWidth 2130772095.
         */
        public static final int[] SpringLayout = new int[]{2130772094, 2130772095};
        /**
         * The SpringLayout_Layout_ constants, declared here before their array, index the 22-entry
         * SpringLayout_Layout array below, not the two-entry SpringLayout array above. Using one
         * against SpringLayout would exceed its bounds for any index above 1. Example:
         * layout_above is 2 and selects 2130772098.
         */
        public static final int SpringLayout_Layout_layout_above = 2;
        public static final int SpringLayout_Layout_layout_alignBottom = 7;
        public static final int SpringLayout_Layout_layout_alignCenter = 8;
        public static final int SpringLayout_Layout_layout_alignCenterHorizontally = 9;
        public static final int SpringLayout_Layout_layout_alignCenterVertically = 10;
        /**
         * The align indices run 4 to 10 (alignLeft, alignTop, alignRight, alignBottom,
         * alignCenter, alignCenterHorizontally, alignCenterVertically), matching array entries
         * 2130772100 to 2130772106.
         */
        public static final int SpringLayout_Layout_layout_alignLeft = 4;
        public static final int SpringLayout_Layout_layout_alignParentBottom = 14;
        /**
         * The alignParent indices are 11 left, 12 top, 13 right and 14 bottom, selecting
         * 2130772107 to 2130772110.
         */
        public static final int SpringLayout_Layout_layout_alignParentLeft = 11;
        public static final int SpringLayout_Layout_layout_alignParentRight = 13;
        public static final int SpringLayout_Layout_layout_alignParentTop = 12;
        public static final int SpringLayout_Layout_layout_alignRight = 6;
        public static final int SpringLayout_Layout_layout_alignTop = 5;
        public static final int SpringLayout_Layout_layout_below = 3;
        public static final int SpringLayout_Layout_layout_centerHorizontal = 16;
        /**
         * The center indices are 15 centerInParent, 16 centerHorizontal and 17 centerVertical.
         */
        public static final int SpringLayout_Layout_layout_centerInParent = 15;
        public static final int SpringLayout_Layout_layout_centerVertical = 17;
        /**
         * heightWeight is 21, the last index, selecting 2130772117. The four size entries are 18
         * relativeWidth, 19 relativeHeight, 20 widthWeight and 21 heightWeight.
         */
        public static final int SpringLayout_Layout_layout_heightWeight = 21;
        public static final int SpringLayout_Layout_layout_relativeHeight = 19;
        public static final int SpringLayout_Layout_layout_relativeWidth = 18;
        /**
         * toLeftOf is 0 and toRightOf is 1, the first two array entries, 2130772096 and
         * 2130772097.
         */
        public static final int SpringLayout_Layout_layout_toLeftOf = 0;
        public static final int SpringLayout_Layout_layout_toRightOf = 1;
        public static final int SpringLayout_Layout_layout_widthWeight = 20;
        /**
         * These two indices belong to the SpringLayout array, unlike the SpringLayout_Layout_
         * lines above them. minHeight comes first at 0.
         */
        public static final int SpringLayout_minHeight = 0;
        public static final int SpringLayout_minWidth = 1;
        /**
         * Twenty-two consecutive identifiers, 2130772096 to 2130772117, following SpringLayout's
         * 2130772095. The 22 index constants above use every position 0 to 21 exactly once, so the
         * array and its indices are fully matched. Adding an entry requires a new index, and
         * inserting one mid-array shifts every later index.
         */
        public static final int[] SpringLayout_Layout = new int[]{2130772096, 2130772097, 2130772098, 2130772099, 2130772100, 2130772101,
                2130772102, 2130772103, 2130772104, 2130772105, 2130772106, 2130772107, 2130772108, 2130772109,
                2130772110, 2130772111, 2130772112, 2130772113, 2130772114, 2130772115, 2130772116, 2130772117};
    }

    /**
     * View identifiers, all between 2131558497 and 2131560108. They are listed alphabetically but
     * their values are not in that order: account_login_btn (2131560085) comes before
     * add_accounts_dialog_btn_layout (2131560013). Views in the same input group tend to have
     * consecutive values, as noted on the lines below.
     */
    public static final class ViewIds {
        public static final int account_login_btn = 2131560085;
        /**
         * The add-accounts dialog views are 2131560011 and 2131560013.
         * qihoo_accounts_dialog_split_line, at 2131560012, sits between them in value but far from
         * them in this list.
         */
        public static final int add_accounts_dialog_btn_layout = 2131560013;
        public static final int add_accounts_dialog_error_message_text = 2131560011;
        /**
         * auth_login_icon (2131558662), auth_login_text (2131558663),
         * qihoo_accounts_auth_last_login (2131558664) and auth_login_input_layout (2131558665)
         * form one consecutive run.
         */
        public static final int auth_login_icon = 2131558662;
        public static final int auth_login_input_layout = 2131558665;
        public static final int auth_login_text = 2131558663;
        public static final int bind_btn = 2131560078;
        public static final int blank_raw = 2131560029;
        /**
         * The phone input group is consecutive: phone_input_layout 2131559991, left_label
         * 2131559992, phone_label 2131559993, country_code_layout 2131559994, country_code
         * 2131559995, phone_et 2131559996 and phone_del 2131559997.
         */
        public static final int country_code_layout = 2131559994;
        public static final int dialog_rotate_layout = 2131560014;
        public static final int dialog_rotate_text = 2131560015;
        public static final int email_register_btn = 2131560089;
        public static final int left_label = 2131559992;
        public static final int login_btn = 2131560079;
        public static final int mobile_register_btn = 2131560086;
        public static final int next_btn = 2131560106;
        public static final int other_way_btn = 2131560088;
        /**
         * protocol_layout (2131560022), protocol_checkbox (2131560023) and protocol_content
         * (2131560024) are consecutive, with the layout value first even though it sorts last
         * here.
         */
        public static final int protocol_checkbox = 2131560023;
        public static final int protocol_content = 2131560024;
        public static final int protocol_layout = 2131560022;
        public static final int qihoo_accounts_auth_last_login = 2131558664;
        public static final int qihoo_accounts_auto_complete_delete = 2131560021;
        public static final int qihoo_accounts_auto_complete_input = 2131560020;
        /**
         * qihoo_accounts_bind_phone_jump is also a StringIds name (2131427969). This view constant
         * is 2131560080, so the two cannot be swapped.
         */
        public static final int qihoo_accounts_bind_phone_jump = 2131560080;
        /**
         * The captcha group runs 2131558666 to 2131558670: layout_captcha, captcha_label, captcha,
         * captcha_del, then captcha_img. This qihoo_accounts_captcha view differs from the
         * DrawableIds constant of the same name (2130838193).
         */
        public static final int qihoo_accounts_captcha = 2131558668;
        public static final int qihoo_accounts_captcha_del = 2131558669;
        public static final int qihoo_accounts_captcha_img = 2131558670;
        public static final int qihoo_accounts_captcha_label = 2131558667;
        public static final int qihoo_accounts_country_code = 2131559995;
        public static final int qihoo_accounts_country_group_name = 2131560008;
        public static final int qihoo_accounts_country_name = 2131560009;
        /**
         * The dialog cancel, close and ok views, 2131558497 to 2131558499, hold the three lowest
         * values in this class.
         */
        public static final int qihoo_accounts_dialog_cancel = 2131558497;
        public static final int qihoo_accounts_dialog_close = 2131558498;
        public static final int qihoo_accounts_dialog_ok = 2131558499;
        public static final int qihoo_accounts_dialog_prompt_message = 2131560016;
        public static final int qihoo_accounts_dialog_root_view = 2131560010;
        public static final int qihoo_accounts_dialog_split_line = 2131560012;
        public static final int qihoo_accounts_drop_down_text = 2131560019;
        public static final int qihoo_accounts_forget_pwd = 2131560096;
        public static final int qihoo_accounts_horizonal_progressbar = 2131558613;
        public static final int qihoo_accounts_input_view_layout = 2131560004;
        public static final int qihoo_accounts_layout_captcha = 2131558666;
        /**
         * The password group mirrors the captcha one: layout_password 2131559986, password_label
         * 2131559987, password 2131559988, password_del 2131559989 and password_img 2131559990.
         * The qihoo_accounts_password view is not the DrawableIds field of the same name.
         */
        public static final int qihoo_accounts_layout_password = 2131559986;
        public static final int qihoo_accounts_linear_layout_content = 2131558648;
        /**
         * The main login button views are consecutive: qihoo_accounts_main_login_btn (2131560091),
         * its _img (2131560092) and its _show_name (2131560093).
         */
        public static final int qihoo_accounts_main_login_btn = 2131560091;
        public static final int qihoo_accounts_main_login_btn_img = 2131560092;
        public static final int qihoo_accounts_main_login_btn_show_name = 2131560093;
        public static final int qihoo_accounts_other_login_icon = 2131560017;
        public static final int qihoo_accounts_other_login_methods_layout = 2131560094;
        public static final int qihoo_accounts_other_show_name = 2131560018;
        public static final int qihoo_accounts_password = 2131559988;
        public static final int qihoo_accounts_password_del = 2131559989;
        public static final int qihoo_accounts_password_img = 2131559990;
        public static final int qihoo_accounts_password_label = 2131559987;
        public static final int qihoo_accounts_phone_del = 2131559997;
        public static final int qihoo_accounts_phone_et = 2131559996;
        public static final int qihoo_accounts_phone_input_layout = 2131559991;
        public static final int qihoo_accounts_phone_label = 2131559993;
        /**
         * The qrcode views run from content_layout 2131558614 through avatar_layout, avatar,
         * avatar_mask and remind_txt to opt_layout 2131558619 and login_btn 2131558620.
         * qihoo_accounts_horizonal_progressbar (2131558613) directly precedes them in value.
         */
        public static final int qihoo_accounts_qrcode_avatar = 2131558616;
        public static final int qihoo_accounts_qrcode_avatar_layout = 2131558615;
        public static final int qihoo_accounts_qrcode_avatar_mask = 2131558617;
        public static final int qihoo_accounts_qrcode_content_layout = 2131558614;
        public static final int qihoo_accounts_qrcode_login_btn = 2131558620;
        public static final int qihoo_accounts_qrcode_opt_layout = 2131558619;
        public static final int qihoo_accounts_register_link = 2131560097;
        public static final int qihoo_accounts_remind_txt = 2131558618;
        /**
         * The sec_way views run layout 2131560037, label 2131560038, title 2131560039, subtitle
         * 2131560040 and arrows 2131560041.
         */
        public static final int qihoo_accounts_sec_way_arrows = 2131560041;
        public static final int qihoo_accounts_sec_way_label = 2131560038;
        public static final int qihoo_accounts_sec_way_layout = 2131560037;
        public static final int qihoo_accounts_sec_way_subtitle = 2131560040;
        public static final int qihoo_accounts_sec_way_title = 2131560039;
        public static final int qihoo_accounts_select_country_list = 2131560081;
        /**
         * The SMS code group is consecutive: input_layout 2131560043, sms_label 2131560044,
         * sms_code 2131560045, sms_del 2131560046 and send_sms_code 2131560047.
         */
        public static final int qihoo_accounts_send_sms_code = 2131560047;
        public static final int qihoo_accounts_sms_code = 2131560045;
        public static final int qihoo_accounts_sms_code_input_layout = 2131560043;
        public static final int qihoo_accounts_sms_del = 2131560046;
        public static final int qihoo_accounts_sms_label = 2131560044;
        public static final int qihoo_accounts_sms_login = 2131560095;
        public static final int qihoo_accounts_special_sub_title = 2131560030;
        public static final int qihoo_accounts_special_title = 2131560028;
        public static final int qihoo_accounts_special_title_background = 2131560026;
        public static final int qihoo_accounts_text_layout = 2131560005;
        public static final int qihoo_accounts_title_des = 2131560090;
        /**
         * The top-title views run title_layout 2131560027 (listed below), special_title
         * 2131560028, blank_raw 2131560029, special_sub_title 2131560030, then top_title
         * 2131560031, top_back 2131560032, top_right 2131560033, top_loading 2131560034 and
         * top_close_img 2131560035.
         */
        public static final int qihoo_accounts_top_back = 2131560032;
        public static final int qihoo_accounts_top_close_img = 2131560035;
        public static final int qihoo_accounts_top_loading = 2131560034;
        public static final int qihoo_accounts_top_right = 2131560033;
        public static final int qihoo_accounts_top_title = 2131560031;
        public static final int qihoo_accounts_top_title_layout = 2131560027;
        public static final int qihoo_accounts_translucent_view = 2131558647;
        public static final int qihoo_accounts_webview_view = 2131560107;
        /**
         * This view constant (2131560007) shares its name with a DrawableIds field (2130838222).
         * Its label view is one below it, at 2131560006.
         */
        public static final int qihoo_accounts_zhang_hao = 2131560007;
        public static final int qihoo_accounts_zhang_hao_label = 2131560006;
        public static final int register_btn = 2131560084;
        /**
         * The email registration views are register_email_tip 2131560098, register_email_addr
         * 2131560099, rigster_email_active_tip 2131560100 and register_email_submit 2131560101.
         */
        public static final int register_email_addr = 2131560099;
        public static final int register_email_submit = 2131560101;
        public static final int register_email_tip = 2131560098;
        public static final int reset_pwd_btn = 2131560087;
        /**
         * The name is spelled rigster_, unlike the register_ fields around it. A reference must
         * use that spelling, and a search on register_email_ will not find it.
         */
        public static final int rigster_email_active_tip = 2131560100;
        public static final int sec_ways_container = 2131560103;
        public static final int sec_ways_tips = 2131560102;
        public static final int selected_sec_way_email = 2131560105;
        /**
         * The country selection views are consecutive: qihoo_accounts_select_country_list
         * 2131560081, touch_char 2131560082 and side_bar 2131560083.
         */
        public static final int side_bar = 2131560083;
        public static final int special_title_layout = 2131560025;
        public static final int touch_char = 2131560082;
        public static final int verify_tips = 2131560104;
        /**
         * web_view (2131560108, the highest view value) and qihoo_accounts_webview_view
         * (2131560107) are two different views. Choosing the wrong one targets a different
         * element.
         */
        public static final int web_view = 2131560108;
    }
}
