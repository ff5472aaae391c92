package com.syvitia.sdk.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.syvitia.sdk.IGGDeviceStorage;

/**
 * The ids that push requests carry: the device's, kept in IGGDeviceStorage, and the game's, from
 * the manifest's meta-data.
 */
public class IGGPushNotificationHelper {
    private static final String TAG = "IGGPushNotification";
    public static final String GAME_ID = "igg_game_id";

    public String getPushUIID(Context context) {
        return new IGGDeviceStorage(context).getUIID();
    }

    public String getPushUDID(Context context) {
        return new IGGDeviceStorage(context).getUDID();
    }

    /**
     * "" when the manifest gives no game id.
     */
    public String getPushGameId(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A numeric meta-data value comes back as an Integer.
            Object gameId = appInfo.metaData == null ? null : appInfo.metaData.get(GAME_ID);
            return gameId == null ? "" : String.valueOf(gameId);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "", e);
            return "";
        }
    }
}
