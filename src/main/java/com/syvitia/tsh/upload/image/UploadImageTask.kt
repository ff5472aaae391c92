/*
 * Uploads one image in the background and reports its state to a listener. start submits a job
 * that builds an UploadFileService and sets its sample size and quality from the Image. The job
 * then uploads the file under the key img0, sending the session cookie and a user agent. The
 * service's progress, success and failure callbacks write the volatile fields and forward each
 * event to the listener. Other threads read those fields through the getters. cancel calls cancel
 * on both the submitted future and the service client.
 */
package com.syvitia.tsh.upload.image

import android.content.Context
import android.util.Log
import com.syvitia.tsh.IGGTSHybrid
import com.syvitia.tsh.service.UploadFileService
import com.syvitia.tsh.upload.UploadStateListener
import com.syvitia.tsh.upload.UploadTask
import com.syvitia.tsh.image.Image
import com.syvitia.tsh.util.SessionCookies
import com.syvitia.tsh.util.buildUserAgent
import com.syvitia.util.MD5
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

internal class UploadImageTask(
    val context: Context,
    val image: Image,
    val uploadTaskStateListener: UploadStateListener
) : UploadTask {
    /**
     * Each task owns its own pool of three threads and submits a single job to it; the pool is
     * shut down once the job is in, so its thread ends with the job.
     */
    private val executor: ExecutorService
    private val id: String
    @Volatile private var future: Future<*>? = null
    @Volatile private var progress: Float = 0f
    @Volatile private var result: String = ""
    @Volatile private var complete: Boolean = false
    @Volatile private var failed = false
    @Volatile private var client: UploadFileService? = null

    // MD5 of the image path combined with this instance's hash code
    override fun id(): String {
        // Appending hashCode means two tasks for the same path normally get different ids, even
        // though their MD5 part is identical.
        return id + hashCode()
    }

    override fun getItemId(): String {
        return image.itemId
    }

    override fun getProgress(): Float {
        return progress
    }

    override fun getResult(): String {
        return result
    }

    override fun getPath(): String {
        return image.path
    }

    override fun isComplete(): Boolean {
        return complete
    }

    override fun start() {
        // future is assigned here, but client is only created inside the job, so a cancel that
        // comes before the job runs finds client null and relies on the future alone.
        future = executor.submit(Runnable {
            // onStart is reported with a total of 0f, before any upload work is done.
            uploadTaskStateListener.onStart(this@UploadImageTask, 0f)
            client = UploadFileService()
            client!!.setInSampleSize(image.getInSampleSize())
            client!!.setQuality(image.getQuality())
            val paths: MutableMap<String, String> = HashMap()
            paths["img0"] = image.path
            client!!.upload(
                image.itemId,
                SessionCookies.getCookie(
                    context,
                    SessionCookies.sessionCookieName,
                    ""
                ),
                paths,
                image.maxSize,
                buildUserAgent(
                    context,
                    IGGTSHybrid.sharedInstance().versionName
                ),
                object : UploadFileService.UploadProgressListener {
                    override fun onProgress(progress: Float) {
                        Log.i(TAG, "progress:" + progress)
                        this@UploadImageTask.progress = progress
                        uploadTaskStateListener.onProgress(this@UploadImageTask, progress)
                    }

                    override fun onSuccess(result: String) {
                        Log.i(TAG, "upload onFinished($result)")
                        this@UploadImageTask.result = result
                        // result is written before complete, so a caller that reads complete as
                        // true and then reads result sees the uploaded result.
                        complete = true
                        failed = false
                        uploadTaskStateListener.onSuccess(this@UploadImageTask, result)
                    }

                    override fun onFailure(
                        e: Exception
                    ) {
                        Log.i(TAG, "upload onFailure")
                        // On failure result stays empty and complete is still true, so isComplete
                        // means the upload is finished, not that it succeeded.
                        complete = true
                        failed = true
                        uploadTaskStateListener.onFailure(this@UploadImageTask, e)
                    }
                })
        })
        // After shutdown the job already submitted still runs, but any later submit is rejected,
        // so start can be called only once per task.
        executor.shutdown()
    }

    override fun cancel() {
        // Exceptions thrown while cancelling are swallowed, so cancel never throws into the
        // manager's cancelTask or clear loops; cancel(true) also interrupts the job if it is
        // running.
        try {
            if (future != null) {
                future!!.cancel(true)
            }
            if (client != null) {
                client!!.cancel()
            }
        } catch (ignored: Exception) {
        }
    }

    companion object {
        private var TAG = "UploadImageTask"
    }

    init {
        executor = Executors.newFixedThreadPool(3)
        // The id is computed once from the path, so getPath and id stay tied to the same image.
        id = MD5().getMD5ofStr(image.path)
    }
}
