/*
 * Keeps the running application in a static field, set in onCreate; getInstance gives null before
 * that.
 */
package com.syvitia.sdk.unity;

import android.app.Application;

/**
 * The game's application class.
 */
public class GlobalApplication extends Application {
    private static GlobalApplication instance;

    public static GlobalApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
