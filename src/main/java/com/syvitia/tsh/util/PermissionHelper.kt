/*
 * Checks runtime permissions and opens a permission settings screen chosen by the device
 * manufacturer. gotoAppPermissionSettingPage is the entry point and dispatches on
 * Build.MANUFACTURER to a per-vendor helper. Several helpers fall back to the standard
 * application-details screen when their vendor activity cannot be started. Failures are logged
 * under TAG rather than thrown, and the dispatcher's catch absorbs exceptions that the helpers do
 * not catch themselves.
 */
@file:JvmName("PermissionHelper")

package com.syvitia.tsh.util

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.content.ContextCompat
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

val TAG = "PermissionHelper"

fun lacksPermissions(context: Context, vararg permissions: String): Boolean {
    // Returns true as soon as one permission is denied; with no permissions passed, `any` yields
    // false.
    return permissions.any { lacksPermission(context, it) }
}

private fun lacksPermission(context: Context, permission: String): Boolean {
    // checkSelfPermission returns either GRANTED or DENIED, so this is true exactly when the
    // permission is not granted.
    return ContextCompat.checkSelfPermission(
        context,
        permission
    ) == PackageManager.PERMISSION_DENIED
}

/**
 * 打开当前应用在各厂商系统中的权限设置页，未知厂商时打开应用详情页
 */
fun gotoAppPermissionSettingPage(context: Context) {

    try {
        val manufacturer = Build.MANUFACTURER
        val packageName = context.packageName
        Log.i(TAG, "gotoAppPermissionSettingPage --- manufacturer : $manufacturer")

        // The match is exact and case-sensitive, so a value such as "Huawei" or "XIAOMI" goes to
        // the else branch and opens the details screen.
        when (manufacturer) {
            "HUAWEI" -> gotoHuaWeiAppPermissionSettingPage(context, packageName)
            "Xiaomi" -> gotoXiaomiSettingPage(context, packageName)
            "OPPO" -> gotoOppoSettingPage(context, packageName)
            "vivo" -> gotoVivoSettingPage(context, packageName)
            "Coolpad" -> gotoCoolpadSettingPage(context, packageName)
            "Meizu" -> gotoMeizuSettingPage(context, packageName)
            "samsung" -> gotoSamsungSettingPage(context, packageName)
            "Sony" -> gotoSonySettingPage(context, packageName)
            "LG" -> gotoLgSettingPage(context, packageName)
            else -> gotoAppDetailsSettings(context, packageName)
        }
    } catch (exception: java.lang.Exception) {
        Log.e(TAG, "", exception)
    }
}

private fun gotoAppDetailsSettings(context: Context, packageName: String) {
    val appDetailsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    // Uri.fromParts builds "package:<packageName>", which tells the details screen which app to
    // show.
    appDetailsIntent.data = Uri.fromParts("package", packageName, null)
    try {
        // Caught here so the fallback itself never throws, since the vendor helpers call it from
        // inside their own catch blocks.
        context.startActivity(appDetailsIntent)
    } catch (exception: Exception) {
        Log.e(TAG, "", exception)
    }
}

private fun gotoHuaWeiAppPermissionSettingPage(context: Context, packageName: String) {
    try {
        val intent = Intent(packageName)
        // NEW_TASK lets startActivity work from a non-Activity context; the other helpers do not
        // set this flag.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val comp =
            ComponentName(
                "com.huawei.systemmanager",
                "com.huawei.permissionmanager.ui.MainActivity"
            )
        intent.component = comp
        context.startActivity(intent)
    } catch (e: java.lang.Exception) {
        Log.e(TAG, "", e)
        gotoAppDetailsSettings(context, packageName)
    }
}

private fun gotoVivoSettingPage(context: Context, packageName: String) {
    // Opens the launcher activity of the named package rather than a page for this app; the same
    // holds for the OPPO and Coolpad helpers.
    launchAppByPackage(context, packageName, "com.bairenkeji.icaller")
}

private fun gotoOppoSettingPage(context: Context, packageName: String) {
    launchAppByPackage(context, packageName, "com.coloros.safecenter")
}

private fun gotoCoolpadSettingPage(context: Context, packageName: String) {
    launchAppByPackage(context, packageName, "com.yulong.android.security:remote")
}

private fun gotoMeizuSettingPage(context: Context, packageName: String) {
    try {
        val intent = Intent("com.meizu.safe.security.SHOW_APPSEC")
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.putExtra("packageName", packageName)
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Log.e(TAG, "", e)
        gotoAppDetailsSettings(context, packageName)
    }
}

private fun gotoXiaomiSettingPage(context: Context, packageName: String) {
    // Holds the first line of the getprop output, for example "V8", or "" if running the command
    // failed.
    val rom = getMiuiVersionName()

    val intent = Intent()
    // Only V6 to V9 have an explicit mapping; the V6/V7 and V8/V9 branches differ only in the
    // activity class.
    if ("V6" == rom || "V7" == rom) {
        intent.action = "miui.intent.action.APP_PERM_EDITOR"
        intent.setClassName(
            "com.miui.securitycenter",
            "com.miui.permcenter.permissions.AppPermissionsEditorActivity"
        )
        intent.putExtra("extra_pkgname", packageName)
    } else if ("V8" == rom || "V9" == rom) {
        intent.action = "miui.intent.action.APP_PERM_EDITOR"
        intent.setClassName(
            "com.miui.securitycenter",
            "com.miui.permcenter.permissions.PermissionsEditorActivity"
        )
        intent.putExtra("extra_pkgname", packageName)
    } else {
        gotoAppDetailsSettings(context, packageName)
        return
    }

    // Not wrapped in a try, so a failure here is logged by the dispatcher's catch and no fallback
    // screen is opened.
    context.startActivity(intent)
}

private fun gotoSamsungSettingPage(context: Context, packageName: String) {
    // Samsung devices go straight to the standard application-details screen.
    gotoAppDetailsSettings(context, packageName)
}

private fun gotoSonySettingPage(context: Context, packageName: String) {
    try {
        val intent = Intent(packageName)
        val comp = ComponentName(
            "com.sonymobile.cta",
            "com.sonymobile.cta.SomcCTAMainActivity"
        )
        intent.component = comp
        context.startActivity(intent)
    } catch (exception: Exception) {
        Log.e(TAG, "", exception)
        gotoAppDetailsSettings(context, packageName)
    }
}

private fun gotoLgSettingPage(context: Context, packageName: String) {
    try {
        val intent = Intent(packageName)
        val comp = ComponentName(
            "com.android.settings",
            "com.android.settings.Settings\$AccessLockSummaryActivity"
        )
        intent.component = comp
        context.startActivity(intent)
    } catch (exception: java.lang.Exception) {
        Log.e(TAG, "", exception)
        gotoAppDetailsSettings(context, packageName)
    }
}

private fun getMiuiVersionName(): String {
    var line = ""
    var input: BufferedReader? = null
    try {
        // Runs getprop as a child process to read the MIUI version property; an IOException leaves
        // line as "", which sends Xiaomi devices to the fallback branch.
        val p = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name")
        input = BufferedReader(InputStreamReader(p.inputStream), 1024)
        line = input.readLine()
    } catch (ex: IOException) {
        Log.e(TAG, "", ex)
    } finally {
        try {
            // Closing in finally releases the stream whether or not the read succeeded.
            input?.close()
        } catch (e: IOException) {
            Log.e(TAG, "", e)
        }
    }
    return line
}

private fun launchAppByPackage(context: Context, packageName: String, launchPackageName: String) {

    // Stays null when launchPackageName is not installed, because getPackageInfo then throws
    // NameNotFoundException.
    var info: PackageInfo? = null
    try {
        info = context.packageManager.getPackageInfo(launchPackageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        Log.e(TAG, "", e)
    }

    // With the package absent, the function returns without opening any screen, not even the
    // details fallback.
    if (info == null) {
        return
    }

    val resolveIntent =
        Intent(Intent.ACTION_MAIN, null)
    resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER)
    resolveIntent.setPackage(info.packageName)
    // Lists the package's launcher activities; only the first is used, and an empty list means
    // nothing is opened.
    val resolveInfoList =
        context.packageManager.queryIntentActivities(resolveIntent, 0)
    Log.i(TAG, "resolveinfoList" + resolveInfoList.size)
    val resolveinfo = resolveInfoList.firstOrNull()
    if (resolveinfo != null) {
        val defaultPackageName = resolveinfo.activityInfo.packageName
        val className = resolveinfo.activityInfo.name
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        val cn =
            ComponentName(defaultPackageName, className)
        intent.component = cn
        try {
            context.startActivity(intent)
        } catch (e: java.lang.Exception) {
            Log.e(TAG, "", e)
            // The fallback shows details for this app's packageName, not for launchPackageName.
            gotoAppDetailsSettings(context, packageName)
        }
    }
}
