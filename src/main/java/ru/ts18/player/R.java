package ru.ts18.player;

public final class R {
    private R() {}

    public static final class color {
        public static int accent = 2131034137;
        public static int bg = 2131034146;
        public static int surface = 2131034879;
        public static int text = 2131034886;
        public static int text_dim = 2131034887;

        private color() {}
    }

    public static final class drawable {
        public static int bg_card = 2131165305;
        public static int bg_play = 2131165306;
        public static int ic_launcher = 2131165330;
        public static int ic_next = 2131165338;
        public static int ic_pause = 2131165339;
        public static int ic_play = 2131165340;
        public static int ic_prev = 2131165341;

        private drawable() {}
    }

    public static final class id {
        public static int btnFallback = 2131230808;
        public static int btnNext = 2131230809;
        public static int btnPlay = 2131230810;
        public static int btnPrev = 2131230811;
        public static int btnRefresh = 2131230812;
        public static int btnRetry = 2131230813;
        public static int btnSendLog = 2131230814;
        public static int btnSetTime = 2131230815;
        public static int clock = 2131230832;
        public static int date = 2131230848;
        public static int ivArt = 2131230931;
        public static int seekBar = 2131231083;
        public static int tabBt = 2131231119;
        public static int tabLocal = 2131231120;
        public static int tileFiles = 2131231151;
        public static int tileNav = 2131231152;
        public static int tilePlayer = 2131231153;
        public static int tileTpms = 2131231154;
        public static int toggleGroup = 2131231160;
        public static int tvArtist = 2131231175;
        public static int tvDuration = 2131231176;
        public static int tvPhoneTime = 2131231177;
        public static int tvPosition = 2131231178;
        public static int tvRoot = 2131231179;
        public static int tvSource = 2131231180;
        public static int tvStatus = 2131231181;
        public static int tvTitle = 2131231182;
        public static int tvUrl = 2131231183;
        public static int w1Pressure = 2131231196;
        public static int w1Status = 2131231197;
        public static int w1Temp = 2131231198;
        public static int w2Pressure = 2131231199;
        public static int w2Status = 2131231200;
        public static int w2Temp = 2131231201;
        public static int w3Pressure = 2131231202;
        public static int w3Status = 2131231203;
        public static int w3Temp = 2131231204;
        public static int w4Pressure = 2131231205;
        public static int w4Status = 2131231206;
        public static int w4Temp = 2131231207;

        private id() {}
    }

    public static final class layout {
        public static int activity_dashboard = 2131427356;
        public static int activity_files = 2131427357;
        public static int activity_main = 2131427358;
        public static int activity_tpms = 2131427359;

        private layout() {}
    }

    public static final class plurals {
        public static int sessions_found = 2131558401;
        public static int tracks_found = 2131558402;

        private plurals() {}
    }

    public static final class string {
        public static int album_art = 2131623963;
        public static int app_name = 2131623965;
        public static int dashboard_files = 2131623984;
        public static int dashboard_hint = 2131623985;
        public static int dashboard_nav = 2131623986;
        public static int dashboard_player = 2131623987;
        public static int dashboard_tpms = 2131623988;
        public static int files_hint = 2131624003;
        public static int files_no_ip = 2131624004;
        public static int files_no_phone_time = 2131624005;
        public static int files_phone_time = 2131624006;
        public static int files_port_busy = 2131624007;
        public static int files_refresh = 2131624008;
        public static int files_root = 2131624009;
        public static int files_send_log = 2131624010;
        public static int files_set_time = 2131624011;
        public static int files_start = 2131624012;
        public static int files_started = 2131624013;
        public static int files_stop = 2131624014;
        public static int files_stopped = 2131624015;
        public static int files_time_no_root = 2131624016;
        public static int files_time_note = 2131624017;
        public static int files_time_ok = 2131624018;
        public static int files_time_received = 2131624019;
        public static int files_title = 2131624020;
        public static int log_failed = 2131624024;
        public static int log_sending = 2131624025;
        public static int log_sent = 2131624026;
        public static int need_notification_access = 2131624127;
        public static int next = 2131624128;
        public static int no_bt_source = 2131624129;
        public static int no_nav_app = 2131624130;
        public static int no_tpms_app = 2131624131;
        public static int no_tracks = 2131624132;
        public static int pause = 2131624138;
        public static int play = 2131624139;
        public static int prev = 2131624140;
        public static int scanning = 2131624141;
        public static int source_usb = 2131624148;
        public static int tab_bt = 2131624150;
        public static int tab_local = 2131624151;
        public static int tpms_battery = 2131624152;
        public static int tpms_connected = 2131624153;
        public static int tpms_front_left = 2131624154;
        public static int tpms_front_right = 2131624155;
        public static int tpms_high = 2131624156;
        public static int tpms_hot = 2131624157;
        public static int tpms_leak = 2131624158;
        public static int tpms_lost = 2131624159;
        public static int tpms_low = 2131624160;
        public static int tpms_no_usb = 2131624161;
        public static int tpms_not_found = 2131624162;
        public static int tpms_ok = 2131624163;
        public static int tpms_open_failed = 2131624164;
        public static int tpms_open_teyes = 2131624165;
        public static int tpms_permission_denied = 2131624166;
        public static int tpms_rear_left = 2131624167;
        public static int tpms_rear_right = 2131624168;
        public static int tpms_retry = 2131624169;
        public static int tpms_temperature = 2131624170;
        public static int unknown_track = 2131624171;
        public static int update_later = 2131624172;
        public static int update_now = 2131624173;
        public static int update_title = 2131624174;
        public static int zero_time = 2131624175;

        private string() {}
    }

    public static final class style {
        public static int Theme_TS18Player = 2131690100;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 2131820544;

        private xml() {}
    }
}
