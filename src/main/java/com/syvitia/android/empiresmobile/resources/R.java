package com.syvitia.android.empiresmobile.resources;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131558641;
        public static final int default_web_client_id = 2131558666;
        public static final int firebase_database_url = 2131558672;
        public static final int gcm_defaultSenderId = 2131558674;
        public static final int google_api_key = 2131558675;
        public static final int google_app_id = 2131558676;
        public static final int google_crash_reporting_api_key = 2131558677;
        public static final int google_storage_bucket = 2131558678;
        public static final int project_id = 2131558693;

        private string() {
        }
    }
}
