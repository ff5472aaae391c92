package com.google.FirebaseCrashlytics.unity;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int com_crashlytics_android_build_id = 2131558643;
        public static final int com_google_firebase_crashlytics_unity_version = 2131558644;

        private string() {
        }
    }
}
