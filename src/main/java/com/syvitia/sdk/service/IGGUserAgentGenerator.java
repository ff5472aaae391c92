/*
 * Builds a User-Agent string from three space-separated parts: gameId/appVersion, the http.agent
 * system property, and IGGSDK/sdkVersion. The game id and app version are read through Unity's
 * current activity.
 */
package com.syvitia.sdk.service;

import com.syvitia.sdk.push.IGGPushNotificationHelper;
import com.syvitia.tsh.util.AppVersionInfo;
import com.syvitia.util.VersionUtil;
import com.unity3d.player.UnityPlayer;

public class IGGUserAgentGenerator {

	public String generate() {

		IGGPushNotificationHelper helper = new IGGPushNotificationHelper();
		String gameId = helper.getPushGameId(UnityPlayer.currentActivity);

		/** Standardized request header **/

		// #1 Game Id / App Version
		String version = AppVersionInfo.getAppVersionName(UnityPlayer.currentActivity);
		String userAgent = gameId + "/" + version;

		// #2 default header
		userAgent += " " + System.getProperty("http.agent");

		// #3 IGG SDK Version
		userAgent += " " + "IGGSDK" + "/" + VersionUtil.getIGGSDKVersion();

		// If the http.agent property is unset, the concatenation writes the text "null" in its
		// place.
		return userAgent;
	}
}
