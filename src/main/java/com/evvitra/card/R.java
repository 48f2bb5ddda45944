package com.evvitra.card;

public final class R {

    private R() {
    }

    public static final class drawable {

        private drawable() {
        }

        public static int ic_notification_small = 0x7f0801e7;

        public static int notification_play = 0x7f0802a7;

        public static int unity_static_splash = 0x7f0803d6;
    }

    public static final class id {

        private id() {
        }

        public static int notification_button = 0x7f0a0332;

        public static int notification_contentView = 0x7f0a0333;

        public static int notification_imageView = 0x7f0a0334;

        public static int notification_paddingRight = 0x7f0a0337;

        public static int ppWebView = 0x7f0a0366;

        public static int pp_close_button = 0x7f0a0367;

        public static int pp_main_bg = 0x7f0a0368;

        public static int pp_title_textview = 0x7f0a0369;

        public static int topbar = 0x7f0a0431;

        public static int unitySurfaceView = 0x7f0a045e;
    }

    public static final class layout {

        private layout() {
        }

        public static int notification = 0x7f0d00ff;

        public static int spread_privacy_policy = 0x7f0d0134;
    }

    public static final class mipmap {

        private mipmap() {
        }

        public static int app_icon = 0x7f0f0000;

        public static int app_icon_round = 0x7f0f0001;

        public static int ic_launcher_background = 0x7f0f0003;

        public static int ic_launcher_foreground = 0x7f0f0004;
    }

    public static final class string {

        private string() {
        }

        public static int ADMOB_APP_ID = 0x7f120000;

        public static int AppLovin_SDK_KEY = 0x7f120001;

        public static int INMOBI_ACCOUNT_ID = 0x7f120008;

        public static int MOPUB_AD_UNIT_ID = 0x7f120009;

        public static int Tapjoy_sdkkey = 0x7f12000a;

        public static int app_name = 0x7f120061;

        public static int com_crashlytics_android_build_id = 0x7f120091;

        public static int consent_title = 0x7f1200c1;

        public static int daily_reward = 0x7f1200c8;

        public static int default_notification_channel_id = 0x7f1200ca;

        public static int default_notification_channel_name = 0x7f1200cb;

        public static int default_web_client_id = 0x7f1200cd;

        public static int dlg_cancel = 0x7f1200d0;

        public static int dlg_exit_title = 0x7f1200d1;

        public static int dlg_iab_not_support = 0x7f1200d2;

        public static int dlg_iab_notice = 0x7f1200d3;

        public static int dlg_iab_ok = 0x7f1200d4;

        public static int dlg_ok = 0x7f1200d5;

        public static int facebook_app_id = 0x7f120128;

        public static int facebook_client_token = 0x7f120129;

        public static int fb_login_protocol_scheme = 0x7f12012d;

        public static int firebase_database_url = 0x7f120130;

        public static int game_view_content_description = 0x7f120131;

        public static int gcm_defaultSenderId = 0x7f120132;

        public static int google_api_key = 0x7f120133;

        public static int google_app_id = 0x7f120134;

        public static int google_crash_reporting_api_key = 0x7f120135;

        public static int google_storage_bucket = 0x7f120136;

        public static int ic_color_notification_small = 0x7f12013e;

        public static int notification_play_button = 0x7f120192;

        public static int privacy_policy = 0x7f1201ac;

        public static int project_id = 0x7f1201ad;

        public static int shortcut_created = 0x7f1201b9;

        public static int tip_waiting = 0x7f1201d6;
    }

    public static final class style {

        private style() {
        }

        public static int BaseUnityTheme = 0x7f1300fa;

        public static int UnityThemeSelector = 0x7f13026a;

        public static int UnityThemeSelector_Translucent = 0x7f13026b;

        public static int spread_dialog = 0x7f13036e;
    }

    public static final class xml {

        private xml() {
        }

        public static int network_security_config = 0x7f150004;

        public static int provider_paths = 0x7f150005;

        public static int remote_config_defaults = 0x7f150006;
    }
}
