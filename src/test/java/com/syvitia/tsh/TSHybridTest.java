/*
 * Tests the TSH hybrid panel end to end. IGGTSHybrid from TSHHelper starts
 * TSHybridWebViewController activities whose WebView loads pages built by GameUrls, keeps the
 * session cookie, reloads on push notifications and uploads picked images through a JavaScript
 * bridge and UploadFileManager. Each test sends HTTP through a ReplacementServer used as proxy and
 * installs a TSHCompactProxy that supplies the game id and hands back an SSO token at once, so no
 * login runs. tearDown stops the server and clears the proxy system properties so later tests
 * connect directly.
 */
package com.syvitia.tsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.syvitia.sdk.payment.IIGGRepayment;
import com.syvitia.sdk.realname.listener.IGGGetSSOTokenListener;
import com.syvitia.sdk.tsh.TSHHelper;
import com.syvitia.stubs.ReplacementServer;
import com.syvitia.tsh.compact.TSHCompactProxy;
import com.syvitia.tsh.ui.TSHybridWebViewController;
import com.syvitia.tsh.upload.UploadFileManager;
import com.syvitia.tsh.upload.UploadStateListener;
import com.syvitia.tsh.util.GameUrls;
import com.syvitia.tsh.util.SessionCookies;
import com.syvitia.tsh.util.UserAgentBuilder;
import com.syvitia.unity.USDKActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TSHybridTest {
    /**
     * The game id reported by the proxy, which the expected URLs and user agent are built from.
     */
    private static final String GAME = "1051019902";
    /**
     * The token the proxy hands back at once; the support server's messages are keyed by it.
     */
    private static final String TOKEN = "sso-1";

    private ReplacementServer server;
    private Activity game;
    private final IGGTSHybrid tsh = TSHHelper.getTSHybridInstance();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port.
        server = ReplacementServer.start(0).useAsProxy();
        game = Robolectric.buildActivity(USDKActivity.class).setup().get();
        tsh.setTSHCompactProxy(new TSHCompactProxy() {
            @Override
            public String getGameId() {
                return GAME;
            }

            @Override
            public void getSSOToken(IGGGetSSOTokenListener listener) {
                listener.onGotten(TOKEN);
            }
        });
        // Appearance is set back to null so one test's colors and icons do not carry over into the
        // next.
        tsh.setAppearance(null);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * showPanel and the get...Panel methods only produce intents, so the test builds the activity
     * itself and runs it through setup to load its page.
     */
    private TSHybridWebViewController open(Intent intent) {
        return Robolectric.buildActivity(TSHybridWebViewController.class, intent).setup().get();
    }

    /**
     * wv_tsh is the panel's WebView.
     */
    private static WebView webView(Activity panel) {
        return panel.findViewById(R.id.wv_tsh);
    }

    @Test
    public void eachPanelEntryLoadsItsPageForTheGameAndPlayerWithTheAppearance() {
        // The icon is passed as the decimal text of a resource id; with "0" in the second slot the
        // close button keeps tsh_icon_back_to_game.
        int backIcon = R.drawable.tsh_icon_back_to_game;
        tsh.setAppearance(TSHHelper.createTSHybridAppearance(String.valueOf(backIcon), "0", "#112233"));
        tsh.showPanel(game);
        // showPanel only starts an activity on the game, so the panel is built from the recorded
        // intent.
        TSHybridWebViewController panel = open(shadowOf(game).getNextStartedActivity());

        // The proxy answers the token synchronously, so the page URL already carries it after
        // setup.
        assertEquals(GameUrls.INSTANCE.buildServiceUrl(panel, GAME, TOKEN), shadowOf(webView(panel)).getLastLoadedUrl());
        assertTrue(shadowOf(webView(panel)).getLastLoadedUrl().startsWith("https://"));
        assertEquals(UserAgentBuilder.buildUserAgent(panel, tsh.getVersionName()), webView(panel).getSettings().getUserAgentString());
        // The header background is a ColorDrawable holding the parsed hex color.
        assertEquals(Color.parseColor("#112233"), ((ColorDrawable) panel.findViewById(R.id.rl_header).getBackground()).getColor());
        ImageView back = panel.findViewById(R.id.iv_back_content);
        assertEquals(backIcon, shadowOf(back.getDrawable()).getCreatedFromResId());
        ImageView exit = panel.findViewById(R.id.iv_close);
        assertEquals(R.drawable.tsh_icon_back_to_game, shadowOf(exit.getDrawable()).getCreatedFromResId());

        // The services and repayment entries return intents, each loading its own URL for the same
        // game and token.
        assertEquals(GameUrls.INSTANCE.buildListUrl(game, GAME, TOKEN),
                shadowOf(webView(open(tsh.getServicesPanel(game)))).getLastLoadedUrl());
        assertEquals(GameUrls.INSTANCE.buildRepaymentUrl(game, GAME, TOKEN),
                shadowOf(webView(open(tsh.getRepaymentPanel(game)))).getLastLoadedUrl());
    }

    @Test
    public void thePanelKeepsTheSessionCookieGoesBackOrClosesAndReloadsOnNotification() {
        // The controller is kept so the test can destroy this first panel later.
        ActivityController<TSHybridWebViewController> first =
                Robolectric.buildActivity(TSHybridWebViewController.class, tsh.getServicesPanel(game)).setup();
        TSHybridWebViewController panel = first.get();
        WebView page = webView(panel);
        String url = shadowOf(page).getLastLoadedUrl();
        // Of the two cookies, only TSH_SESSION must be copied into SessionCookies.
        CookieManager.getInstance().setCookie(url, "lang=en");
        CookieManager.getInstance().setCookie(url, "TSH_SESSION=s3ss10n");
        // The page-finished callback is what captures the cookie.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertEquals("s3ss10n", SessionCookies.INSTANCE.getCookie(panel, SessionCookies.INSTANCE.getSessionCookieName(), ""));

        // A map containing m_crm makes the open panel reload once the main looper runs.
        tsh.didReceiveRemoteNotifications(Collections.singletonMap("m_crm", "1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(page).getReloadInvocations());

        // With history, the back icon goes back in the page instead of finishing the panel.
        shadowOf(page).setCanGoBack(true);
        panel.findViewById(R.id.iv_back_content).performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(panel.isFinishing());
        tsh.closePanel();
        assertTrue(panel.isFinishing());

        // Reopened at once: Android destroys the old panel after the new one is created.
        tsh.showPanel(game);
        // The new panel exists before the first is destroyed; the following notification must
        // still reload the new panel exactly once.
        WebView reopened = webView(open(shadowOf(game).getNextStartedActivity()));
        first.destroy();
        tsh.didReceiveRemoteNotifications(Collections.singletonMap("m_crm", "1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(reopened).getReloadInvocations());
    }

    @Test
    public void anUnreadMessagePushFetchesTheCountFromTheSupportServer() throws Exception {
        // Three messages, two for this player's token, so an unread count of 2 shows the other
        // player's message is not counted.
        server.support.addMessage(GAME, TOKEN);
        server.support.addMessage(GAME, TOKEN);
        server.support.addMessage(GAME, "another player");
        // Capacity 1: a second callback before the poll would make add throw.
        BlockingQueue<Integer> counts = new ArrayBlockingQueue<>(1);
        tsh.setUnreadMessageCountCallback(counts::add);

        // The JSON form with m_crm returns true and starts the fetch; poll waits because the count
        // arrives asynchronously.
        assertTrue(tsh.didReceiveRemoteNotifications(new JSONObject().put("m_crm", "1")));
        assertEquals(Integer.valueOf(2), counts.poll(10, TimeUnit.SECONDS));
        // Without m_crm, both the map and JSON forms return false.
        assertFalse(tsh.didReceiveRemoteNotifications(Collections.singletonMap("msg", "hi")));
        assertFalse(tsh.didReceiveRemoteNotifications(new JSONObject().put("msg", "hi")));
    }

    /** The page picks two images for a ticket item; each state the page is told, in order. */
    private List<JSONObject> pickAndUpload(TSHybridWebViewController panel, String itemId) throws Exception {
        // A 300 by 200 PNG in the cache directory stands in for what the user picks.
        File picked = new File(panel.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 40, 40));
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The page's bridge object is fetched from the WebView under JS_BRIDGE and called
        // directly, as the page would.
        Object bridge = shadowOf(webView(panel)).getJavascriptInterface(TSHybridWebViewController.JS_BRIDGE);
        ((TSHybridWebViewController.TicketImageBridge) bridge).pickImages(itemId);
        // pickImages starts a GET_CONTENT chooser that allows several items.
        ShadowActivity.IntentForResult pick = shadowOf(panel).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // Only one file comes back, although two could be picked.
        shadowOf(panel).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        List<JSONObject> states = new ArrayList<>();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        String told = null;
        // Robolectric's clock stands still: the wait is counted in sleeps.
        int waits = 0;
        // Stops at a success or failure state, or after 1000 idle sleeps of 20 ms, about 20
        // seconds of waiting.
        while (waits < 1000 && (states.isEmpty() || !states.get(states.size() - 1).getString("state").matches("success|failure"))) {
            if (main.isIdle()) {
                Thread.sleep(20);
                waits++;
                continue;
            }
            // Runs one queued main-thread task, then checks whether it evaluated new JavaScript.
            main.runOneTask();
            String js = shadowOf(webView(panel)).getLastEvaluatedJavascript();
            // Each new script is a call such as f({...}); the text between the first '(' and the
            // last character is the JSON state.
            if (js != null && js != told) {
                told = js;
                states.add(new JSONObject(js.substring(js.indexOf('(') + 1, js.length() - 1)));
            }
        }
        return states;
    }

    @Test
    public void thePageUploadsAPickedImageWithTheSessionCookieAndIsToldEachState() throws Exception {
        TSHybridWebViewController panel = open(tsh.getServicesPanel(game));
        // A non-empty session cookie lets the upload go through.
        SessionCookies.INSTANCE.putCookie(panel, SessionCookies.INSTANCE.getSessionCookieName(), "s3ss10n");
        List<JSONObject> states = pickAndUpload(panel, "item-7");

        // The first state is start, the last success, and the one before success reports 100
        // percent progress.
        assertEquals("start", states.get(0).getString("state"));
        assertEquals("success", states.get(states.size() - 1).getString("state"));
        assertEquals(100.0, states.get(states.size() - 2).getDouble("progress"), 0);
        Map<String, byte[]> stored = server.support.images("item-7");
        assertEquals(1, stored.size());
        byte[] image = stored.values().iterator().next();
        // JPEG data begins with the bytes 0xFF 0xD8, so the picked PNG was re-encoded before
        // upload.
        assertTrue("a JPEG", (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8);
        // Re-encoding kept the 300-pixel width.
        assertEquals(300, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
        assertTrue(states.get(states.size() - 1).getString("result").contains("\"itemId\":\"item-7\""));
    }

    @Test
    public void anUploadWithoutASessionIsRefusedAndACancelledTaskIsDropped() throws Exception {
        TSHybridWebViewController panel = open(tsh.getServicesPanel(game));
        // An empty session cookie must end in failure with nothing stored on the server.
        SessionCookies.INSTANCE.putCookie(panel, SessionCookies.INSTANCE.getSessionCookieName(), "");
        List<JSONObject> states = pickAndUpload(panel, "item-8");
        JSONObject last = states.get(states.size() - 1);
        assertEquals("failure", last.getString("state"));
        assertTrue(server.support.images("item-8").isEmpty());

        // The shared manager keeps tasks after failure; cancelling by the reported taskId removes
        // exactly one.
        UploadFileManager uploads = UploadFileManager.Companion.getSharedInstance();
        int tasks = uploads.getTaskCount();
        Object bridge = shadowOf(webView(panel)).getJavascriptInterface(TSHybridWebViewController.JS_BRIDGE);
        ((TSHybridWebViewController.TicketImageBridge) bridge).cancelUpload(last.getString("taskId"));
        assertEquals(tasks - 1, uploads.getTaskCount());
    }

    @Test
    public void eachImageIsToldThroughTheListenerOfItsOwnFileAndItsTaskThreadEnds() throws Exception {
        // Records "who method" for every listener call, in arrival order.
        BlockingQueue<String> told = new ArrayBlockingQueue<>(100);
        ArrayList<UploadStateListener> listeners = new ArrayList<>();
        // One recording listener per file, paired by position with the paths below.
        for (String who : new String[]{"empty", "picked"}) {
            listeners.add((UploadStateListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{UploadStateListener.class}, (p, m, args) -> told.add(who + " " + m.getName())));
        }
        UploadFileManager uploads = UploadFileManager.Companion.getSharedInstance();
        // The first path is empty and the second names a file that does not exist.
        uploads.uploadFiles("item-9", game, new ArrayList<>(Arrays.asList("", new File(game.getCacheDir(), "none.png").getPath())), listeners);

        // The first thing told comes from the second listener, so the empty path produced no
        // callback before it.
        String last = told.poll(10, TimeUnit.SECONDS);
        assertEquals("picked onStart", last);
        // Until a terminal state arrives, every message must belong to the second file's listener.
        while (!last.matches(".*(onSuccess|onFailure)")) {
            last = told.poll(10, TimeUnit.SECONDS);
            assertTrue(last.startsWith("picked "));
        }
        // Reads the manager's private task list; the last task's executor ending within 10 seconds
        // shows its thread stops after the upload.
        List<?> tasks = ReflectionHelpers.getField(uploads, "tasks");
        ExecutorService executor = ReflectionHelpers.getField(tasks.get(tasks.size() - 1), "executor");
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
    }

    @Test
    public void versionUserAgentAndRepaymentHook() {
        assertEquals("1.2.0-beta.1.0", tsh.getVersionName());
        // The user agent is the game id plus "/1.0", then the system http.agent, then "IGGTSH/"
        // and the version name.
        assertEquals(GAME + "/1.0 " + System.getProperty("http.agent") + " IGGTSH/1.2.0-beta.1.0",
                UserAgentBuilder.buildUserAgent(game, tsh.getVersionName()));

        boolean[] destroyed = {false};
        // The lambda implements IIGGRepayment's single method, which destroy is expected to call.
        IIGGRepayment repayment = () -> destroyed[0] = true;
        tsh.registerRepayment(repayment);
        assertEquals(repayment, tsh.getRepayment());
        tsh.destroy();
        assertTrue(destroyed[0]);
    }
}
