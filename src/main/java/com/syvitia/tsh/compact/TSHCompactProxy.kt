package com.syvitia.tsh.compact

import com.syvitia.sdk.realname.listener.IGGGetSSOTokenListener

/**
 * What the game tells the help centre: its game id and the player's SSO token.
 */
interface TSHCompactProxy {
    val gameId: String?

    /**
     * Hands the player's SSO token to the listener, at once or later, on any thread.
     */
    fun getSSOToken(listener: IGGGetSSOTokenListener)
}
