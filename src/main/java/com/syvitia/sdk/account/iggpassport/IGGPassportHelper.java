/*
 * Starts passport authorization from the Unity side in one of two ways: it opens the assistant app
 * through a custom-scheme URI, or it opens the in-app WebView page. Both are launched for a result
 * on UnityPlayer.currentActivity, so the outcome comes back to that activity's onActivityResult
 * under the given requestCode.
 */
package com.syvitia.sdk.account.iggpassport;

import android.content.Intent;
import android.net.Uri;

import com.syvitia.sdk.account.iggpassport.view.IGGPassportParamsDefaultProxy;
import com.syvitia.sdk.account.iggpassport.view.IGGPassportWebViewActivity;
import com.unity3d.player.UnityPlayer;

/**
 * Unity Helper 默认持有UnityPlayer.currentActivity
 * */
public class IGGPassportHelper {

    public static void enterNativeApp(int requestCode,
                                      int scenario,
                                      String game_id,
                                      String secret_key,
                                      boolean for_audting,
                                      String version) {
        // Parameters are joined without URL encoding, the boolean becomes 1 or 0, and key names
        // such as secrekey and for_audting are sent exactly as written.
        String data = "igg://igggameassistant/auth?scenario=" + scenario + "&gameid=" + game_id + "&secrekey=" + secret_key + "&for_audting=" + ((for_audting ? 1 : 0)) + "&version=" + version;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
        UnityPlayer.currentActivity.startActivityForResult(intent, requestCode);
    }

    public static void enterWeb(int requestCode,
                                int scenario,
                                String game_id,
                                String secret_key,
                                boolean for_audting,
                                String version,
                                String udid,
                                String uiid,
                                String user_agent,
                                int headerBackground) {
        // OR-ing 0xff000000 makes the header color fully opaque, so 0x336699 becomes 0xff336699
        // and a caller can pass RGB alone.
        IGGPassportParamsDefaultProxy paramsDefaultProxy = new IGGPassportParamsDefaultProxy(scenario, game_id, secret_key, for_audting, version, udid, uiid, user_agent, headerBackground | 0xff000000);
        IGGPassportWebViewActivity.startActivityForResult(UnityPlayer.currentActivity, requestCode, paramsDefaultProxy);
    }
}
