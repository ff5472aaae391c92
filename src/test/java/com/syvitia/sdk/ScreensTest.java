/*
 * Robolectric tests for the SDK's dialogs, driven on a USDKActivity built before each test. They
 * cover the real-name panel that waits for an SSO token before loading its verify page, the
 * distributor store opener with and without a confirmation dialog, the standalone confirmation
 * dialog, and localized strings chosen by game id. A calls list records every listener callback so
 * tests can assert their order. Dialogs are found through Robolectric's latest-dialog shadows, and
 * the main looper is idled after clicks so work queued by them runs before the assertions.
 */
package com.syvitia.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;

import com.syvitia.sdk.apprating.AppRatingConfirmationDialog;
import com.syvitia.sdk.apprating.DistributorAppStore;
import com.syvitia.sdk.realname.IGGRealNameVerificationPanelHelper;
import com.syvitia.sdk.realname.listener.IGGGetSSOTokenListener;
import com.syvitia.sdk.utils.common.IGGLocalizationHelper;
import com.syvitia.unity.USDKActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The SDK calls below never receive this activity, yet the store tests read the intents they
     * start from it.
     */
    private Activity game;
    /**
     * Callbacks append "ok", "cancel" or "close"; tests compare the whole list, so both order and
     * count matter.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void startGame() {
        // setup() takes the activity through create, start and resume, so it is live when SDK
        // calls look for a host.
        game = Robolectric.buildActivity(USDKActivity.class).setup().get();
    }

    /**
     * Implements both confirmation listener interfaces so one object serves
     * openStoreWithConfirmation and AppRatingConfirmationDialog.setListener.
     */
    private class Listener implements DistributorAppStore.IGGAppRatingConfirmationListener,
            AppRatingConfirmationDialog.IGGAppRatingConfirmationListener {
        public void onOK() { calls.add("ok"); }
        public void onCancel() { calls.add("cancel"); }
    }

    @Test
    public void realNamePanelWaitsForTheTokenThenLoadsTheVerifyPageAndReportsClose() {
        // One-element array lets the lambda hand the token listener out, so the test decides when
        // the token "arrives".
        IGGGetSSOTokenListener[] tokenListener = new IGGGetSSOTokenListener[1];
        // Round 0 closes through closePanel and round 1 through the back button; each must report
        // one close, and the second round shows the panel opens again after closing.
        for (int i = 0; i < 2; i++) {
            IGGRealNameVerificationPanelHelper.showPanel("key", "m1", "g1", l -> tokenListener[0] = l, () -> calls.add("close"));
            Dialog panel = ShadowDialog.getLatestDialog();
            assertTrue(panel.isShowing());
            assertEquals(View.VISIBLE, panel.findViewById(R.id.rl_loading).getVisibility());
            assertEquals(View.INVISIBLE, panel.findViewById(R.id.rl_content_root).getVisibility());
            // Before the token, loading is visible and content invisible; onGotten swaps them and
            // loads the page.
            tokenListener[0].onGotten("tok");
            assertEquals(View.VISIBLE, panel.findViewById(R.id.rl_content_root).getVisibility());
            assertEquals(View.INVISIBLE, panel.findViewById(R.id.rl_loading).getVisibility());
            WebView page = panel.findViewById(R.id.wv_auth_content);
            // The verify URL carries the token, then the m and g ids passed to showPanel, in that
            // order.
            assertEquals("https://verify.sdk.example/cn/user?sso_token=tok&m_id=m1&g_id=g1", shadowOf(page).getLastLoadedUrl());
            // Either close path must end with the panel hidden and the close callback called.
            if (i == 0) IGGRealNameVerificationPanelHelper.closePanel();
            else panel.findViewById(R.id.rl_back).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(panel.isShowing());
            // calls is not cleared between rounds, so it holds 1 entry after round 0 and 2 after
            // round 1.
            assertEquals(i + 1, calls.size());
        }
    }

    @Test
    public void storeOpensInTheMarketAppWhenInstalledElseInTheBrowser() {
        DistributorAppStore store = new DistributorAppStore("Market", "1051019902", "com.market", "https://market.example/app");
        // With no com.market package installed, openStore falls back to the web URL and sets no
        // target package.
        store.openStore();
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals("https://market.example/app", browser.getDataString());
        assertNull(browser.getPackage());
        PackageInfo market = new PackageInfo();
        market.packageName = "com.market";
        shadowOf(game.getPackageManager()).installPackage(market);
        store.openStore();
        Intent app = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("market://details?id=" + game.getPackageName(), app.getDataString());
        assertEquals("com.market", app.getPackage());
    }

    @Test
    public void confirmationSpeaksTheGameLanguageAndRoutesRateAndLater() {
        // The id 1051089902 picks the eighth entry of the table in
        // tipsComeInTheGameIdsLanguageElseEnglish, so the dialog is in Japanese; the store name
        // fills the tip's %s placeholder in the title.
        DistributorAppStore store = new DistributorAppStore("Market", "1051089902", "com.market", "https://market.example/app");
        // The negative button is clicked in the first round and the positive in the second, each
        // on a fresh dialog.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            store.openStoreWithConfirmation(new Listener());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Marketで評価しますか？", shadowOf(dialog).getTitle().toString());
            assertEquals("後で", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            assertEquals("評価する", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            dialog.getButton(button).performClick();
            ShadowLooper.idleMainLooper();
        }
        // "Later" gives cancel and starts nothing; "Rate" gives ok and opens the store, here
        // through the web URL because com.market is not installed.
        assertEquals(List.of("cancel", "ok"), calls);
        assertEquals("https://market.example/app", shadowOf(game).getNextStartedActivity().getDataString());
        // Exactly one activity was started, so the negative click launched nothing.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void confirmationDialogButtonsReachItsListener() {
        // Both buttons are clicked without idling the looper, and each still reaches the listener
        // in click order.
        AppRatingConfirmationDialog dialog = new AppRatingConfirmationDialog(game);
        dialog.setListener(new Listener());
        dialog.show();
        dialog.findViewById(R.id.bt_ok).performClick();
        dialog.findViewById(R.id.bt_cancel).performClick();
        assertEquals(List.of("ok", "cancel"), calls);
    }

    @Test
    public void tipsComeInTheGameIdsLanguageElseEnglish() {
        // Indexed by code - 1 for codes 1 to 24; codes without a translation of their own read the
        // English "Rate".
        String[] rate = {"Rate", "評分", "Rate", "Rate", "Bewerten", "Noter", "Оценить", "評価する", "Valorar", "ให้คะแนน", "Beri nilai",
                "Valuta", "평가하기", "Nilai", "Đánh giá", "Değerlendir", "Rate", "قيّم", "评分", "Rate", "Rate", "Avaliar", "Rate", "Оцінити"};
        for (int code = 1; code <= 24; code++) {
            // %02d zero-pads, so code 8 gives "1051089902".
            String id = String.format("1051%02d9902", code);
            // The id is the assertion message, so a failure names the game id that produced the
            // wrong text.
            assertEquals(id, rate[code - 1], IGGLocalizationHelper.localStringByKey(game, id, "rate"));
            assertFalse(IGGLocalizationHelper.localStringByKey(game, id, "rate_later").isEmpty());
            // Every language's tip must keep %s, since the confirmation title is formatted with
            // the store name.
            assertTrue(IGGLocalizationHelper.localStringByKey(game, id, "goto_market_tip").contains("%s"));
        }
        // An eight-digit id not in the ten-digit form falls back to English.
        assertEquals("Later", IGGLocalizationHelper.localStringByKey(game, "10510899", "rate_later"));
        // An unknown key yields an empty string rather than null or an exception.
        assertEquals("", IGGLocalizationHelper.localStringByKey(game, "1051089902", "no_such_key"));
    }
}
