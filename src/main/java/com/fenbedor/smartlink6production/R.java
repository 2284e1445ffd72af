package com.fenbedor.smartlink6production;

public final class R {

    private R() {
    }

    public static final class color {
        public static int ic_launcher_background = 2131100030;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131231331;
        public static int ic_launcher_foreground = 2131231332;
        public static int splash = 2131231813;

        private drawable() {
        }
    }

    public static final class id {
        public static final int callButtonsLandLayout = 2131296459;
        public static final int callButtonsLayout = 2131296460;
        public static final int callStatusTextView = 2131296462;
        public static final int hangUpButton = 2131296784;
        public static final int hangUpLandButton = 2131296785;
        public static final int pushToTalkButton = 2131297316;
        public static final int pushToTalkLandButton = 2131297317;
        public static final int pushToTalkLandOuterCircleButton = 2131297318;
        public static final int pushToTalkOuterCircleButton = 2131297319;
        public static final int rootLayout = 2131297417;
        public static final int snapshotButton = 2131297514;
        public static final int snapshotLandButton = 2131297515;
        public static final int streamFinishedView = 2131297547;
        public static final int videoLayout = 2131297836;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_call = 2131492928;
        public static int activity_main = 2131492942;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_background = 2131689473;
        public static int ic_launcher_foreground = 2131689474;
        public static int ic_launcher_round = 2131689475;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131886435;
        public static int custom_url_scheme = 2131887778;
        public static int default_web_client_id = 2131887782;
        public static int firebase_database_url = 2131887925;
        public static int gcm_defaultSenderId = 2131887930;
        public static int google_api_key = 2131887935;
        public static int google_app_id = 2131887936;
        public static int google_crash_reporting_api_key = 2131887937;
        public static int google_storage_bucket = 2131887938;
        public static int live = 2131888264;
        public static int package_name = 2131888542;
        public static int project_id = 2131889081;
        public static int title_activity_main = 2131889790;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131951626;
        public static int AppTheme_NoActionBar = 2131951628;
        public static int AppTheme_NoActionBarLaunch = 2131951629;

        private style() {
        }
    }

    public static final class xml {
        public static int config = 2132082688;
        public static int file_paths = 2132082689;

        private xml() {
        }
    }
}
