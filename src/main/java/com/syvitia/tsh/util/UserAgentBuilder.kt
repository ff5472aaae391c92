/*
 * Builds a User-Agent of the form "<gameId>/<app version> <http.agent> IGGTSH/<versionName>".
 */
@file:JvmName("UserAgentBuilder")

package com.syvitia.tsh.util

import android.content.Context
import com.syvitia.tsh.compact.TSHCompactProxyManager

/**
 * 组装 User-Agent 字符串
 */
fun buildUserAgent(context: Context?, versionName: String): String {
    val sb = StringBuilder()

    val tshCompactProxy = TSHCompactProxyManager.sharedInstance().getTSHCompactProxy()

    // A null proxy or gameId is appended as "null", and a failed version lookup leaves nothing
    // after the slash.
    sb.append(tshCompactProxy?.gameId)
        .append("/")
        .append(getAppVersionName(context))
        .append(" ")
        .append(System.getProperty("http.agent"))
        .append(" ")
        .append("IGGTSH/")
        .append(versionName)

    return sb.toString()
}
