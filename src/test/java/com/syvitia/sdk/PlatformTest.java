package com.syvitia.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.syvitia.android.kingdomsmobile.wxapi.WXPayEntryActivity;
import com.syvitia.sdk.general_payment.IGGWXPayEntryActivityStub;
import com.syvitia.sdk.service.request.IGGServerListDecryptUtilsWrapper;
import com.syvitia.sdk.unity.GetGoogleAccountTokenProxyActivity;
import com.syvitia.unity.USDKActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    private Activity game;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(USDKActivity.class).setup().get();
    }

    @Test
    public void googleTokenFlowsStartAndARefusalReportsFalse() {
        List<String> results = new ArrayList<>();
        for (int legacy = 0; legacy < 2; legacy++) {
            // Sign-in's activity must be in the app's manifest; the legacy picker is Play services' own.
            shadowOf(app).checkActivities(legacy == 0);
            if (legacy == 0) GetGoogleAccountTokenProxyActivity.fetchToken((ok, token) -> results.add(ok + token));
            else GetGoogleAccountTokenProxyActivity.fetchTokenLegacy((ok, token) -> results.add(ok + token));
            Intent proxyIntent = shadowOf(game).getNextStartedActivityForResult().intent;
            Activity proxy = Robolectric.buildActivity(GetGoogleAccountTokenProxyActivity.class, proxyIntent).setup().get();
            ShadowActivity.IntentForResult flow = shadowOf(proxy).getNextStartedActivityForResult();
            assertNotNull(flow.intent);
            shadowOf(proxy).receiveResult(flow.intent, Activity.RESULT_CANCELED, new Intent());
            assertTrue(proxy.isFinishing());
        }
        assertEquals(List.of("false", "false"), results);
    }

    @Test
    public void weChatPayEntryHandsOnOnlyWeChatsPayResponse() {
        Activity stranger = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        assertTrue(stranger.isFinishing());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        PayResp resp = new PayResp();
        resp.errCode = -2;
        resp.prepayId = "wx1";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        Intent fromWeChat = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat).setup().get();
        assertTrue(entry.isFinishing());
        Intent result = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(IGGWXPayEntryActivityStub.ACTION_WX_PAY_RESULT, result.getAction());
        assertEquals(-2, result.getIntExtra(IGGWXPayEntryActivityStub.KEY_ERR_CODE, 0));
        assertEquals("wx1", result.getStringExtra(IGGWXPayEntryActivityStub.KEY_PREPAY_ID));
    }

    @Test
    public void serverListDecryptRunsOverThePlaceholderKeyImage() {
        assertNull(IGGServerListDecryptUtilsWrapper.decrypt("1a2b3c"));
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("ServerListDecrypt");
        assertEquals("RSAPKey:", log.get(log.size() - 1).msg);
    }
}
