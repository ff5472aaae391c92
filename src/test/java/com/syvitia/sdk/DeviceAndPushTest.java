package com.syvitia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.syvitia.sdk.error.IGGWrapperException;
import com.syvitia.sdk.push.strategy.IGGSwitcherOfDeviceRegister;
import com.syvitia.sdk.deviceid.IGGDeviceIdCreater;
import com.syvitia.sdk.service.IGGMobileDeviceService;
import com.syvitia.sdk.service.IGGUserAgentGenerator;
import com.syvitia.sdk.unity.MyFirebaseMessagingService;
import com.syvitia.stubs.ReplacementServer;
import com.syvitia.unity.USDKActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndPushTest {
    private static final String GAME = "1051019902";

    private ReplacementServer server;
    private Application app;
    private IGGDeviceStorage storage;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(0).useAsProxy();
        Robolectric.buildActivity(USDKActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        storage = new IGGDeviceStorage(app);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void theDeviceIdIsMadeOnceAndKept() {
        String id = new IGGDeviceIdCreater().create(false);
        // No advertising id can be had on the main thread: a UUID stands in.
        assertTrue(id, id.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertEquals(id, new IGGDeviceIdCreater().create(false));
        assertEquals(id, new IGGDeviceIdCreater().create(true));
        assertEquals(id, storage.getUDID());

        app.getSharedPreferences(IGGDeviceStorage.storageName, Context.MODE_PRIVATE).edit().clear().commit();
        storage.setADID("ad-1");
        assertNotEquals("ad-1", new IGGDeviceIdCreater().create(true));
        app.getSharedPreferences(IGGDeviceStorage.storageName, Context.MODE_PRIVATE).edit().clear().commit();
        storage.setADID("ad-1");
        assertEquals("ad-1", new IGGDeviceIdCreater().create(false));
    }

    private static IGGWrapperException await(BlockingQueue<IGGWrapperException> results) throws InterruptedException {
        IGGWrapperException result = results.poll(10, TimeUnit.SECONDS);
        if (result == null) {
            throw new AssertionError("no answer");
        }
        return result;
    }

    private IGGWrapperException register(String pushToken, String oldPushToken) throws InterruptedException {
        BlockingQueue<IGGWrapperException> results = new ArrayBlockingQueue<>(1);
        new IGGMobileDeviceService().registerDevice(app, GAME, "android", pushToken, oldPushToken, "igg-9", "ad-1", results::add);
        return await(results);
    }

    private IGGWrapperException mark(String messageId) throws InterruptedException {
        BlockingQueue<IGGWrapperException> results = new ArrayBlockingQueue<>(1);
        new IGGMobileDeviceService().markMessage(app, messageId, "OFFLINE_READ", results::add);
        return await(results);
    }

    @Test
    public void aDeviceRegistersWithThePushServerInPlaceOfItsOldToken() throws Exception {
        storage.setUIID("uiid-1");
        storage.setUDID("udid-1");
        assertTrue(register("token-1", null).isNone());
        assertTrue(register("token-2", "token-1").isNone());

        assertNull(server.push.registration("token-1"));
        Map<String, String> registration = server.push.registration("token-2");
        assertEquals(GAME, registration.get("g_id"));
        assertEquals("igg-9", registration.get("iggid"));
        assertEquals("android", registration.get("d_type"));
        assertEquals("uiid-1", registration.get("IGG-UIID"));
        assertEquals("udid-1", registration.get("IGG-UDID"));
        assertEquals(new IGGUserAgentGenerator().generate(), registration.get("User-Agent"));
    }

    @Test
    public void aFailedRegistrationReachesItsCode() throws Exception {
        assertEquals("211003", register("", null).getCode());   // the server refuses it
        assertEquals("211001", register(null, null).getCode()); // no request can be made
        server.stop();
        assertEquals("211002", register("token-1", null).getCode());
    }

    @Test
    public void aMessageIsMarkedForARegisteredDeviceOnly() throws Exception {
        storage.setUDID("udid-1");
        register("token-1", null);
        assertTrue(mark("q-1").isNone());
        assertEquals("OFFLINE_READ", server.push.messageState("udid-1", "q-1"));

        assertEquals("211201", mark("").getCode());
        storage.setUDID("udid-unknown");
        assertEquals("211203", mark("q-1").getCode());
        server.stop();
        assertEquals("211202", mark("q-1").getCode());
    }

    @Test
    public void theSdkUserAgentNamesGameAppAndSdk() {
        assertEquals(GAME + "/1.0 " + System.getProperty("http.agent") + " IGGSDK/1.0.0",
                new IGGUserAgentGenerator().generate());
    }

    private static RemoteMessage message(String... keysAndValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("game@fcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            builder.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        return builder.build();
    }

    private static Intent contentIntent(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void pushMessagesAreShownBroadcastOrSkipped() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        service.onNewToken("fcm-token");

        service.onMessageReceived(message("af-uinstall-tracking", "x"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        service.onMessageReceived(message("msg", "Your castle is ready"));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Kingdoms Mobile", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your castle is ready", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(com.syvitia.sdk.unity.helper.R.drawable.notification_small_icon_em, shown.getSmallIcon().getResId());
        assertTrue(shown.extras.containsKey(Notification.EXTRA_LARGE_ICON));
        assertEquals(USDKActivity.class.getName(), contentIntent(shown).getComponent().getClassName());

        service.onMessageReceived(message("m_crm", "1", "msg", "A reply to your ticket"));
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(MyFirebaseMessagingService.ACTION_TSH_NOTIFICATION, broadcast.getAction());
        assertEquals("A reply to your ticket", broadcast.getStringExtra("msg"));
        assertEquals(1, shadowOf(notifications).size());

        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        service.onMessageReceived(message("m_crm", "1", "msg", "Another reply"));
        Notification notified = shadowOf(notifications).getNotification(1);
        assertEquals("Another reply", notified.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(USDKActivity.class.getName(), contentIntent(notified).getComponent().getClassName());
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void theRegisterThrottleLetsTheSameRegistrationThroughOnceIn10Seconds() {
        IGGSwitcherOfDeviceRegister switcher = new IGGSwitcherOfDeviceRegister();
        assertTrue(switcher.canRegister(GAME, "igg-9", "token-1"));
        assertFalse(switcher.canRegister(GAME, "igg-9", "token-1"));
        assertTrue(switcher.canRegister(GAME, "igg-9", "token-2"));
        switcher.registerForciblyNextTime();
        assertTrue(switcher.canRegister(GAME, "igg-9", "token-2"));
        // Robolectric leaves System.currentTimeMillis running: the last registration is aged by hand.
        long last = ReflectionHelpers.getField(switcher, "lastRegisteredDatetime");
        ReflectionHelpers.setField(switcher, "lastRegisteredDatetime", last - 9000);
        assertFalse(switcher.canRegister(GAME, "igg-9", "token-2"));
        ReflectionHelpers.setField(switcher, "lastRegisteredDatetime", last - 10000);
        assertTrue(switcher.canRegister(GAME, "igg-9", "token-2"));
    }
}
