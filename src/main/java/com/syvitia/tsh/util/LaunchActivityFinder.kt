/*
 * Finds the class of the app's launcher activity by asking the package manager for its launch
 * intent and loading the named class by reflection.
 */
package com.syvitia.tsh.util

import android.content.Context

object LaunchActivityFinder {
    fun getLaunchActivityClass(context: Context): Class<*>? {
        val intent = context.packageManager.getLaunchIntentForPackage(context.applicationContext.packageName)
        // Requires a launch intent with a component for this package; otherwise the non-null
        // assertions throw.
        val launchActivityName = intent!!.component!!.className

        // 加载Class并返回
        var launchActivityClass: Class<*>? = null
        // A class that cannot be loaded is printed and yields null.
        try {
            launchActivityClass = Class.forName(launchActivityName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return launchActivityClass
    }
}
