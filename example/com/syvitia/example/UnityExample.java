/*
 * Runs as a Robolectric test, or as a program through main, and plays the game's Unity side
 * against the SDK. It starts the manifest's launcher activity and prints the TSH version, device
 * id and user agent. It then opens the help-centre panel through a compact proxy and prints its
 * page, posts a support message, feeds in a push and waits for the unread count. Last it registers
 * the device and marks a message, printing each outcome. The steps run in this order because the
 * panel, the message and the registration all use the game activity and the game id read from it.
 */
package com.syvitia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.syvitia.sdk.deviceid.IGGDeviceIdCreater;
import com.syvitia.sdk.error.IGGWrapperException;
import com.syvitia.sdk.push.IGGPushNotificationHelper;
import com.syvitia.sdk.realname.listener.IGGGetSSOTokenListener;
import com.syvitia.sdk.service.IGGMobileDeviceService;
import com.syvitia.sdk.service.IGGUserAgentGenerator;
import com.syvitia.sdk.tsh.TSHHelper;
import com.syvitia.stubs.ReplacementServer;
import com.syvitia.tsh.IGGTSHybrid;
import com.syvitia.tsh.R;
import com.syvitia.tsh.compact.TSHCompactProxy;
import com.syvitia.tsh.net.ClientFactory;
import com.syvitia.tsh.net.ResponseListener;
import com.syvitia.tsh.ui.TSHybridWebViewController;
import com.syvitia.unity.USDKActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * README's start: plays Unity's part, no more. Robolectric is Android here: it starts the launcher
 * activity of the manifest, then the example makes calls that Unity's scripts make and prints what
 * comes back. The servers are the replacement server whose port is given as http.proxyPort, else
 * one started here.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    /**
     * The same token is given to the panel through the proxy and sent in the support message.
     */
    private static final String SSO_TOKEN = "example-player";

    /**
     * Runs the test class without an outside runner, prints each failure's trace to stderr, and
     * exits with 0 when all passed and 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(UnityExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static void print(String what, Object value) {
        System.out.println(what + ": " + value);
    }

    /**
     * Waits up to 10 seconds for one result and gives "done" for a none exception, the exception
     * itself for an error, and null when nothing arrived in time.
     */
    private static Object outcome(BlockingQueue<IGGWrapperException> results) throws InterruptedException {
        IGGWrapperException result = results.poll(10, TimeUnit.SECONDS);
        return result != null && result.isNone() ? "done" : result;
    }

    @Test
    public void playUnitysPart() throws Exception {
        // A server is started here only when http.proxyPort is unset or empty; otherwise server
        // stays null and the given one is used.
        ReplacementServer server = System.getProperty("http.proxyPort", "").isEmpty() ? ReplacementServer.start(0).useAsProxy() : null;
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, as a launch would.
        Robolectric.buildActivity(USDKActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // The game activity is read from UnityPlayer.currentActivity, where a Unity script finds
        // it.
        Activity game = UnityPlayer.currentActivity;
        print("started", game.getClass().getName());

        IGGTSHybrid tsh = TSHHelper.getTSHybridInstance();
        print("TSH version", tsh.getVersionName());
        print("device id", new IGGDeviceIdCreater().create(false));
        print("SDK user agent", new IGGUserAgentGenerator().generate());

        // Read from the manifest's igg_game_id meta-data; "" when it is absent.
        String gameId = new IGGPushNotificationHelper().getPushGameId(game);
        // The proxy must be in place before the panel opens, because the panel builds its page URL
        // from this game id and token.
        tsh.setTSHCompactProxy(new TSHCompactProxy() {
            @Override
            public String getGameId() {
                return gameId;
            }

            @Override
            public void getSSOToken(IGGGetSSOTokenListener listener) {
                // The token is given at once, so the panel loads its URL during setup() and
                // getLastLoadedUrl already shows it below.
                listener.onGotten(SSO_TOKEN);
            }
        });
        tsh.showPanel(game);
        // showPanel only starts an intent, which Robolectric records without creating the
        // activity; the controller is built here from that recorded intent.
        Activity panel = Robolectric.buildActivity(TSHybridWebViewController.class, shadowOf(game).getNextStartedActivity()).setup().get();
        print("help centre page", shadowOf((WebView) panel.findViewById(R.id.wv_tsh)).getLastLoadedUrl());
        tsh.closePanel();

        // A message for the player arrives at the support server, then its push at the game.
        Map<String, String> message = new HashMap<>();
        message.put("game", gameId);
        message.put("sso_token", SSO_TOKEN);
        new ClientFactory().createClient().post("http://support.example/messages", null, message, new ResponseListener() {
            @Override
            public void onProgress(float percent) {
            }

            @Override
            public void onSuccess(byte[] data) {
                print("support server", new String(data, StandardCharsets.UTF_8));
            }

            @Override
            public void onFailure(Exception e) {
                print("support server", e);
            }
        });
        // The callback may come on any thread, so it feeds a queue that the test waits on for up
        // to 10 seconds; poll gives null if no count arrives.
        BlockingQueue<Integer> counts = new ArrayBlockingQueue<>(1);
        tsh.setUnreadMessageCountCallback(counts::add);
        // The data carries m_crm, the key that IGGPushMessageHandler.businessType classes as a
        // help-centre message.
        tsh.didReceiveRemoteNotifications(Collections.singletonMap("m_crm", "1"));
        print("unread messages", counts.poll(10, TimeUnit.SECONDS));

        // One queue of capacity one serves both calls; each outcome call takes the result out, so
        // the queue is empty again before the next call.
        BlockingQueue<IGGWrapperException> results = new ArrayBlockingQueue<>(1);
        new IGGMobileDeviceService().registerDevice(game, gameId, "android", "example-push-token", null, "example-igg-id", "", results::add);
        print("device registration", outcome(results));
        new IGGMobileDeviceService().markMessage(game, "example-message", "OFFLINE_READ", results::add);
        print("message marking", outcome(results));
        // Only a server started by this test is stopped.
        if (server != null) {
            server.stop();
        }
    }
}
