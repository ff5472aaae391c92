/*
 * Shows the help-centre page in a WebView under a header whose icons and colour come from the
 * intent's extras. loadPage asks the compact proxy for the SSO token and loads the tickets list,
 * repayment or service URL. The page reaches native code through TicketImageBridge: a pick opens
 * Android's image picker, onActivityResult copies the picked images into the cache and starts
 * their upload, and PageUploadStateListener reports each state back to the page's JavaScript.
 * Notification events reload the page. The session cookie is kept after every page load for the
 * uploads.
 */
package com.syvitia.tsh.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import com.syvitia.sdk.realname.listener.IGGGetSSOTokenListener
import com.syvitia.tsh.IGGTSHybrid
import com.syvitia.tsh.R
import com.syvitia.tsh.compact.TSHCompactProxyManager
import com.syvitia.tsh.upload.UploadFileManager
import com.syvitia.tsh.upload.UploadStateListener
import com.syvitia.tsh.upload.UploadTask
import com.syvitia.tsh.util.EventBus
import com.syvitia.tsh.util.GameUrls
import com.syvitia.tsh.util.SessionCookies
import com.syvitia.tsh.util.buildUserAgent
import org.json.JSONObject
import java.io.File

/**
 * The help-centre panel: the support page of the game and player given by the compact proxy, under
 * a header with a back and an exit button.
 */
class TSHybridWebViewController : Activity() {

    companion object {
        const val TAG = "TSHybridWebView"
        const val BACK_BTN_ICON = "BACK_BTN_ICON"
        const val EXIT_BTN_ICON = "EXIT_BTN_ICON"
        const val HEADER_BACKGROUND_COLOR = "HEADER_BACKGROUND_COLOR"
        const val SHOW_TICKETS_LIST = "SHOW_TICKETS_LIST"
        const val SHOW_REPAYMENT = "SHOW_REPAYMENT"

        /** The page reaches the upload chain under this name. */
        const val JS_BRIDGE = "TSHBridge"
        /** The page's function that is told each upload task's state. */
        const val JS_UPLOAD_STATE = "onTSHUploadState"
        const val REQUEST_PICK_IMAGES = 7301

        /**
         * The panel created last; closePanel finishes it and does nothing when there is none.
         */
        private var openController: TSHybridWebViewController? = null

        /**
         * Extras are added only for non-null values, so onCreate's hasExtra checks keep the
         * layout's icons. This path sets neither SHOW_TICKETS_LIST nor SHOW_REPAYMENT, so the
         * service page opens.
         */
        fun showPanel(activity: Activity, backBtnIcon: Int?, exitBtnIcon: Int?, headerBackgroundColor: String?) {
            val intent = Intent(activity, TSHybridWebViewController::class.java)
            backBtnIcon?.let { intent.putExtra(BACK_BTN_ICON, it) }
            exitBtnIcon?.let { intent.putExtra(EXIT_BTN_ICON, it) }
            headerBackgroundColor?.let { intent.putExtra(HEADER_BACKGROUND_COLOR, it) }
            activity.startActivity(intent)
        }

        fun closePanel() {
            openController?.finish()
        }
    }

    private lateinit var webView: WebView
    private var pickingItemId: String? = null
    /**
     * WebView calls must run on the UI thread, hence runOnUiThread around the reload.
     */
    private val notificationListener = object : EventBus.EventListener {
        override fun onEvent() {
            runOnUiThread { webView.reload() }
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_tsh)
        openController = this

        val back = findViewById<ImageView>(R.id.iv_back_content)
        val exit = findViewById<ImageView>(R.id.iv_close)
        // The hasExtra checks mean the default 0 is never set as an image.
        if (intent.hasExtra(BACK_BTN_ICON)) back.setImageResource(intent.getIntExtra(BACK_BTN_ICON, 0))
        if (intent.hasExtra(EXIT_BTN_ICON)) exit.setImageResource(intent.getIntExtra(EXIT_BTN_ICON, 0))
        intent.getStringExtra(HEADER_BACKGROUND_COLOR)?.let {
            // A string that Color.parseColor cannot read throws IllegalArgumentException and stops
            // onCreate.
            findViewById<View>(R.id.rl_header).setBackgroundColor(Color.parseColor(it))
        }
        webView = findViewById(R.id.wv_tsh)
        // Back steps through the page's history first and closes the panel only from the first
        // page.
        back.setOnClickListener { if (webView.canGoBack()) webView.goBack() else finish() }
        exit.setOnClickListener { finish() }

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.userAgentString = buildUserAgent(this, IGGTSHybrid.sharedInstance().versionName)
        // The page calls TSHBridge.pickImages(itemId) and TSHBridge.cancelUpload(taskId).
        webView.addJavascriptInterface(TicketImageBridge(), JS_BRIDGE)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                keepSessionCookie(url)
            }
        }
        EventBus.addListener(EventBus.notificationAction, notificationListener)
        loadPage()
    }

    private fun loadPage() {
        // Without a proxy nothing is loaded and the WebView stays blank.
        val proxy = TSHCompactProxyManager.sharedInstance().getTSHCompactProxy() ?: return
        proxy.getSSOToken(object : IGGGetSSOTokenListener {
            override fun onGotten(ssoToken: String) {
                // The proxy may give the token on any thread, so the URL is built and loaded on
                // the UI thread; a token given at once, on the UI thread, loads before onCreate
                // returns.
                runOnUiThread {
                    // SHOW_TICKETS_LIST is checked first, so it wins when both extras are present.
                    val url = when {
                        intent.hasExtra(SHOW_TICKETS_LIST) -> GameUrls.buildListUrl(this@TSHybridWebViewController, proxy.gameId, ssoToken)
                        intent.hasExtra(SHOW_REPAYMENT) -> GameUrls.buildRepaymentUrl(this@TSHybridWebViewController, proxy.gameId, ssoToken)
                        else -> GameUrls.buildServiceUrl(this@TSHybridWebViewController, proxy.gameId, ssoToken)
                    }
                    webView.loadUrl(url)
                }
            }
        })
    }

    /**
     * Keeps the value of the session cookie that the page set, for the image uploads.
     */
    private fun keepSessionCookie(url: String) {
        // getCookie returns "a=1; b=2" style text, or null when there are no cookies. Splitting
        // each pair at the first "=" only keeps values that contain "=" whole: "x=ab=c" gives name
        // x and value "ab=c".
        val cookies = CookieManager.getInstance().getCookie(url) ?: return
        for (cookie in cookies.split(";")) {
            val pair = cookie.trim().split("=", limit = 2)
            if (pair.size == 2 && pair[0] == SessionCookies.sessionCookieName) {
                SessionCookies.putCookie(this, SessionCookies.sessionCookieName, pair[1])
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Copied into a local so that the null check smart-casts it; the property is a var and
        // cannot be smart-cast.
        val itemId = pickingItemId
        // Returns on another request code, a cancelled pick, no data, or no pending item.
        if (requestCode != REQUEST_PICK_IMAGES || resultCode != RESULT_OK || data == null || itemId == null) return
        val clip = data.clipData
        // Several picked images come in clipData and a single one in data; neither gives an empty
        // list.
        val uris = if (clip != null) (0 until clip.itemCount).map { clip.getItemAt(it).uri } else listOfNotNull(data.data)
        // compressImage decodes a file path, so the picked content is copied to the cache first.
        val paths = ArrayList(uris.map { copyToCache(it) })
        // One listener per path, in the same order as the paths.
        val listeners = ArrayList<UploadStateListener>(paths.map { PageUploadStateListener() })
        UploadFileManager.sharedInstance.uploadFiles(itemId, this, paths, listeners)
    }

    private fun copyToCache(uri: Uri): String {
        // createTempFile gives a unique name in the cache directory; the suffix is .jpg whatever
        // the picked type.
        val file = File.createTempFile("tsh_img", ".jpg", cacheDir)
        // use closes both streams even when copying fails.
        contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file.absolutePath
    }

    override fun onDestroy() {
        // A panel opened since then holds the listener now: it is left in place.
        if (EventBus.listeners[EventBus.notificationAction] === notificationListener) {
            EventBus.removeListener(EventBus.notificationAction)
        }
        // Only its own reference is cleared, so a newer panel stays reachable by closePanel.
        if (openController === this) openController = null
        super.onDestroy()
    }

    /**
     * What the page calls to upload a ticket item's images.
     */
    inner class TicketImageBridge {
        /**
         * Opens Android's picker for several images; the picked ones are uploaded for itemId.
         */
        @JavascriptInterface
        fun pickImages(itemId: String) {
            // JavascriptInterface methods run on a WebView background thread, so the picker is
            // started on the UI thread. pickingItemId holds the item until onActivityResult, and a
            // second pick before then overwrites it.
            runOnUiThread {
                pickingItemId = itemId
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                startActivityForResult(intent, REQUEST_PICK_IMAGES)
            }
        }

        @JavascriptInterface
        fun cancelUpload(taskId: String) {
            runOnUiThread { UploadFileManager.sharedInstance.cancelTask(taskId) }
        }
    }

    /**
     * Tells the page each state of one upload task.
     */
    private inner class PageUploadStateListener : UploadStateListener {
        override fun onStart(uploadTask: UploadTask, total: Float) = tell(uploadTask, "start", total, "")
        override fun onProgress(uploadTask: UploadTask, progress: Float) = tell(uploadTask, "progress", progress, "")
        /**
         * Success always reports 100, while a failure reports the progress the task had reached.
         */
        override fun onSuccess(uploadTask: UploadTask, result: String) = tell(uploadTask, "success", 100f, result)
        override fun onFailure(uploadTask: UploadTask, exception: Exception) =
            tell(uploadTask, "failure", uploadTask.getProgress(), exception.toString())

        /**
         * The JSON object is passed as the JavaScript call's argument, for example
         * onTSHUploadState({"taskId":"t1","itemId":"i1","state":"progress","progress":42.5,"result":""}).
         */
        private fun tell(uploadTask: UploadTask, state: String, progress: Float, result: String) {
            val json = JSONObject()
                .put("taskId", uploadTask.id())
                .put("itemId", uploadTask.getItemId())
                .put("state", state)
                .put("progress", progress.toDouble())
                .put("result", result)
            Log.i(TAG, "upload state: $json")
            // Upload states may arrive off the UI thread, and evaluateJavascript must run on it.
            runOnUiThread { webView.evaluateJavascript("$JS_UPLOAD_STATE($json)", null) }
        }
    }
}
