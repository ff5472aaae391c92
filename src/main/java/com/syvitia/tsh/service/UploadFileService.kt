package com.syvitia.tsh.service

import com.syvitia.tsh.net.ClientFactory
import com.syvitia.tsh.net.ResponseListener
import com.syvitia.tsh.net.UploadFile
import com.syvitia.tsh.util.GameUrls
import com.syvitia.tsh.util.SessionCookies
import com.syvitia.tsh.util.getFileName

/**
 * Sends a ticket item's images to the support server, compressed, in one multipart POST.
 */
class UploadFileService {

    interface UploadProgressListener {
        fun onProgress(progress: Float)
        fun onSuccess(result: String)
        fun onFailure(e: Exception)
    }

    companion object {
        const val ITEM_ID_FIELD = "itemId"

        /**
         * Defaults for new uploads: full-size decoding, JPEG quality 80, at most 500 KB an image.
         */
        fun getInSampleSize(): Int = 1

        fun getQuality(): Int = 80

        fun getMaxSize(): Int = 500
    }

    private val client = ClientFactory().createClient()

    fun setInSampleSize(inSampleSize: Int) {
        client.setInSampleSize(inSampleSize)
    }

    fun setQuality(quality: Int) {
        client.setQuality(quality)
    }

    /**
     * Blocks until the answer: paths maps each part's name to an image file. The cookie is the
     * value of the panel's session cookie.
     */
    fun upload(itemId: String, cookie: String, paths: Map<String, String>, maxSize: Int,
               userAgent: String, listener: UploadProgressListener) {
        client.setUserAgent(userAgent)
        val files = paths.mapValues { (_, path) ->
            object : UploadFile {
                override fun getName() = getFileName(path)
                override fun getAbsolutePath() = path
            }
        }
        client.postMultipart(GameUrls.uploadImageUrl,
            mapOf("Cookie" to SessionCookies.sessionCookieName + "=" + cookie),
            mapOf(ITEM_ID_FIELD to itemId), files, maxSize, object : ResponseListener {
                override fun onProgress(percent: Float) = listener.onProgress(percent)
                override fun onSuccess(data: ByteArray) = listener.onSuccess(String(data, Charsets.UTF_8))
                override fun onFailure(e: Exception) = listener.onFailure(e)
            })
    }

    fun cancel() {
        client.cancel()
    }
}
