package com.syvitia.tsh

/**
 * The game's callback for the player's number of unread help-centre messages.
 */
interface TSHUnreadMessageCountCallback {
    fun onUnreadMessageCount(count: Int)
}
