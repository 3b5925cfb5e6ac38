package com.dralerio.droidplugin;

public final class R {
    public static final class drawable {
        public static final int baiduyun_notifybar=2130837528;
        public static final int cf_notifybar=2130837537;
        public static final int clashofclans_notifybar=2130837634;
        public static final int fb_notifybar=2130837721;
        public static final int main_grid_item_pkg_icon_superscript=2130837760;
        public static final int mm_notifybar=2130837779;
        public static final int momo_notifybar=2130837780;
        public static final int notification_default=2130838169;
        public static final int plugin_activity_loading=2130838188;
        public static final int qq_notifybar=2130838223;
        public static final int share_app_icon=2130838282;
        public static final int share_facebook=2130838283;
        public static final int share_instagram=2130838284;
        public static final int share_webchat=2130838285;
        public static final int teiba_notifybar=2130838293;
        public static final int weibo_notifybar=2130838306;

    }


    public static final class id {
        public static final int app_icon=2131558677;
        public static final int app_label=2131558678;
        public static final int empty=2131559965;

    }

    public static final class layout {
        public static final int chooser_activity=2130968613;
        public static final int notification_empty_layout=2130968843;
        public static final int share_activity_dialog_layout=2130968865;
    }

    public static final class string {
        public static final int app_title=2131427350;
        public static final int choose=2131427403;
        public static final int choose_empty=2131427404;
        public static final int config_appsAuthorizedForSharedAccounts=2131427813;
        public static final int owner_name=2131427953;
        public static final int permission_request_notification_with_subtitle=2131427957;
        public static final int service_name_plugin_manager_service =2131427636;
        public static final  int share_facebook=2131428143;
        public static final  int share_instagram=2131428144;
        public static final int share_tencent_mm=2131427638;
        public static final int share_to=2131427639;
        public static final int stub_name_activity=2131428145;
        public static final int stub_name_povider=2131428146;
        public static final int stub_name_service=2131428147;

    }

    public static final class style {
        public static final int DroidPluginTheme=2131230720;
        public static final int DroidPluginThemeDialog=2131230721;
        public static final int StubActivityTheme=2131230757;

    }
}
