package com.syvitia.unity;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity, started from the launcher.
 */
public class USDKActivity extends UnityPlayerActivity {
}
