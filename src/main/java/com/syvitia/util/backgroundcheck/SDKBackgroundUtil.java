package com.syvitia.util.backgroundcheck;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SDKBackgroundUtil {

    /**
     * True when this app's process is the one the user sees.
     */
    public static boolean isIGGSDKAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
