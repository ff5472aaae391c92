/*
 * Reads the app's own version name, version code and label from PackageManager. Each function
 * looks up the current package with flags 0. On any exception it logs under "VersionInfo" and
 * returns a default, "" or 0, instead of throwing.
 */
@file:JvmName("AppVersionInfo")

package com.syvitia.tsh.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Log

fun getAppVersionName(context: Context?): String {
    try {
        val manager: PackageManager = context!!.getPackageManager()
        val info: PackageInfo = manager.getPackageInfo(context.getPackageName(), 0)
        // A null context or a null versionName throws at `!!`, and the catch turns that into the
        // "" result; an empty name also ends at the "" return.
        val name = info.versionName!!
        if (name.isNotEmpty()) {
            return name
        }
    } catch (e: Exception) {
        Log.e("VersionInfo", "Exception", e)
    }

    return ""
}

fun getAppVersionCode(context: Context): Int {
    // Stays 0 when the package lookup throws, so callers cannot tell a failure from a real version
    // code of 0.
    var versionCode = 0
    try {
        val manager: PackageManager = context.getPackageManager()
        val info: PackageInfo = manager.getPackageInfo(context.getPackageName(), 0)
        versionCode = info.versionCode
    } catch (e: Exception) {
        Log.e("VersionInfo", "Exception", e)
    }
    return versionCode
}

fun getAppName(context: Context): String {
    try {
        val packageManager: PackageManager = context.getPackageManager()
        val packageInfo: PackageInfo = packageManager.getPackageInfo(context.getPackageName(), 0)
        val labelRes: Int = packageInfo.applicationInfo.labelRes
        return context.getResources().getString(labelRes)
    } catch (e: java.lang.Exception) {
        Log.e("VersionInfo", "Exception", e)
    }
    return ""
}
