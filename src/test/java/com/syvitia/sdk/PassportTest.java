package com.syvitia.sdk;

import static com.syvitia.sdk.account.iggpassport.IGGPassportLoginManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.syvitia.sdk.account.iggpassport.IGGPassportHelper;
import com.syvitia.sdk.account.iggpassport.view.IGGPassportWebViewActivity;
import com.syvitia.unity.USDKActivity;
import com.syvitia.util.MD5;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PassportTest {

    private static Activity open(int scenario) {
        Robolectric.buildActivity(USDKActivity.class).setup();
        IGGPassportHelper.enterWeb(REQUEST_CODE_LOGIN, scenario, "1051019902", "sk", false, "3", "dev", "app", "UA", 0x123456);
        ShadowActivity.IntentForResult started = shadowOf(UnityPlayer.currentActivity).getNextStartedActivityForResult();
        assertEquals(REQUEST_CODE_LOGIN, started.requestCode);
        return Robolectric.buildActivity(IGGPassportWebViewActivity.class, started.intent).setup().get();
    }

    private static WebView web(Activity a) {
        return a.findViewById(R.id.wv_auth_content);
    }

    @Test
    public void eachScenarioLoadsItsPageWithSignedHeaders() {
        String tz = TimeZone.getDefault().getID();
        String[][] cases = {{"sign_in&timezone=@&for_audting=0", "for_audting=0&scenario=sign_in&timezone=@"},
                {"bind&timezone=@", "scenario=bind&timezone=@"}};
        for (int i = 0; i < 2; i++) {
            WebView wv = web(open(i + 1));
            assertEquals("https://accounts.example/embed/entry?scenario=" + cases[i][0].replace("@", tz),
                    shadowOf(wv).getLastLoadedUrl());
            assertEquals("UA", wv.getSettings().getUserAgentString());
            Map<String, String> h = shadowOf(wv).getLastAdditionalHttpHeaders();
            assertEquals("3", h.get("igg-ver"));
            String signed = "IGG-GameId=1051019902&IGG-NonceStr=" + h.get("igg-noncestr")
                    + "&IGG-UDID=dev&IGG-UIID=app&Resource=embed/entry&" + cases[i][1].replace("@", tz) + "sk";
            assertEquals(new MD5().getMD5ofStr(signed), h.get("igg-sign"));
            assertEquals("dev", h.get("igg-udid"));
            assertEquals("app", h.get("igg-uiid"));
        }
    }

    @Test
    public void resultPageCloseAndBackEndThePageWithTheirResults() {
        String result = "https://accounts.example/embed/result?";
        String[] pages = {result + "code=0&token=T1", result + "code=7&msg=no&token="};
        int[] codes = {RESULT_CODE_SUCEESS, RESULT_CODE_FAILED};
        for (int i = 0; i < 2; i++) {
            Activity a = open(1);
            shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), pages[i]);
            assertTrue(a.isFinishing());
            assertEquals(codes[i], shadowOf(a).getResultCode());
            Intent data = shadowOf(a).getResultIntent();
            assertEquals(i == 0 ? "T1" : "", data.getStringExtra(KEY_TOKEN));
            assertEquals(i == 0 ? "0" : "7", data.getStringExtra(KEY_EXCEPTION_CODE));
        }
        for (int id : new int[]{R.id.iv_close, R.id.rl_back, 0}) {
            Activity a = open(2);
            if (id != 0) {
                a.findViewById(id).performClick();
            } else {
                a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            assertTrue(a.isFinishing());
            assertEquals(RESULT_CODE_CANCEL, shadowOf(a).getResultCode());
        }
    }

    @Test
    public void anErrorOfTheLoginPageEndsItAndOtherErrorsAreIgnored() {
        for (String url : new String[]{"https://accounts.example/favicon.ico", "https://accounts.example/embed/login/index"}) {
            Activity a = open(1);
            WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{WebResourceRequest.class}, (p, m, args) -> Uri.parse(url));
            shadowOf(web(a)).getWebViewClient().onReceivedHttpError(web(a), request,
                    new WebResourceResponse("text/html", "utf-8", 500, "Error", null, null));
            assertEquals(url.endsWith("index"), a.isFinishing());
            if (a.isFinishing()) {
                assertEquals(RESULT_CODE_FAILED, shadowOf(a).getResultCode());
                assertEquals("114107", shadowOf(a).getResultIntent().getStringExtra(KEY_EXCEPTION_CODE));
            }
        }
    }

    @Test
    public void nativeAppIsAskedForTheScenarioByViewIntent() {
        Robolectric.buildActivity(USDKActivity.class).setup();
        IGGPassportHelper.enterNativeApp(REQUEST_CODE_BIND, 2, "1051019902", "sk", true, "3");
        ShadowActivity.IntentForResult started = shadowOf(UnityPlayer.currentActivity).getNextStartedActivityForResult();
        assertEquals(REQUEST_CODE_BIND, started.requestCode);
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals("igg://igggameassistant/auth?scenario=2&gameid=1051019902&secrekey=sk&for_audting=1&version=3",
                started.intent.getDataString());
    }
}
