package com.syvitia.sdk.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Hands each push message to the subclass's handler, which shows the SDK's own messages.
 */
public abstract class IGGFCMMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        getIGGPushMessageHandler().handle(remoteMessage);
    }

    protected abstract IGGPushMessageHandler getIGGPushMessageHandler();
}
