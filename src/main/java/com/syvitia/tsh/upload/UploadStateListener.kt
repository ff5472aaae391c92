/*
 * Callbacks for an upload's start, progress, success and failure; each call passes the task
 * itself.
 */
package com.syvitia.tsh.upload

interface UploadStateListener {
    fun onStart(uploadTask: UploadTask, total: Float)
    fun onFailure(uploadTask: UploadTask, exception: Exception)
    fun onSuccess(uploadTask: UploadTask, result: String)
    fun onProgress(uploadTask: UploadTask, progress: Float)
}
