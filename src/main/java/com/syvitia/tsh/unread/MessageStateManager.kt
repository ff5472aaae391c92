package com.syvitia.tsh.unread

import android.util.Log
import com.syvitia.sdk.realname.listener.IGGGetSSOTokenListener
import com.syvitia.tsh.IGGTSHybrid
import com.syvitia.tsh.TSHUnreadMessageCountCallback
import com.syvitia.tsh.compact.TSHCompactProxyManager
import com.syvitia.tsh.net.ClientFactory
import com.syvitia.tsh.net.ResponseListener
import com.syvitia.tsh.util.GameUrls
import com.syvitia.tsh.util.buildUserAgent
import com.unity3d.player.UnityPlayer
import org.json.JSONObject

/**
 * Asks the support server for the player's unread messages and hands the count to the game.
 */
class MessageStateManager private constructor() {

    companion object {
        const val TAG = "TSHMessageStateManager"

        private var instance: MessageStateManager? = null

        @JvmStatic
        @Synchronized
        fun sharedInstance(): MessageStateManager {
            if (instance == null) {
                instance = MessageStateManager()
            }
            return instance!!
        }
    }

    private var unreadCallback: TSHUnreadMessageCountCallback? = null

    fun setUnreadCallback(unreadCallback: TSHUnreadMessageCountCallback) {
        this.unreadCallback = unreadCallback
    }

    /**
     * Fetches the count off the main thread, for the game and player of the compact proxy; does
     * nothing before the game has set its proxy. The callback runs on that thread.
     */
    fun update() {
        val proxy = TSHCompactProxyManager.sharedInstance().getTSHCompactProxy() ?: return
        proxy.getSSOToken(object : IGGGetSSOTokenListener {
            override fun onGotten(ssoToken: String) {
                Thread { fetch(proxy.gameId ?: "", ssoToken) }.start()
            }
        })
    }

    private fun fetch(game: String, ssoToken: String) {
        val client = ClientFactory().createClient()
        client.setUserAgent(buildUserAgent(UnityPlayer.currentActivity, IGGTSHybrid.sharedInstance().versionName))
        client.get(GameUrls.unreadUrl, null, mapOf("game" to game, "sso_token" to ssoToken), object : ResponseListener {
            override fun onProgress(percent: Float) {
            }

            override fun onSuccess(data: ByteArray) {
                val count = JSONObject(String(data, Charsets.UTF_8)).getInt("count")
                unreadCallback?.onUnreadMessageCount(count)
            }

            override fun onFailure(e: Exception) {
                Log.e(TAG, "unread count failed", e)
            }
        })
    }
}
