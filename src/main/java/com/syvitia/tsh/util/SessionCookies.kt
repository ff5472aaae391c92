/*
 * Stores cookie strings by key in one private preferences file, writing synchronously with commit.
 */
package com.syvitia.tsh.util

import android.content.Context

object SessionCookies {
    val sessionCookieName = "TSH_SESSION"

    fun putCookie(context: Context, key: String, cookie: String) {
        context.getSharedPreferences("TSH_COOKIES.profile", Context.MODE_PRIVATE)
                .edit()
                .putString(key, cookie)
                .commit()
    }

    /**
     * The cookie argument is the fallback returned when the key is absent; getCookie(ctx,
     * sessionCookieName, "") gives "" before any putCookie.
     */
    fun getCookie(context: Context, key: String, cookie: String): String {
        return context.getSharedPreferences("TSH_COOKIES.profile", Context.MODE_PRIVATE)
                .getString(key, cookie)!!
    }

}
