/*
 * Serves as the entry point into the ticket and repayment web panels: a lazily created singleton
 * that holds the caller's appearance and repayment objects and passes work to other managers. A
 * panel opens either through TSHybridWebViewController.showPanel directly or through an Intent
 * built here, whose extras carry a mode marker plus whichever icons and header color the
 * appearance supplies. Push payloads that carry the m_crm key, and the no-argument notification
 * call, refresh MessageStateManager and then fire the notification event on EventBus so a
 * listening controller can react. Appearance and repayment are read at call time, so they take
 * effect only for calls made after they are set.
 */
package com.syvitia.tsh

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.syvitia.sdk.payment.IIGGRepayment
import com.syvitia.tsh.bean.IGGTSHybridAppearance
import com.syvitia.tsh.compact.TSHCompactProxy
import com.syvitia.tsh.compact.TSHCompactProxyManager
import com.syvitia.tsh.ui.TSHybridWebViewController
import com.syvitia.tsh.unread.MessageStateManager
import com.syvitia.tsh.upload.UploadFileManager
import com.syvitia.tsh.util.EventBus
import com.syvitia.tsh.version.SemanticVersion
import org.json.JSONObject

class IGGTSHybrid private constructor() {

    companion object {
        const val TAG = "IGGTSHybrid"

        //region instance
        private var instance: IGGTSHybrid? = null

        /**
         * Synchronized on the companion so two threads calling at once cannot each create an
         * instance; the first call creates it and every later call returns that same object.
         */
        @Synchronized
        fun sharedInstance(): IGGTSHybrid {
            if (instance == null) {
                instance = IGGTSHybrid()
            }
            return instance!!
        }
        //endregion
    }

    /**
     * 外观实例
     */
    private var appearance: IGGTSHybridAppearance? = null

    fun setAppearance(appearance: IGGTSHybridAppearance?) {
        this.appearance = appearance
    }

    /**
     * With these fields coreVersion is 1.2.0-beta.1.0 (build is empty, so there is no + suffix),
     * and because update is 0, versionName returns that same string.
     */
    private val version = SemanticVersion(mapOf(
            "major" to "1",
            "minor" to "2",
            "patch" to "0",
            "pre_release" to "beta.1.0",
            "build" to "",
            "update" to "0"
    ))

    /*
      Class property declaration
    */

    var repayment: IIGGRepayment? = null
        /**
         * Readable from outside, but only registerRepayment replaces it.
         */
        private set

    /**
     * 打开 Ticket 游戏客服界面（无自定义配置）
     * appearance参数为空时,使用默认配置
     *
     * @param activity
     */
    fun showPanel(activity: Activity) {
        // Upload state from an earlier session is cleared before the new panel opens.
        UploadFileManager.sharedInstance.clear()
        TSHybridWebViewController.showPanel(activity,
                appearance?.getBackBtnIcon(),
                appearance?.getExitBtnIcon(),
                appearance?.getHeaderBackgroundColor())
    }

    /**
     * 关闭带有 WebView 的 Activity
     */
    fun closePanel() {
        TSHybridWebViewController.closePanel()
    }

    /**
     * 注册未读消息回调
     * @param unreadMessageCountCallback
     */
    fun setUnreadMessageCountCallback(unreadMessageCountCallback: TSHUnreadMessageCountCallback) {
        MessageStateManager.sharedInstance().setUnreadCallback(unreadMessageCountCallback)
    }

    /**
     * Set Game Compact APIs
     *
     * @param compactProxy
     */
    fun setTSHCompactProxy(compactProxy: TSHCompactProxy) {
        TSHCompactProxyManager.sharedInstance().setTSHCompactProxy(compactProxy)
    }

    /**
     * 支付中心实现相关接口
     */
    fun registerRepayment(repayment: IIGGRepayment) {
        this.repayment = repayment
    }

    /**
     * 释放资源
     */
    fun destroy() {
        // Only forwards destroy to the registered repayment; the reference stays set, so a later
        // call reaches the same object again.
        if (null != repayment) repayment!!.destroy()
    }

    /**
     * 是否是推送消息,若是推送镜像,通知自服务系统更新状态
     */
    fun didReceiveRemoteNotifications(): Boolean {

        // Unlike the overloads below, this one checks nothing: it always refreshes the unread
        // state, notifies the controller and returns true.
        MessageStateManager.sharedInstance().update()
        notifyController()
        return true
    }

    /**
     * 是否是推送消息,若是推送镜像,通知自服务系统更新状态
     *
     * @param payload
     */
    fun didReceiveRemoteNotifications(payload: Map<String, String>?): Boolean {
        if (payload == null) {
            return false
        }

        // Only a payload containing the m_crm key counts; a map holding only other keys returns
        // false and triggers no refresh.
        return if (payload.containsKey("m_crm")) {
            MessageStateManager.sharedInstance().update()
            notifyController()
            true
        } else {
            false
        }

    }

    /**
     * 是否是推送消息,若是推送,通知自服务系统更新状态
     *
     * @param payload
     */
    fun didReceiveRemoteNotifications(payload: JSONObject?): Boolean {
        if (payload == null) {
            return false
        }

        // Same rule as the map overload, applied to the JSON payload's top-level keys.
        return if (payload.has("m_crm")) {
            MessageStateManager.sharedInstance().update()
            notifyController()
            true
        } else {
            false
        }

    }

    /**
     * 获取服务中心面板的Intent,可自行管理页面的跳转逻辑
     *
     * @param context
     */
    fun getServicesPanel(context: Context): Intent {
        val intent = Intent()
        intent.setClass(context, TSHybridWebViewController::class.java)
        // This extra selects the panel mode for TSHybridWebViewController, and the key and value
        // are the same string; icons and color are added only when an appearance exists and
        // returns non-null, so missing values are absent from the Intent rather than stored as
        // null.
        intent.putExtra("SHOW_TICKETS_LIST",
                "SHOW_TICKETS_LIST")
        if (null != appearance) {
            val backBtnIcon = appearance!!.getBackBtnIcon()
            if (null != backBtnIcon) {
                intent.putExtra("BACK_BTN_ICON", backBtnIcon)
            }
        }
        if (null != appearance) {
            val exitBtnIcon = appearance!!.getExitBtnIcon()
            if (null != exitBtnIcon) {
                intent.putExtra("EXIT_BTN_ICON", exitBtnIcon)
            }
        }
        if (null != appearance) {
            val headerBackgroundColor = appearance!!.getHeaderBackgroundColor()
            if (null != headerBackgroundColor) {
                intent.putExtra("HEADER_BACKGROUND_COLOR", headerBackgroundColor)
            }
        }
        return intent
    }

    /**
     * 获取还款面板的Intent,可自行管理页面的跳转逻辑
     *
     * @param context
     */
    fun getRepaymentPanel(context: Context): Intent {
        val intent = Intent()
        intent.setClass(context, TSHybridWebViewController::class.java)
        // Differs from getServicesPanel only in this mode extra; the appearance extras go through
        // the same null checks.
        intent.putExtra("SHOW_REPAYMENT",
                "SHOW_REPAYMENT")
        if (null != appearance) {
            val backBtnIcon = appearance!!.getBackBtnIcon()
            if (null != backBtnIcon) {
                intent.putExtra("BACK_BTN_ICON", backBtnIcon)
            }
        }
        if (null != appearance) {
            val exitBtnIcon = appearance!!.getExitBtnIcon()
            if (null != exitBtnIcon) {
                intent.putExtra("EXIT_BTN_ICON", exitBtnIcon)
            }
        }
        if (null != appearance) {
            val headerBackgroundColor = appearance!!.getHeaderBackgroundColor()
            if (null != headerBackgroundColor) {
                intent.putExtra("HEADER_BACKGROUND_COLOR", headerBackgroundColor)
            }
        }
        return intent
    }

    /**
     * 获取当前版本名称
     */
    val versionName: String
        get() = version.versionNameWithUpdate

    /*
    notify controller
  */

    private fun notifyController() {
        // Reaches whichever listener is registered under the notification action; if none is
        // registered, the event is dropped.
        EventBus.fireEvent(EventBus.notificationAction)
    }
}
