/*
 * Builds the web addresses the hybrid panels load, from fixed hosts and paths plus service URLs.
 * Each service URL's query carries the encoded game and SSO token, the device model, the app
 * version and an encoded info string. The three public builders differ only in the method value,
 * which is empty, list or repayment. buildGameInfo joins the version, device, OS and network
 * sections and URL-encodes them as one value.
 */
package com.syvitia.tsh.util

import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Log
import com.syvitia.util.DeviceUtil
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

object GameUrls {
    val gotoHost = "https://portal.example"
    val csTicketHost = "http://support.example"
    val uploadImagePath = "/upload/addTshImg"
    val unreadPath = "/messages/unread"

    val uploadImageUrl: String
        get() = csTicketHost + uploadImagePath
    val unreadUrl: String
        get() = csTicketHost + unreadPath
    val ticketPath = "/ticket"
    val listPath = "/list"
    val repaymentPath = "/repayment"

    fun buildServiceUrl(context: Context, game: String?, ssoToken: String?): String {
        return buildServiceUrlWithMethod(context, game, ssoToken, "")
    }

    fun buildListUrl(context: Context, game: String?, ssoToken: String?): String {
        return buildServiceUrlWithMethod(context, game, ssoToken, "list")
    }

    fun buildRepaymentUrl(context: Context, game: String?, ssoToken: String?): String {
        return buildServiceUrlWithMethod(context, game, ssoToken, "repayment")
    }

    private fun buildServiceUrlWithMethod(context: Context, game: String?, ssoToken: String?,
                                          method: String): String {
        // Uri.encode returns null for null input, so a null game or token is written as the text
        // null; the app version name goes in unencoded, while game_info arrives already encoded.
        return (gotoHost + "/game/service/" + Uri.encode(game) + "?mobile=1&login=1"
                + "&sso_token=" + Uri.encode(ssoToken)
                + "&dev_ver=" + Uri.encode(Build.MODEL) + "&game_ver=" + getAppVersionName(context)
                + "&game_info=" + buildGameInfo(context) + "&method=" + method
                + "&l=")
    }

    /*
      URL-encoded app, device, OS and network information
    */
    private fun buildGameInfo(context: Context): String {
        var info = ""
        // For example, version name 2.1 with code 15 gives version:2.1#15; each section ends with
        // a semicolon except network, which ends with a comma.
        info += "version:" + getAppVersionName(context) + "#" + getAppVersionCode(context) + ";"
        info += "device:" + Build.MANUFACTURER + "," + Build.MODEL + "," + DeviceUtil.getDeviceDisplay(context) + ";"
        info += "os:android," + Build.VERSION.RELEASE + ";"
        info += "network:" + DeviceUtil.getNetworkState(context) + ","
        Log.e("getGameInfo", "info:$info")
        // If encoding throws, game_info becomes empty and the URL is still built.
        return try {
            URLEncoder.encode(info, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            System.err.println(e)
            ""
        }
    }
}
