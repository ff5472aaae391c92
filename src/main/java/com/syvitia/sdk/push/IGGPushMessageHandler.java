/*
 * Turns push messages into notifications. handle keeps only SDK messages, as businessType classes
 * them. It packs the whole data map as JSON and the sent time into the launcher activity's intent,
 * and generateNotification posts that intent through a pending intent on the IGGSDK channel. The
 * subclass supplies title, icons and id, and generateNotification can be overridden to change how
 * the notification is posted.
 */
package com.syvitia.sdk.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.tsh.util.LaunchActivityFinder;

import org.json.JSONObject;

import java.util.Map;

/**
 * Shows the SDK's push messages as notifications that open the launcher activity; the subclass
 * gives their title, icons and id.
 */
public abstract class IGGPushMessageHandler {
    /**
     * Every notification goes to this one channel, created on demand.
     */
    public static final String CHANNEL_ID = "IGGSDK";
    public static final String KEY_DATA = "data";
    public static final String KEY_TIME = "time";

    private final Context context;

    public IGGPushMessageHandler(Context context) {
        this.context = context;
    }

    protected abstract String notificationTitle();

    protected abstract int notificationLargeIcon();

    protected abstract int notificationSmallIcon();

    protected abstract int notificationId();

    /**
     * Help-centre (CRM) messages carry m_crm; every other message is the SDK's.
     */
    public static IGGSDKConstant.PushMessageBusinessType businessType(Map<String, String> data) {
        return data.containsKey("m_crm") ? IGGSDKConstant.PushMessageBusinessType.CRM
                : IGGSDKConstant.PushMessageBusinessType.SDK;
    }

    /**
     * Shows the message if it is the SDK's; false if it is left to the caller.
     */
    public boolean handle(RemoteMessage remoteMessage) {
        // A help-centre message returns false here, leaving it to the caller; the notification
        // text is the msg value.
        Map<String, String> data = remoteMessage.getData();
        if (businessType(data) != IGGSDKConstant.PushMessageBusinessType.SDK) {
            return false;
        }
        // The data map becomes one JSON string and the sent time its millisecond count as text;
        // the launched activity reads them back under data and time.
        return generateNotification(context, data.get("msg"), new JSONObject(data).toString(),
                String.valueOf(remoteMessage.getSentTime()), LaunchActivityFinder.INSTANCE.getLaunchActivityClass(context));
    }

    /**
     * Posts the message; its notification opens classImpl with the message's data and time.
     */
    protected boolean generateNotification(Context context, String message, String dataString, String dataTime, Class<?> classImpl) {
        // The id serves as both the pending intent's request code and the notification id, so with
        // a fixed id each new message replaces the last one and FLAG_UPDATE_CURRENT swaps in its
        // extras.
        int id = notificationId();
        Intent intent = new Intent(context, classImpl);
        intent.putExtra(KEY_DATA, dataString);
        intent.putExtra(KEY_TIME, dataTime);
        // FLAG_IMMUTABLE states the pending intent's mutability, which Android 12 and later
        // require.
        PendingIntent pending = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0; creating one with an existing id adds no second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "IGG", NotificationManager.IMPORTANCE_HIGH));
        }
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(notificationTitle())
                .setContentText(message)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(notificationSmallIcon())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), notificationLargeIcon()))
                .setAutoCancel(true)
                .setContentIntent(pending).build();
        notificationManager.notify(id, notification);
        return true;
    }
}
