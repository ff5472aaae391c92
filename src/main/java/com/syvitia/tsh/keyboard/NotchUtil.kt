/*
 * Decides whether the display has a notch and how tall it is, using the platform display cutout
 * API on Android P and later and falling back to vendor checks otherwise. Fallbacks read the
 * display_notch_status secure setting, the notch_height system dimen, an OPPO package feature, and
 * HwNotchSizeUtil or FtFeature methods reached by reflection. The reflective helpers swallow
 * lookup failures and return their defaults.
 */
package com.syvitia.tsh.keyboard

import android.app.Activity
import android.content.Context
import android.provider.Settings
import android.util.Log

/**
 * 刘海屏适配工具类
 */
class NotchUtil {
    companion object {
        const val TAG = ""

        /**
         * 是否是刘海屏
         */
        fun hasNotch(activity: Activity): Boolean {
            var ret = false
            // Any cutout bounding rectangle counts as a notch; a null rootWindowInsets, as before
            // the view is attached, leaves ret false.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                val windowInsets = activity.window.decorView.rootWindowInsets
                if (windowInsets != null) {
                    val displayCutout = windowInsets?.displayCutout
                    if (displayCutout != null) {
                        val rects = displayCutout.boundingRects
                        ret = rects != null && rects.size > 0
                    }
                }
            }
            // Kotlin's or does not short-circuit, so every fallback runs; any true result, or a
            // display_notch_status value of 1, makes the answer true.
            if (!ret) {
                ret = hasOppoNotch(activity) or hasHuaweiNotch(activity)
                ret = !isNotchSettingDisabled(activity) or ret
                ret = ret or hasNotchResource(activity)
                ret = ret or hasVivoNotch(activity)
            }
            return ret
        }

        /**
         * 获取刘海的高度
         *
         * @return -1 if it cannot be determined
         */
        fun getNotchHeight(activity: Activity): Int {
            // Result when neither the cutout API, the Huawei size nor the notch_height dimen gives
            // a height.
            var height = -1
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                val decorView = activity.window.decorView
                if (decorView != null) {
                    val windowInsets = decorView?.rootWindowInsets
                    if (windowInsets != null) {
                        val displayCutout = windowInsets?.displayCutout
                        if (displayCutout != null) {
                            // Returns the cutout's top safe inset as soon as a cutout exists, even
                            // when that inset is 0, skipping the other sources.
                            return displayCutout.safeInsetTop
                        }
                    }
                }
            }

            // Index 1 of the returned array is used as the height; the default {0, 0} from a
            // failed lookup falls through to the dimen resource.
            if (isNotchSettingDisabled(activity)) {
                val array = getHuaweiNotchSize(activity)
                if (array[1] != 0) {
                    return array[1]
                }
            }
            val resourceId =
                    activity.resources.getIdentifier("notch_height", "dimen", "android")
            if (resourceId > 0) {
                height = activity.resources.getDimensionPixelSize(resourceId)
            }
            return height
        }

        /**
         * 判断刘海设置是否被禁止
         *
         * @return true 禁止 false 允许
         */
        fun isNotchSettingDisabled(context: Context): Boolean {
            // A missing setting reads as 0, so absence counts as disabled; only the exact value 1
            // counts as allowed.
            return Settings.Secure.getInt(context.contentResolver, "display_notch_status", 0) != 1
        }

        fun hasHuaweiNotch(context: Context): Boolean {
            var ret = false
            try {
                val HwNotchSizeUtil =
                        context.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
                val get = HwNotchSizeUtil.getMethod("hasNotchInScreen")
                // The method is invoked with the Class object as receiver; the finally block
                // returns ret, which stays false unless this call succeeded.
                ret = get.invoke(HwNotchSizeUtil) as Boolean
            } catch (e: ClassNotFoundException) {
            } catch (e: NoSuchMethodException) {
            } catch (e: Exception) {
                Log.e(TAG, "hasNotchInScreen Exception")
            } finally {
                return ret
            }
        }

        private fun hasVivoNotch(context: Context): Boolean {
            var ret = false
            try {
                val FtFeature = context.classLoader.loadClass("android.util.FtFeature")
                val methods = FtFeature.declaredMethods
                // Scans declared methods for a case-insensitive isFeatureSupport match and invokes
                // the first one found with the fixed flag; without a match ret stays false.
                if (null != methods && methods.isNotEmpty()) {
                    for (method in methods) {
                        if (method.getName().equals("isFeatureSupport", true)) {
                            ret = method.invoke(FtFeature, 0x00000020) as Boolean
                            break
                        }
                    }
                }
            } catch (e: ClassNotFoundException) {
            } catch (e: NoSuchMethodException) {
            } catch (e: Exception) {
                Log.e(TAG, "hasNotchInVivo Exception")
            } finally {
                return ret
            }
        }

        /**
         * check whether the notch resource is defined by the system
         *
         * @return true if it exists
         */
        fun hasNotchResource(context: Context): Boolean {
            // getIdentifier returns 0 when no such resource exists, so any positive id means the
            // system defines notch_height.
            val resId = context.resources.getIdentifier("notch_height", "dimen", "android")
            return resId > 0
        }

        /**
         * OPPO的判断较为简单，直接通过是否有该系统属性来进行所有刘海屏的判断
         */
        fun hasOppoNotch(context: Context): Boolean {
            return context.packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")
        }

        // 华为刘海屏手机获取刘海尺寸：width、height
        fun getHuaweiNotchSize(context: Context): IntArray {
            var ret = intArrayOf(0, 0)
            try {
                val clazz = context.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
                val method = clazz.getMethod("getNotchSize")
                ret = method.invoke(clazz) as IntArray
            } catch (e: ClassNotFoundException) {
            } catch (e: NoSuchMethodException) {
            } catch (e: Exception) {
                Log.e(TAG, "getNotchSize Exception")
            } finally {
                return ret
            }
        }

        fun getStatusBarHeight(context: Context): Int {
            var result = 0
            try {
                // Reads the internal dimen class's static status_bar_height field as a resource
                // id, then resolves it to pixels; any reflection or lookup failure is logged and
                // leaves 0.
                val c = Class.forName("com.android.internal.R\$dimen")
                val o = c.newInstance()
                val field = c.getField("status_bar_height")
                val x = Integer.parseInt(field.get(o).toString())
                result = context.resources.getDimensionPixelSize(x)
            } catch (e1: Exception) {
                Log.e(TAG, "", e1)
            }

            return result
        }
    }

}
