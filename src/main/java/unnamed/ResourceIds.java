/*
 * Attribute-index tables in the layout that Android's generated styleable classes use: each group
 * has an int[] of attribute ids, plus int constants giving each attribute's position in that
 * array. When such an array is passed to obtainStyledAttributes, the returned TypedArray keeps the
 * array's order. So each constant must equal the position of its id in the array that shares its
 * prefix. Most arrays hold literal ids; six are built from android.R.attr constants.
 */
package unnamed;

/**
 * Only a container for the nested table; it declares nothing else and is final, so it cannot be
 * extended.
 */
public final class ResourceIds {

    /**
     * Each int here is a compile-time constant, which javac copies into the code that reads it, so
     * changing a value means recompiling its readers; the arrays are ordinary static fields read
     * at run time.
     */
    public static final class Styleable {
        /**
         * Positions 0 to 3 of the AddPackageTabView array, in the same order as its four ids.
         */
        public static final int AddPackageTabView_tabTitle = 0;
        public static final int AddPackageTabView_tabSelected = 1;
        public static final int AddPackageTabView_textColorSelected = 2;
        public static final int AddPackageTabView_textColorUnSelected = 3;
        /**
         * Positions 0 to 3 of the four-entry AppRelevanceView array.
         */
        public static final int AppRelevanceView_iconExternalSize = 0;
        public static final int AppRelevanceView_radius = 1;
        public static final int AppRelevanceView_connLineMargin = 2;
        public static final int AppRelevanceView_connLineWidth = 3;
        /**
         * Positions 0 and 1 of the two-entry AutoRotate array.
         */
        public static final int AutoRotate_newssdk_autoRotateEnable = 0;
        public static final int AutoRotate_newssdk_rotate_CW = 1;
        /**
         * Positions 0 to 6 of ControlDrawerItem; here declaration order and array order agree, so,
         * for example, controldrawerText at 4 reads the fifth id.
         */
        public static final int ControlDrawerItem_controldrawerIcon = 0;
        public static final int ControlDrawerItem_controldrawerClick = 1;
        public static final int ControlDrawerItem_controldrawerTextColor = 2;
        public static final int ControlDrawerItem_controldrawerTextClickColor = 3;
        public static final int ControlDrawerItem_controldrawerText = 4;
        public static final int ControlDrawerItem_controldrawerBgNormal = 5;
        public static final int ControlDrawerItem_controldrawerBgSelected = 6;
        /**
         * The only slot of the one-entry CustomTheme array.
         */
        public static final int CustomTheme_newssdk_gifViewStyle = 0;
        /**
         * Positions 0 and 1 of the two-entry GifView array.
         */
        public static final int GifView_newssdk_gif = 0;
        public static final int GifView_newssdk_paused = 1;
        /**
         * The only slot of the one-entry MaxHeightListView array.
         */
        public static final int MaxHeightListView_maxHeight = 0;
        /**
         * Positions 0 to 2 of the three-entry NewStyle array.
         */
        public static final int NewStyle_colorPrimary = 0;
        public static final int NewStyle_colorPrimaryDark = 1;
        public static final int NewStyle_colorAccent = 2;
        /**
         * Positions 0 to 19 of the twenty-entry NewsSDKAttr array; adding an attribute anywhere
         * but the end would shift every later index and every later id.
         */
        public static final int NewsSDKAttr_newssdk_scene = 0;
        public static final int NewsSDKAttr_newssdk_subscene = 1;
        public static final int NewsSDKAttr_newssdk_channel = 2;
        public static final int NewsSDKAttr_newssdk_refer_scene = 3;
        public static final int NewsSDKAttr_newssdk_refer_subscene = 4;
        public static final int NewsSDKAttr_newssdk_scene_title_pos = 5;
        public static final int NewsSDKAttr_newssdk_scene_theme = 6;
        public static final int NewsSDKAttr_newssdk_enable_pull_to_refresh = 7;
        public static final int NewsSDKAttr_newssdk_enable_inview_searchbar = 8;
        public static final int NewsSDKAttr_newssdk_force_hide_ignore_button = 9;
        public static final int NewsSDKAttr_newssdk_force_jump_video_detail = 10;
        public static final int NewsSDKAttr_newssdk_force_show_on_top = 11;
        public static final int NewsSDKAttr_newssdk_force_show_fullscreen = 12;
        public static final int NewsSDKAttr_newssdk_enable_no_image_mode = 13;
        public static final int NewsSDKAttr_newssdk_custom_view_width = 14;
        public static final int NewsSDKAttr_newssdk_force_ignore_padding = 15;
        public static final int NewsSDKAttr_newssdk_custom_stype = 16;
        public static final int NewsSDKAttr_newssdk_support_return_home = 17;
        public static final int NewsSDKAttr_newssdk_auto_refresh_time = 18;
        /**
         * 19 is the last NewsSDKAttr index, one less than the array's length of 20.
         */
        public static final int NewsSDKAttr_newssdk_clean_cache_time = 19;
        /**
         * Positions 0 to 70 of the seventy-one-entry NewsSDKTheme array; for example, index 32
         * reads the thirty-third id listed there.
         */
        public static final int NewsSDKTheme_newssdk_common_font_color = 0;
        public static final int NewsSDKTheme_newssdk_common_font_color_hasread = 1;
        public static final int NewsSDKTheme_newssdk_common_font_color_second_level = 2;
        public static final int NewsSDKTheme_newssdk_common_imager_loader_default_bg_color = 3;
        public static final int NewsSDKTheme_newssdk_common_bottom_layout_bg = 4;
        public static final int NewsSDKTheme_newssdk_common_ignore_bg = 5;
        public static final int NewsSDKTheme_newssdk_common_ignore_top = 6;
        public static final int NewsSDKTheme_newssdk_common_ignore_bottom = 7;
        public static final int NewsSDKTheme_newssdk_portal_bg_color = 8;
        public static final int NewsSDKTheme_newssdk_title_font_select_color = 9;
        public static final int NewsSDKTheme_newssdk_title_font_normal_color = 10;
        public static final int NewsSDKTheme_newssdk_title_bg_color = 11;
        public static final int NewsSDKTheme_newssdk_title_edit_bg = 12;
        public static final int NewsSDKTheme_newssdk_title_edit_add_img = 13;
        public static final int NewsSDKTheme_newssdk_title_divider_color = 14;
        public static final int NewsSDKTheme_newssdk_title_second_level_text_color = 15;
        public static final int NewsSDKTheme_newssdk_listview_divider = 16;
        public static final int NewsSDKTheme_newssdk_listview_divider_video = 17;
        public static final int NewsSDKTheme_newssdk_tip_font_color = 18;
        public static final int NewsSDKTheme_newssdk_tip_bg_color = 19;
        public static final int NewsSDKTheme_newssdk_just_read_font_color = 20;
        public static final int NewsSDKTheme_newssdk_just_read_bg_color = 21;
        public static final int NewsSDKTheme_newssdk_bury_normal_white = 22;
        public static final int NewsSDKTheme_newssdk_favorite_normal_white = 23;
        public static final int NewsSDKTheme_newssdk_icon_comment_white = 24;
        public static final int NewsSDKTheme_newssdk_icon_share_normal_white = 25;
        public static final int NewsSDKTheme_newssdk_likes_normal_white = 26;
        public static final int NewsSDKTheme_newssdk_icon_videoshare_white = 27;
        public static final int NewsSDKTheme_newssdk_apull_app_title = 28;
        public static final int NewsSDKTheme_newssdk_apull_app_secord_level = 29;
        public static final int NewsSDKTheme_newssdk_apull_app_ad = 30;
        public static final int NewsSDKTheme_newssdk_news_card_divider = 31;
        public static final int NewsSDKTheme_newssdk_news_card_title = 32;
        public static final int NewsSDKTheme_newssdk_news_card_care_divider = 33;
        public static final int NewsSDKTheme_newssdk_news_card_care_bg = 34;
        public static final int NewsSDKTheme_newssdk_news_zhongmei_add_stroke = 35;
        public static final int NewsSDKTheme_newssdk_news_ignore_pop = 36;
        public static final int NewsSDKTheme_newssdk_news_search_key_text = 37;
        public static final int NewsSDKTheme_newssdk_news_search_key_bg = 38;
        public static final int NewsSDKTheme_newssdk_channel_edit_font_color_select = 39;
        public static final int NewsSDKTheme_newssdk_channel_edit_font_color = 40;
        public static final int NewsSDKTheme_newssdk_channel_edit_edit_btn_bg = 41;
        public static final int NewsSDKTheme_newssdk_channel_edit_bg = 42;
        public static final int NewsSDKTheme_newssdk_channel_edit_item_bg = 43;
        public static final int NewsSDKTheme_newssdk_channel_edit_item_close = 44;
        public static final int NewsSDKTheme_newssdk_channel_edit_page_close = 45;
        public static final int NewsSDKTheme_newssdk_sub_cahnnel_all_divider_color = 46;
        public static final int NewsSDKTheme_newssdk_news_webview_root_bg = 47;
        public static final int NewsSDKTheme_newssdk_news_webview_title_bg = 48;
        public static final int NewsSDKTheme_newssdk_news_webview_title_divider0 = 49;
        public static final int NewsSDKTheme_newssdk_news_webview_title_divider1 = 50;
        public static final int NewsSDKTheme_newssdk_news_webview_title_divider2 = 51;
        public static final int NewsSDKTheme_newssdk_news_webview_title_left_button = 52;
        public static final int NewsSDKTheme_newssdk_news_webview_title_close_button = 53;
        public static final int NewsSDKTheme_newssdk_news_webview_title_right_button = 54;
        public static final int NewsSDKTheme_newssdk_news_webview_title_text = 55;
        public static final int NewsSDKTheme_newssdk_local_select_city_text_color = 56;
        public static final int NewsSDKTheme_newssdk_news_native_webview_adapter_bg = 57;
        public static final int NewsSDKTheme_newssdk_news_native_webview_tag_title_text = 58;
        public static final int NewsSDKTheme_newssdk_news_native_webview_tag_title_divider = 59;
        public static final int NewsSDKTheme_newssdk_news_native_webview_tag_title_divider_force = 60;
        public static final int NewsSDKTheme_newssdk_news_native_webview_apull_divider = 61;
        public static final int NewsSDKTheme_newssdk_news_native_webview_ad_divider = 62;
        public static final int NewsSDKTheme_newssdk_news_video_adapter_bg = 63;
        public static final int NewsSDKTheme_newssdk_news_video_header_title_text = 64;
        public static final int NewsSDKTheme_newssdk_news_video_header_divider = 65;
        public static final int NewsSDKTheme_newssdk_news_comment_info_bg = 66;
        public static final int NewsSDKTheme_newssdk_news_comment_info_adapter_bg = 67;
        public static final int NewsSDKTheme_newssdk_webview_progress_drawable = 68;
        public static final int NewsSDKTheme_newssdk_videoplayer_progress_drawable = 69;
        /**
         * 70 is the last NewsSDKTheme index; an attribute appended to that array would take 71.
         */
        public static final int NewsSDKTheme_newssdk_media_news_19_icon = 70;
        /**
         * PageIndexView holds five ids, and these constants are not in array order:
         * cur_page_index_color is 4, the last slot, while width and margin width are 2 and 3.
         */
        public static final int PageIndexView_page_cnt = 0;
        public static final int PageIndexView_page_index_color = 1;
        public static final int PageIndexView_cur_page_index_color = 4;
        public static final int PageIndexView_page_index_width = 2;
        public static final int PageIndexView_page_index_margin_width = 3;
        /**
         * Each of these one-entry groups reads slot 0 of an array that holds a single framework
         * attribute.
         */
        public static final int QihooAccountCheckBox_android_drawableLeft = 0;
        public static final int QihooAccountImageView_android_src = 0;
        public static final int QihooAccountListView_android_divider = 0;
        public static final int QihooAccountProgressBar_android_indeterminateDrawable = 0;
        /**
         * Positions 0 to 3 follow the array's order: textColor, textColorHint, text, hint.
         */
        public static final int QihooAccountTextView_android_textColor = 0;
        public static final int QihooAccountTextView_android_textColorHint = 1;
        public static final int QihooAccountTextView_android_text = 2;
        public static final int QihooAccountTextView_android_hint = 3;
        /**
         * Slot 0 of the one-entry array built from the background attribute.
         */
        public static final int QihooAccountView_android_background = 0;
        /**
         * Positions 0 to 5 of the six-entry RcLayout array.
         */
        public static final int RcLayout_corner = 0;
        public static final int RcLayout_cornerTopLeft = 1;
        public static final int RcLayout_cornerTopRight = 2;
        public static final int RcLayout_cornerBottomLeft = 3;
        public static final int RcLayout_cornerBottomRight = 4;
        public static final int RcLayout_isCircle = 5;
        /**
         * The two SpringLayout constants run opposite to their declaration order: minHeight reads
         * slot 0 and minWidth reads slot 1.
         */
        public static final int SpringLayout_minWidth = 1;
        public static final int SpringLayout_minHeight = 0;
        /**
         * Positions 0 to 21 of SpringLayout_Layout, a separate twenty-two-entry array, not part of
         * the two-entry SpringLayout one.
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
         * 21 is the last SpringLayout_Layout index, matching its twenty-two ids.
         */
        public static final int SpringLayout_Layout_layout_heightWeight = 21;
        /**
         * Positions 0 to 6 of the seven-entry SuperscriptView array; gravity is the last slot.
         */
        public static final int SuperscriptView_rightEdge = 0;
        public static final int SuperscriptView_leftEdge = 1;
        public static final int SuperscriptView_topEdge = 2;
        public static final int SuperscriptView_smallLeftEdge = 3;
        public static final int SuperscriptView_smallRightEdge = 4;
        public static final int SuperscriptView_smallTopEdge = 5;
        public static final int SuperscriptView_gravity = 6;
        /**
         * Each array's length must match the number of index constants with its prefix; here four
         * ids serve indexes 0 to 3.
         */
        public static final int[] AddPackageTabView = {0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003};
        /**
         * Four ids for AppRelevanceView indexes 0 to 3.
         */
        public static final int[] AppRelevanceView = {0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007};
        /**
         * Two ids; autoRotateEnable reads the first and rotate_CW the second.
         */
        public static final int[] AutoRotate = {0x7f010008, 0x7f010009};
        /**
         * Seven ids for ControlDrawerItem indexes 0 to 6.
         */
        public static final int[] ControlDrawerItem = {0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010};
        /**
         * One id, read at index 0.
         */
        public static final int[] CustomTheme = {0x7f010011};
        /**
         * Two ids for GifView indexes 0 and 1.
         */
        public static final int[] GifView = {0x7f010012, 0x7f010013};
        /**
         * A single id for MaxHeightListView_maxHeight at index 0.
         */
        public static final int[] MaxHeightListView = {0x7f010014};
        /**
         * Three ids for NewStyle indexes 0 to 2.
         */
        public static final int[] NewStyle = {0x7f010015, 0x7f010016, 0x7f010017};
        /**
         * Twenty ids for NewsSDKAttr indexes 0 to 19; each slot's value is one greater than the
         * slot before, and newssdk_channel at index 2 reads the third.
         */
        public static final int[] NewsSDKAttr = {0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b};
        /**
         * Seventy-one ids for NewsSDKTheme indexes 0 to 70; inserting one mid-array would move
         * every index after it.
         */
        public static final int[] NewsSDKTheme = {0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041, 0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045, 0x7f010046, 0x7f010047, 0x7f010048, 0x7f010049, 0x7f01004a, 0x7f01004b, 0x7f01004c, 0x7f01004d, 0x7f01004e, 0x7f01004f, 0x7f010050, 0x7f010051, 0x7f010052, 0x7f010053, 0x7f010054, 0x7f010055, 0x7f010056, 0x7f010057, 0x7f010058, 0x7f010059, 0x7f01005a, 0x7f01005b, 0x7f01005c, 0x7f01005d, 0x7f01005e, 0x7f01005f, 0x7f010060, 0x7f010061, 0x7f010062, 0x7f010063, 0x7f010064, 0x7f010065, 0x7f010066, 0x7f010067, 0x7f010068, 0x7f010069, 0x7f01006a, 0x7f01006b, 0x7f01006c, 0x7f01006d, 0x7f01006e, 0x7f01006f, 0x7f010070, 0x7f010071, 0x7f010072};
        /**
         * Five ids; slot 4, the last, is the one cur_page_index_color reads.
         */
        public static final int[] PageIndexView = {0x7f010073, 0x7f010074, 0x7f010075, 0x7f010076, 0x7f010077};
        /**
         * This array and the next five hold framework attribute constants, whose values the
         * platform fixes instead of literals in this file.
         */
        public static final int[] QihooAccountCheckBox = {android.R.attr.drawableLeft};
        /**
         * A single framework attribute, read at index 0 by QihooAccountImageView_android_src.
         */
        public static final int[] QihooAccountImageView = {android.R.attr.src};
        /**
         * A single framework attribute, read at index 0 by QihooAccountListView_android_divider.
         */
        public static final int[] QihooAccountListView = {android.R.attr.divider};
        /**
         * A single framework attribute, read at index 0 by the progress bar's
         * indeterminateDrawable constant.
         */
        public static final int[] QihooAccountProgressBar = {android.R.attr.indeterminateDrawable};
        /**
         * Four framework attributes, in the order that the four QihooAccountTextView indexes
         * expect.
         */
        public static final int[] QihooAccountTextView = {android.R.attr.textColor, android.R.attr.textColorHint, android.R.attr.text, android.R.attr.hint};
        /**
         * A single framework attribute, read at index 0 by QihooAccountView_android_background.
         */
        public static final int[] QihooAccountView = {android.R.attr.background};
        /**
         * Six ids for RcLayout indexes 0 to 5.
         */
        public static final int[] RcLayout = {0x7f010078, 0x7f010079, 0x7f01007a, 0x7f01007b, 0x7f01007c, 0x7f01007d};
        /**
         * Two ids: slot 0 is read as minHeight and slot 1 as minWidth.
         */
        public static final int[] SpringLayout = {0x7f01007e, 0x7f01007f};
        /**
         * Twenty-two ids for SpringLayout_Layout indexes 0 to 21.
         */
        public static final int[] SpringLayout_Layout = {0x7f010080, 0x7f010081, 0x7f010082, 0x7f010083, 0x7f010084, 0x7f010085, 0x7f010086, 0x7f010087, 0x7f010088, 0x7f010089, 0x7f01008a, 0x7f01008b, 0x7f01008c, 0x7f01008d, 0x7f01008e, 0x7f01008f, 0x7f010090, 0x7f010091, 0x7f010092, 0x7f010093, 0x7f010094, 0x7f010095};
        /**
         * Seven ids for SuperscriptView indexes 0 to 6.
         */
        public static final int[] SuperscriptView = {0x7f010096, 0x7f010097, 0x7f010098, 0x7f010099, 0x7f01009a, 0x7f01009b, 0x7f01009c};
    }
}
