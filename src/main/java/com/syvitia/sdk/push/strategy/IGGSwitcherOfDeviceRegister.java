/*
 * Throttles device registration. canRegister approves a call when at least ten seconds have passed
 * since the last approved call, or when the game id, IGG id or push token differs from the cached
 * values, and it then caches those values with the current time. registerForciblyNextTime clears
 * the cache so that the next check passes.
 */
package com.syvitia.sdk.push.strategy;

import android.text.TextUtils;

public class IGGSwitcherOfDeviceRegister {

	private static final long INTERVAL_OF_CAN_REPEATEDLY_REGISTER = 10 * 1000;
	
	private String lastGameId = "";
	private String lastIGGId = "";
	private String lastPushToken = "";
	private long lastRegisteredDatetime = 0;
	
	public void registerForciblyNextTime() {
		lastGameId = "";
		lastIGGId = "";
		lastPushToken = "";
		lastRegisteredDatetime = 0;
	}
	
	public boolean canRegister(String gameId, String iggId, String pushToken) {
		boolean can = false;
		
		long now = System.currentTimeMillis();
		// For example, the same three values 4 s after the last approval give false, while a
		// changed token at 4 s gives true. A rejected call leaves the cache alone, so the window
		// is measured from the last approval.
		if (now - lastRegisteredDatetime >= INTERVAL_OF_CAN_REPEATEDLY_REGISTER || !(TextUtils.equals(gameId, lastGameId) && TextUtils.equals(iggId, lastIGGId) && TextUtils.equals(pushToken, lastPushToken))) {
			can = true;
		}
		
		if (can) {
			this.cacheCurrentRegisteredInfo(gameId, iggId, pushToken, now);
		}
		
		return can;
	}
	
	private void cacheCurrentRegisteredInfo(String gameId, String iggId, String pushToken, long timestamp) {
		lastGameId = gameId;
		lastIGGId = iggId;
		lastPushToken = pushToken;
		lastRegisteredDatetime = timestamp;
	}
	
}
