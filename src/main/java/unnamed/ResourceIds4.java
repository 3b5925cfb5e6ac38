/*
 * Holds integer resource identifiers for the charge screen, grouped by kind into nested holder
 * classes: layouts, view ids, drawables, strings, dimensions and one miscellaneous entry. Every
 * value is a static final int literal, so Java treats it as a compile-time constant and inlines it
 * into any class that reads it; changing a number here takes effect in another class only after
 * that class is recompiled too. The file holds data only, and no code here resolves or checks the
 * ids.
 */
package unnamed;

public final class ResourceIds4 {

	/**
	 * Layout ids, declared out of value order: the main layout (…608) comes first, ahead of the
	 * centre views at …605 and …606.
	 */
	public static final class Layouts {
		public static final int chargeactivity_main_activity = 2130968608;
		public static final int chargeactivity_centerview_ms = 2130968605;
		public static final int chargeactivity_centerview_ms_news_guide_view = 2130968606;
		public static final int chargeactivity_leftview = 2130968607;
		public static final int chargeactivity_rightview = 2130968609;
		public static final int chargeactivity_view_firsttimeguide_cm = 2130968610;
		public static final int chargeactivity_view_firsttimeguide_ms = 2130968611;
		public static final int chargescreen_popup = 2130968612;

		/**
		 * Each holder class has a public no-argument constructor, but all members are static, so
		 * an instance carries no state and callers use the class name directly.
		 */
		public Layouts() {
		}
	}

	/**
	 * View ids, ordered roughly by name rather than by value; the battery inner root, background,
	 * bolt and rings entries sit at …671 to …675, apart from the run near …401 to …494 that most
	 * others use.
	 */
	public static final class Views {
		/**
		 * The only view id in this group without the chargescreen_ prefix.
		 */
		public static final int activity_main = 2131558676;
		public static final int chargescreen_center_ads = 2131558401;
		public static final int chargescreen_center_ads_root = 2131558402;
		public static final int chargescreen_center_alphamask = 2131558403;
		public static final int chargescreen_center_battery = 2131558404;
		public static final int chargescreen_center_battery_and_rocket_root = 2131558405;
		public static final int chargescreen_center_battery_inner = 2131558406;
		public static final int chargescreen_center_battery_inner_bg = 2131558672;
		public static final int chargescreen_center_battery_inner_bolt = 2131558673;
		public static final int chargescreen_center_battery_inner_bolt_tips = 2131558675;
		public static final int chargescreen_center_battery_inner_root = 2131558671;
		public static final int chargescreen_center_battery_level_image = 2131558407;
		public static final int chargescreen_center_battery_level_percent_text = 2131558408;
		public static final int chargescreen_center_battery_level_text = 2131558409;
		public static final int chargescreen_center_battery_remain_small_text = 2131558410;
		public static final int chargescreen_center_battery_remain_text = 2131558411;
		public static final int chargescreen_center_battery_rings = 2131558674;
		public static final int chargescreen_center_battery_root = 2131558412;
		public static final int chargescreen_center_battery_small_battery_root = 2131558413;
		public static final int chargescreen_center_battery_small_inner = 2131558414;
		public static final int chargescreen_center_battery_small_inner_status_text = 2131558415;
		public static final int chargescreen_center_battery_small_level_percent_text = 2131558416;
		public static final int chargescreen_center_battery_small_level_text = 2131558417;
		public static final int chargescreen_center_battery_small_rocket_root = 2131558418;
		public static final int chargescreen_center_battery_small_root = 2131558419;
		public static final int chargescreen_center_battery_temperature_text = 2131558420;
		public static final int chargescreen_center_black_mask = 2131558421;
		public static final int chargescreen_center_chargingdot_1 = 2131558422;
		public static final int chargescreen_center_chargingdot_2 = 2131558423;
		/**
		 * Three similarly named families coexist (chargingstage1..3, chargingstage_1..3 and
		 * chargingstage_text_1..3), each entry with its own id, so the underscore decides which
		 * view is meant.
		 */
		public static final int chargescreen_center_chargingstage = 2131558424;
		public static final int chargescreen_center_chargingstage1 = 2131558425;
		public static final int chargescreen_center_chargingstage2 = 2131558426;
		public static final int chargescreen_center_chargingstage3 = 2131558427;
		public static final int chargescreen_center_chargingstage_1 = 2131558428;
		public static final int chargescreen_center_chargingstage_2 = 2131558429;
		public static final int chargescreen_center_chargingstage_3 = 2131558430;
		public static final int chargescreen_center_chargingstage_text_1 = 2131558431;
		public static final int chargescreen_center_chargingstage_text_2 = 2131558432;
		public static final int chargescreen_center_chargingstage_text_3 = 2131558433;
		/**
		 * The plain and _small variants of date, time and weather are separate views with separate
		 * ids; updating one does not touch the other.
		 */
		public static final int chargescreen_center_datelong_text = 2131558434;
		public static final int chargescreen_center_datelong_text_small = 2131558435;
		public static final int chargescreen_center_memory_text_view = 2131558436;
		public static final int chargescreen_center_news = 2131558437;
		public static final int chargescreen_center_news_guide_button = 2131558438;
		public static final int chargescreen_center_news_guide_closebutton = 2131558439;
		public static final int chargescreen_center_news_guide_container = 2131558440;
		public static final int chargescreen_center_news_guide_mask = 2131558441;
		public static final int chargescreen_center_news_guide_news1 = 2131558442;
		public static final int chargescreen_center_news_guide_news2 = 2131558443;
		public static final int chargescreen_center_news_guide_phone = 2131558444;
		public static final int chargescreen_center_news_guide_root = 2131558445;
		public static final int chargescreen_center_news_guide_text1 = 2131558446;
		public static final int chargescreen_center_news_guide_text2 = 2131558447;
		public static final int chargescreen_center_news_guide_text3 = 2131558448;
		public static final int chargescreen_center_news_guide_text4 = 2131558449;
		public static final int chargescreen_center_news_guide_text5 = 2131558450;
		public static final int chargescreen_center_news_guide_text6 = 2131558451;
		public static final int chargescreen_center_news_guide_text7 = 2131558452;
		public static final int chargescreen_center_news_guide_view = 2131558453;
		public static final int chargescreen_center_pendant_root = 2131558454;
		public static final int chargescreen_center_portal_root = 2131558455;
		public static final int chargescreen_center_portal_root_scroll = 2131558456;
		public static final int chargescreen_center_rocket_remain_small_text = 2131558457;
		public static final int chargescreen_center_rocket_small_inner_status_text = 2131558458;
		public static final int chargescreen_center_rocket_small_root = 2131558459;
		public static final int chargescreen_center_rocket_view = 2131558460;
		public static final int chargescreen_center_root = 2131558461;
		public static final int chargescreen_center_scroll_empty = 2131558462;
		public static final int chargescreen_center_setting_button = 2131558463;
		public static final int chargescreen_center_slide_text = 2131558464;
		public static final int chargescreen_center_time_text = 2131558465;
		public static final int chargescreen_center_time_text_small = 2131558466;
		/**
		 * Each added _small or suffix names a distinct view: time_text, time_text_small and
		 * time_text_small_small are …465, …466 and …467.
		 */
		public static final int chargescreen_center_time_text_small_small = 2131558467;
		public static final int chargescreen_center_time_text_small_small_battery1_text = 2131558468;
		public static final int chargescreen_center_time_text_small_small_text = 2131558469;
		public static final int chargescreen_center_timeweather_root = 2131558470;
		public static final int chargescreen_center_timeweather_root_small = 2131558471;
		public static final int chargescreen_center_titlebar_bg = 2131558472;
		public static final int chargescreen_center_weather_icon = 2131558473;
		public static final int chargescreen_center_weather_icon_small = 2131558474;
		public static final int chargescreen_center_weather_text = 2131558475;
		public static final int chargescreen_center_weather_text_small = 2131558476;
		public static final int chargescreen_charging_guard_root = 2131558477;
		public static final int chargescreen_firsttimeguide_icon = 2131558478;
		public static final int chargescreen_firsttimeguide_text1 = 2131558479;
		public static final int chargescreen_firsttimeguide_text2 = 2131558480;
		public static final int chargescreen_firsttimeguide_title = 2131558481;
		public static final int chargescreen_main_background_imageview = 2131558482;
		public static final int chargescreen_main_black_mask_view = 2131558483;
		public static final int chargescreen_main_viewpager = 2131558484;
		public static final int chargescreen_right_news_root = 2131558485;
		public static final int chargescreen_right_so_text = 2131558486;
		public static final int chargescreen_right_weather = 2131558487;
		public static final int chargescreen_right_weather_aqi = 2131558488;
		public static final int chargescreen_right_weather_city = 2131558489;
		public static final int chargescreen_right_weather_icon = 2131558490;
		public static final int chargescreen_right_weather_mask = 2131558491;
		public static final int chargescreen_right_weather_temperature = 2131558492;
		public static final int chargescreen_right_weather_text = 2131558493;
		public static final int chargescreen_setting_popup_button = 2131558494;

		public Views() {
		}
	}

	/**
	 * Drawable ids, not in value order: chargescreen_center_rocket (…553) is declared before
	 * button_setting_icon (…545).
	 */
	public static final class Drawables {

		/**
		 * Five numbered battery images; the values do not step evenly (battery_2 is …539,
		 * battery_3 is …541), so code choosing one from a level must map each number to its
		 * constant rather than add an offset to battery_1.
		 */
		public static final int chargescreen_battery_1 = 2130837538;
		public static final int chargescreen_battery_2 = 2130837539;
		public static final int chargescreen_battery_3 = 2130837541;
		public static final int chargescreen_battery_4 = 2130837542;
		public static final int chargescreen_battery_5 = 2130837543;
		public static final int chargescreen_center_rocket = 2130837553;
		public static final int chargescreen_center_button_setting_icon = 2130837545;
		public static final int chargescreen_center_button_setting_icon_new = 2130837546;
		public static final int chargescreen_center_small_battery_bg = 2130837555;
		public static final int chargescreen_center_battery_bg = 2130837544;
		public static final int chargescreen_center_rocket_bg = 2130837554;
		public static final int chargescreen_center_message_bg = 2130837548;
		public static final int chargescreen_center_mobilesafe_logo = 2130837550;
		public static final int chargescreen_center_massage_icon = 2130837547;
		public static final int chargescreen_center_message_close_button = 2130837549;
		public static final int chargescreen_center_stage1_1 = 2130837556;
		public static final int chargescreen_center_stage1_2 = 2130837557;
		public static final int chargescreen_center_stage2_1 = 2130837558;
		public static final int chargescreen_center_stage2_2 = 2130837559;
		public static final int chargescreen_center_stage3_1 = 2130837560;
		public static final int chargescreen_center_stage3_2 = 2130837561;
		public static final int chargescreen_center_tiny_tiny_battery = 2130837562;
		public static final int chargescreen_center_week_bg = 2130837563;
		/**
		 * Five animation frames numbered from 0, with values running one apart from …564 to …568.
		 */
		public static final int chargescreen_chargeanimation_dian0 = 2130837564;
		public static final int chargescreen_chargeanimation_dian1 = 2130837565;
		public static final int chargescreen_chargeanimation_dian2 = 2130837566;
		public static final int chargescreen_chargeanimation_dian3 = 2130837567;
		public static final int chargescreen_chargeanimation_dian4 = 2130837568;
		public static final int chargescreen_remaintime_roundrect_shape = 2130837609;
		public static final int chargescreen_setting_back_white = 2130837616;
		public static final int chargescreen_setting_button_normal = 2130837617;
		public static final int chargescreen_setting_button_pressed = 2130837618;
		/**
		 * Six large weather images, declared out of suffix order; the small set further down uses
		 * the same six suffixes with its own ids, so each size needs its own constant.
		 */
		public static final int chargescreen_weather_xue = 2130837629;
		public static final int chargescreen_weather_yu = 2130837631;
		public static final int chargescreen_weather_yin = 2130837630;
		public static final int chargescreen_weather_wu = 2130837628;
		public static final int chargescreen_weather_qing = 2130837627;
		public static final int chargescreen_weather_mai = 2130837626;
		/**
		 * Guide artwork; the seven text images text1..text7 run one apart from …602 to …608.
		 */
		public static final int chargescreen_open_news_guide_button = 2130837596;
		public static final int chargescreen_open_news_guide_bg = 2130837594;
		public static final int chargescreen_open_news_guide_text1 = 2130837602;
		public static final int chargescreen_open_news_guide_text2 = 2130837603;
		public static final int chargescreen_open_news_guide_text3 = 2130837604;
		public static final int chargescreen_open_news_guide_text4 = 2130837605;
		public static final int chargescreen_open_news_guide_text5 = 2130837606;
		public static final int chargescreen_open_news_guide_text6 = 2130837607;
		public static final int chargescreen_open_news_guide_text7 = 2130837608;
		public static final int chargescreen_open_news_guide_close = 2130837597;
		public static final int chargescreen_open_news_guide_shadow = 2130837601;
		public static final int chargescreen_open_news_guide_phone = 2130837598;
		public static final int chargescreen_open_news_guide_bluenews = 2130837595;
		public static final int chargescreen_open_news_guide_purplenews = 2130837599;
		public static final int chargescreen_open_news_guide_rednews = 2130837600;
		public static final int chargescreen_ms_battery_background = 2130837583;
		public static final int chargescreen_ms_battery_background_new = 2130837584;
		public static final int chargescreen_ms_battery_background_small_new = 2130837585;
		public static final int chargescreen_center_news_guide_arrow = 2130837551;
		public static final int chargescreen_center_news_guide_gradient_bg = 2130837552;
		public static final int chargescreen_ms_battery_guide_dot = 2130837586;
		public static final int chargescreen_ms_battery_inner_bolt = 2130837587;
		/**
		 * Six images against the five of the older battery set, so a level mapping written for one
		 * set does not fit the other.
		 */
		public static final int chargescreen_new_battery_1 = 2130837588;
		public static final int chargescreen_new_battery_2 = 2130837589;
		public static final int chargescreen_new_battery_3 = 2130837590;
		public static final int chargescreen_new_battery_4 = 2130837591;
		public static final int chargescreen_new_battery_5 = 2130837592;
		public static final int chargescreen_new_battery_6 = 2130837593;
		public static final int chargescreen_threedot_animation = 2130837625;
		/**
		 * Five shape drawables numbered 1..5, one apart from …610 to …614.
		 */
		public static final int chargescreen_right_aqi_roundrect_shape_1 = 2130837610;
		public static final int chargescreen_right_aqi_roundrect_shape_2 = 2130837611;
		public static final int chargescreen_right_aqi_roundrect_shape_3 = 2130837612;
		public static final int chargescreen_right_aqi_roundrect_shape_4 = 2130837613;
		public static final int chargescreen_right_aqi_roundrect_shape_5 = 2130837614;
		public static final int chargescreen_small_weather_qing = 2130837620;
		public static final int chargescreen_small_weather_yu = 2130837624;
		public static final int chargescreen_small_weather_yin = 2130837623;
		public static final int chargescreen_small_weather_xue = 2130837622;
		public static final int chargescreen_small_weather_wu = 2130837621;
		public static final int chargescreen_small_weather_mai = 2130837619;

		public Drawables() {
		}
	}

	/**
	 * String ids, declared in increasing value order one apart, from …786 to …802 (seventeen
	 * entries).
	 */
	public static final class Strings {
		public static final int chargescreen_app_name = 2131427786;
		public static final int chargescreen_center_charging_stage_1 = 2131427787;
		public static final int chargescreen_center_charging_stage_2 = 2131427788;
		public static final int chargescreen_center_charging_stage_3 = 2131427789;
		public static final int chargescreen_center_charging_text_1 = 2131427790;
		public static final int chargescreen_center_charging_text_2 = 2131427791;
		public static final int chargescreen_center_charging_text_3 = 2131427792;
		public static final int chargescreen_center_guide_dot_tips = 2131427793;
		public static final int chargescreen_default_time_text = 2131427794;
		public static final int chargescreen_firsttime_guide_scene1_text1 = 2131427795;
		public static final int chargescreen_firsttime_guide_scene1_text2 = 2131427796;
		public static final int chargescreen_firsttime_guide_scene1_title = 2131427797;
		public static final int chargescreen_firsttime_guide_scene2_text1 = 2131427798;
		public static final int chargescreen_firsttime_guide_scene2_title = 2131427799;
		public static final int chargescreen_setting_item_alert = 2131427800;
		public static final int chargescreen_setting_item_news = 2131427801;
		public static final int chargescreen_setting_item_open = 2131427802;

		public Strings() {
		}
	}

	/**
	 * Dimension ids, declared in increasing value order one apart, from …286 to …310 (twenty-five
	 * entries).
	 */
	public static final class Dimens {
		public static final int chargescreen_center_battery_margin_top = 2131296286;
		public static final int chargescreen_center_battery_remain_text_margin_bottom = 2131296287;
		public static final int chargescreen_center_chargingstage_margin_top = 2131296288;
		public static final int chargescreen_center_message_height = 2131296289;
		public static final int chargescreen_center_message_margin_bottom = 2131296290;
		public static final int chargescreen_center_message_margin_lr = 2131296291;
		public static final int chargescreen_center_message_margin_top = 2131296292;
		public static final int chargescreen_center_message_title_text_size = 2131296293;
		public static final int chargescreen_center_news_margintop = 2131296294;
		public static final int chargescreen_center_portal_empty_height = 2131296295;
		public static final int chargescreen_center_portal_margin_bottom = 2131296296;
		public static final int chargescreen_center_portal_margin_top = 2131296297;
		public static final int chargescreen_center_portal_mask_height = 2131296298;
		public static final int chargescreen_center_rocket_height = 2131296299;
		public static final int chargescreen_center_rocket_width = 2131296300;
		public static final int chargescreen_center_slide_margin_bottom = 2131296301;
		public static final int chargescreen_center_small_time_text_size = 2131296302;
		public static final int chargescreen_center_time_text_ms_size = 2131296303;
		public static final int chargescreen_center_time_text_ms_small_size = 2131296304;
		public static final int chargescreen_center_time_text_ms_small_small_size = 2131296305;
		public static final int chargescreen_center_time_text_size = 2131296306;
		public static final int chargescreen_center_titlebar_height = 2131296307;
		public static final int chargescreen_center_titlebar_margintop = 2131296308;
		public static final int chargescreen_setting_list_text_size = 2131296309;
		public static final int chargescreen_setting_title_text_size = 2131296310;

		public Dimens() {
		}
	}

	/**
	 * A group with a single entry, whose resource kind this file does not state.
	 */
	public static final class Misc {
		public static final int alert = 2131165184;

		public Misc() {
		}
	}
}
