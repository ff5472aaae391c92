/*
 * Handles Firebase push messages for the app on top of the SDK's FCM service. New tokens go to
 * AppsFlyer for uninstall tracking, and AppsFlyer's uninstall-tracking messages are dropped before
 * the SDK sees them. Every other message goes to the SDK handler first; if TSHybrid also claims
 * the data, its "msg" text is broadcast while the app is in the foreground and shown as a system
 * notification otherwise. getIGGPushMessageHandler supplies the title, icons and ids the SDK uses
 * for its own notifications.
 */
package com.syvitia.sdk.unity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.RemoteMessage;
import com.syvitia.sdk.push.IGGFCMMessagingService;
import com.syvitia.sdk.push.IGGPushMessageHandler;
import com.syvitia.sdk.unity.helper.R;
import com.syvitia.tsh.IGGTSHybrid;
import com.syvitia.unity.USDKActivity;
import com.syvitia.util.backgroundcheck.SDKBackgroundUtil;

import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends IGGFCMMessagingService {
    /**
     * Action of the broadcast that carries a TSHybrid message's "msg" text while the app is in the
     * foreground.
     */
    public static final String ACTION_TSH_NOTIFICATION = "ACTION_TSH_NOTIFICATION";
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onNewToken(String token) {
        // AppsFlyer GCM Token
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Returning before super keeps the SDK handler from processing AppsFlyer
        // uninstall-tracking messages.
        if (remoteMessage.getData().containsKey("af-uinstall-tracking")) {
            // Is AppsFlyer GCM Message
            return;
        }
        super.onMessageReceived(remoteMessage);
        Map<String, String> messageData = remoteMessage.getData();
        //Is TSHybrid Message
        if (IGGTSHybrid.Companion.sharedInstance().didReceiveRemoteNotifications(messageData)) {
            if (SDKBackgroundUtil.isIGGSDKAppInForeground(this)) {
                Intent intent = new Intent(ACTION_TSH_NOTIFICATION);
                intent.putExtra("msg", messageData.get("msg"));
                sendBroadcast(intent);
            } else {
                // Tapping the notification opens USDKActivity; request code 1 with
                // FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it for each message.
                Intent intent = new Intent(this, USDKActivity.class);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                PendingIntent pending = PendingIntent.getActivity(GlobalApplication.getInstance(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Notification channels exist from API 26 on; creating a channel that already
                // exists has no effect, so this can run for every message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    final NotificationChannel channel = new NotificationChannel("100001", "TS", NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(channel);
                }
                Notification notification = new NotificationCompat.Builder(this, "100001")
                        .setContentTitle(getApplicationContext().getString(R.string.app_name))
                        .setContentText(messageData.get("msg"))
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.notification_small_icon_em)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notification_icon_em))
                        .setAutoCancel(true)
                        .setContentIntent(pending).build();
                // The fixed id 1 means a newer TSHybrid notification replaces the previous one
                // rather than stacking.
                notificationManager.notify(1, notification); // 通过通知管理器发送通知
            }
        }

    }

    /**********
     * 根据需求各类参数重载
     **********/
    @Override
    protected IGGPushMessageHandler getIGGPushMessageHandler() {
        return new IGGPushMessageHandler(getApplicationContext()) {

            // Ids drawn from 0 to 49999 let SDK notifications stack; two can still get the same
            // id, and then the later one replaces the earlier.
            private int randomIntValue() {
                Random random = new Random();
                int rand = random.nextInt(50000);
                Log.i(TAG, "randomIntValue:" + rand);
                return rand;
            }

            @Override
            protected String notificationTitle() {
                return MyFirebaseMessagingService.this.getApplicationContext().getString(R.string.app_name);
            }

            @Override
            protected int notificationLargeIcon() {
                return R.drawable.notification_icon_em;
            }

            @Override
            protected int notificationSmallIcon() {
                return R.drawable.notification_small_icon_em;
            }

            @Override
            protected int notificationId() {
                return randomIntValue();
            }

            @Override
            protected boolean generateNotification(Context context, String message, String dataString, String dataTime, Class<?> classImpl) {
                return super.generateNotification(context, message, dataString, dataTime, classImpl);
            }
        };
    }
}
