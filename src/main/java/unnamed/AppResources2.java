/*
 * Holds compiled Android resource constants as plain ints: Layout2 lists layout ids, Id lists view
 * ids, and Styleable pairs attribute-id arrays with index constants that give each attribute's
 * position in its array. There are no methods, and callers read the values directly. Every int
 * field is a static final primitive constant, so it is inlined into callers at compile time, and
 * editing a value here without recompiling those callers leaves them using the old number.
 */
package unnamed;

public final class AppResources2 {
    /**
     * Layout ids; each value must match the id given to the same layout in the built resource
     * table, or a lookup by this constant finds a different layout or none.
     */
    public static final class Layout2 {
        // aapt resource value: 0x7f040000
        public static final int account_list_dialog = 2130968576;
        // aapt resource value: 0x7f040001
        public static final int account_list_item = 2130968577;
        /**
         * The values are not consecutive: after account_list_item at 2130968577 the next declared
         * layout is 2130968591, fourteen higher. Only a subset of the package's layouts is
         * declared here, so new entries cannot be worked out by counting.
         */
        public static final int activity_qrcode_ok = 2130968591;
        public static final int add_account_layout = 2130968598;
        public static final int auth_login_input_item = 2130968602;
        public static final int auth_login_input_view = 2130968603;
        public static final int captcha_input_view = 2130968604;
        /**
         * Another gap: captcha_input_view is 2130968604 and this entry is 2130968639, 35 higher.
         */
        public static final int error_dialog_btn_view = 2130968639;
        public static final int password_input_view = 2130968846;
        public static final int phone_input_view = 2130968847;
        public static final int prompt_dialog_btn_view = 2130968849;
        /**
         * From here through qihoo_accounts_top_title the values run one apart, from 2130968850 to
         * 2130968862, in the same order as the names sort alphabetically.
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
        public static final int qihoo_accounts_top_title = 2130968862;
        public static final int sec_way_view = 2130968864;
        public static final int sms_code_input_view = 2130968868;
        /**
         * view_fragment_bind_mobile through view_fragment_webview form another consecutive run of
         * fifteen, 2130968872 to 2130968886.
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
     * View ids; unlike Layout2, entries here are sorted by name and not by value, so the numbers
     * jump back and forth. For example, account_login_btn is 2131560085 while the next one,
     * add_accounts_dialog_btn_layout, is 2131560013.
     */
    public static final class Id {
        public static final int account_login_btn = 2131560085;
        public static final int add_accounts_dialog_btn_layout = 2131560013;
        public static final int add_accounts_dialog_error_message_text = 2131560011;
        /**
         * The auth_login_* ids and the qihoo_accounts_captcha* ids sit together in the range
         * 2131558662 to 2131558670.
         */
        public static final int auth_login_icon = 2131558662;
        public static final int auth_login_input_layout = 2131558665;
        public static final int auth_login_text = 2131558663;
        public static final int bind_btn = 2131560078;
        public static final int blank_raw = 2131560029;
        public static final int country_code_layout = 2131559994;
        public static final int dialog_rotate_layout = 2131560014;
        public static final int dialog_rotate_text = 2131560015;
        public static final int email_register_btn = 2131560089;
        public static final int left_label = 2131559992;
        public static final int login_btn = 2131560079;
        public static final int mobile_register_btn = 2131560086;
        public static final int next_btn = 2131560106;
        public static final int other_way_btn = 2131560088;
        public static final int protocol_checkbox = 2131560023;
        public static final int protocol_content = 2131560024;
        public static final int protocol_layout = 2131560022;
        public static final int qihoo_accounts_auth_last_login = 2131558664;
        public static final int qihoo_accounts_auto_complete_delete = 2131560021;
        public static final int qihoo_accounts_auto_complete_input = 2131560020;
        public static final int qihoo_accounts_bind_phone_jump = 2131560080;
        public static final int qihoo_accounts_captcha = 2131558668;
        public static final int qihoo_accounts_captcha_del = 2131558669;
        public static final int qihoo_accounts_captcha_img = 2131558670;
        public static final int qihoo_accounts_captcha_label = 2131558667;
        public static final int qihoo_accounts_country_code = 2131559995;
        public static final int qihoo_accounts_country_group_name = 2131560008;
        public static final int qihoo_accounts_country_name = 2131560009;
        /**
         * The three dialog button ids are consecutive, 2131558497 to 2131558499, in the order
         * cancel, close, ok.
         */
        public static final int qihoo_accounts_dialog_cancel = 2131558497;
        public static final int qihoo_accounts_dialog_close = 2131558498;
        public static final int qihoo_accounts_dialog_ok = 2131558499;
        public static final int qihoo_accounts_dialog_prompt_message = 2131560016;
        public static final int qihoo_accounts_dialog_root_view = 2131560010;
        public static final int qihoo_accounts_dialog_split_line = 2131560012;
        public static final int qihoo_accounts_drop_down_text = 2131560019;
        public static final int qihoo_accounts_forget_pwd = 2131560096;
        /**
         * The QR code ids run from 2131558614 to 2131558620, with this progress bar just below
         * them at 2131558613 and the remind text at 2131558618 inside the run.
         */
        public static final int qihoo_accounts_horizonal_progressbar = 2131558613;
        public static final int qihoo_accounts_input_view_layout = 2131560004;
        public static final int qihoo_accounts_layout_captcha = 2131558666;
        public static final int qihoo_accounts_layout_password = 2131559986;
        public static final int qihoo_accounts_linear_layout_content = 2131558648;
        public static final int qihoo_accounts_list = 2131558505;
        public static final int qihoo_accounts_login_btn = 2131558507;
        public static final int qihoo_accounts_main_login_btn = 2131560091;
        public static final int qihoo_accounts_main_login_btn_img = 2131560092;
        public static final int qihoo_accounts_main_login_btn_show_name = 2131560093;
        public static final int qihoo_accounts_other_accounts_login = 2131558506;
        public static final int qihoo_accounts_other_login_icon = 2131560017;
        public static final int qihoo_accounts_other_login_methods_layout = 2131560094;
        public static final int qihoo_accounts_other_show_name = 2131560018;
        /**
         * Password-field ids run from 2131559986 to 2131559990, by value in the order layout,
         * label, input, delete, image.
         */
        public static final int qihoo_accounts_password = 2131559988;
        public static final int qihoo_accounts_password_del = 2131559989;
        public static final int qihoo_accounts_password_img = 2131559990;
        public static final int qihoo_accounts_password_label = 2131559987;
        /**
         * Phone-input ids cover 2131559991 to 2131559997, with left_label and the two country-code
         * ids placed between the layout and the phone label, edit text and delete ids.
         */
        public static final int qihoo_accounts_phone_del = 2131559997;
        public static final int qihoo_accounts_phone_et = 2131559996;
        public static final int qihoo_accounts_phone_input_layout = 2131559991;
        public static final int qihoo_accounts_phone_label = 2131559993;
        public static final int qihoo_accounts_qrcode_avatar = 2131558616;
        public static final int qihoo_accounts_qrcode_avatar_layout = 2131558615;
        public static final int qihoo_accounts_qrcode_avatar_mask = 2131558617;
        public static final int qihoo_accounts_qrcode_content_layout = 2131558614;
        public static final int qihoo_accounts_qrcode_login_btn = 2131558620;
        public static final int qihoo_accounts_qrcode_opt_layout = 2131558619;
        public static final int qihoo_accounts_register_link = 2131560097;
        public static final int qihoo_accounts_remind_txt = 2131558618;
        public static final int qihoo_accounts_sec_way_arrows = 2131560041;
        public static final int qihoo_accounts_sec_way_label = 2131560038;
        public static final int qihoo_accounts_sec_way_layout = 2131560037;
        public static final int qihoo_accounts_sec_way_subtitle = 2131560040;
        public static final int qihoo_accounts_sec_way_title = 2131560039;
        public static final int qihoo_accounts_select_country_list = 2131560081;
        /**
         * The SMS code ids run from 2131560043 to 2131560047: input layout, label, code, delete,
         * send.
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
        public static final int qihoo_accounts_sso_login_name = 2131558508;
        public static final int qihoo_accounts_text_layout = 2131560005;
        public static final int qihoo_accounts_title_des = 2131560090;
        public static final int qihoo_accounts_top_back = 2131560032;
        public static final int qihoo_accounts_top_close_img = 2131560035;
        public static final int qihoo_accounts_top_loading = 2131560034;
        public static final int qihoo_accounts_top_right = 2131560033;
        public static final int qihoo_accounts_top_title = 2131560031;
        public static final int qihoo_accounts_top_title_layout = 2131560027;
        public static final int qihoo_accounts_translucent_view = 2131558647;
        /**
         * qihoo_accounts_webview_view and web_view are separate ids, 2131560107 and 2131560108, so
         * a lookup by one will not find a view declared with the other.
         */
        public static final int qihoo_accounts_webview_view = 2131560107;
        public static final int qihoo_accounts_zhang_hao = 2131560007;
        public static final int qihoo_accounts_zhang_hao_label = 2131560006;
        public static final int register_btn = 2131560084;
        public static final int register_email_addr = 2131560099;
        public static final int register_email_submit = 2131560101;
        public static final int register_email_tip = 2131560098;
        public static final int reset_pwd_btn = 2131560087;
        public static final int rigster_email_active_tip = 2131560100;
        public static final int sec_ways_container = 2131560103;
        public static final int sec_ways_tips = 2131560102;
        public static final int selected_sec_way_email = 2131560105;
        public static final int side_bar = 2131560083;
        public static final int special_title_layout = 2131560025;
        public static final int touch_char = 2131560082;
        public static final int verify_tips = 2131560104;
        public static final int web_view = 2131560108;
    }

    /**
     * Attribute arrays and indexes for reading custom view attributes with TypedArray. Each int[]
     * lists attribute ids, and each Name_attr constant is a position in the array Name, not an
     * attribute id.
     */
    public static final class Styleable {

        /**
         * A one-element array, so its only index constant is 0.
         */
        public static final int[] MaxHeightListView = {
                0x7f010014
        };
        public static final int MaxHeightListView_maxHeight = 0;
        /**
         * The single-attribute arrays QihooAccountCheckBox, QihooAccountImageView,
         * QihooAccountListView, QihooAccountProgressBar and QihooAccountView each pair with one
         * index of 0.
         */
        public static final int[] QihooAccountCheckBox = {
                0x0101016f
        };
        public static final int QihooAccountCheckBox_android_drawableLeft = 0;
        public static final int[] QihooAccountImageView = {
                0x01010119
        };
        public static final int QihooAccountImageView_android_src = 0;
        public static final int[] QihooAccountListView = {
                0x01010129
        };
        public static final int QihooAccountListView_android_divider = 0;
        public static final int[] QihooAccountProgressBar = {
                0x0101013b
        };
        public static final int QihooAccountProgressBar_android_indeterminateDrawable = 0;
        /**
         * Four attributes; the index constants below are listed out of array order, with textColor
         * at 0, textColorHint at 1, text at 2 and hint at 3.
         */
        public static final int[] QihooAccountTextView = {
                0x01010098, 0x0101009a, 0x0101014f, 0x01010150
        };
        /**
         * Order matters: swapping two ids in the array without swapping their indexes would make
         * hint read the text attribute and text read the hint.
         */
        public static final int QihooAccountTextView_android_hint = 3;
        public static final int QihooAccountTextView_android_text = 2;
        public static final int QihooAccountTextView_android_textColor = 0;
        public static final int QihooAccountTextView_android_textColorHint = 1;
        public static final int[] QihooAccountView = {
                0x010100d4
        };
        public static final int QihooAccountView_android_background = 0;
        /**
         * Six attributes, indexes 0 to 5: corner first, then the four single corners in the order
         * top-left, top-right, bottom-left, bottom-right, then isCircle last.
         */
        public static final int[] RcLayout = {
                0x7f010078, 0x7f010079, 0x7f01007a, 0x7f01007b, 0x7f01007c, 0x7f01007d
        };
        public static final int RcLayout_corner = 0;
        public static final int RcLayout_cornerBottomLeft = 3;
        public static final int RcLayout_cornerBottomRight = 4;
        public static final int RcLayout_cornerTopLeft = 1;
        public static final int RcLayout_cornerTopRight = 2;
        /**
         * Index 5 is the last valid position; any index of 6 or more falls outside the six-element
         * array.
         */
        public static final int RcLayout_isCircle = 5;
        /**
         * SpringLayout has two attributes of its own, minHeight at index 0 and minWidth at 1;
         * their index constants are declared after the SpringLayout_Layout indexes below.
         */
        public static final int[] SpringLayout = {
                0x7f01007e, 0x7f01007f
        };
        /**
         * Twenty-two layout-parameter attributes, so valid indexes run from 0 to 21; this array is
         * separate from SpringLayout's own, and these index constants are only meaningful against
         * it.
         */
        public static final int[] SpringLayout_Layout = {
                0x7f010080, 0x7f010081, 0x7f010082, 0x7f010083,
                0x7f010084, 0x7f010085, 0x7f010086, 0x7f010087,
                0x7f010088, 0x7f010089, 0x7f01008a, 0x7f01008b,
                0x7f01008c, 0x7f01008d, 0x7f01008e, 0x7f01008f,
                0x7f010090, 0x7f010091, 0x7f010092, 0x7f010093,
                0x7f010094, 0x7f010095
        };
        /**
         * Indexes follow the array order: 0 to 3 for the four sides, 4 to 10 for alignment, 11 to
         * 14 for parent edges, 15 to 17 for centring, and 18 to 21 for the relative sizes and
         * weights.
         */
        public static final int SpringLayout_Layout_layout_toLeftOf = 0;
        public static final int SpringLayout_Layout_layout_toRightOf = 1;
        public static final int SpringLayout_Layout_layout_above = 2;
        public static final int SpringLayout_Layout_layout_below = 3;
        public static final int SpringLayout_Layout_layout_alignLeft = 4;
        public static final int SpringLayout_Layout_layout_alignTop = 5;
        public static final int SpringLayout_Layout_layout_alignRight = 6;
        public static final int SpringLayout_Layout_layout_alignBottom = 7;
        public static final int SpringLayout_Layout_layout_alignCenter = 8;
        public static final int SpringLayout_Layout_layout_alignCenterHorizontally = 9;
        public static final int SpringLayout_Layout_layout_alignCenterVertically = 10;
        public static final int SpringLayout_Layout_layout_alignParentLeft = 11;
        public static final int SpringLayout_Layout_layout_alignParentTop = 12;
        public static final int SpringLayout_Layout_layout_alignParentRight = 13;
        public static final int SpringLayout_Layout_layout_alignParentBottom = 14;
        public static final int SpringLayout_Layout_layout_centerInParent = 15;
        public static final int SpringLayout_Layout_layout_centerHorizontal = 16;
        public static final int SpringLayout_Layout_layout_centerVertical = 17;
        public static final int SpringLayout_Layout_layout_relativeWidth = 18;
        public static final int SpringLayout_Layout_layout_relativeHeight = 19;
        public static final int SpringLayout_Layout_layout_widthWeight = 20;
        /**
         * heightWeight at 21 is the last of the twenty-two entries.
         */
        public static final int SpringLayout_Layout_layout_heightWeight = 21;
        /**
         * These two index into SpringLayout, not SpringLayout_Layout, so minHeight's 0 is the
         * first of only two entries.
         */
        public static final int SpringLayout_minHeight = 0;
        public static final int SpringLayout_minWidth = 1;
    }
}
