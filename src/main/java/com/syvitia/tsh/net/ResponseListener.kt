/*
 * Callbacks for body-writing progress in percent, the response bytes, and errors.
 */
package com.syvitia.tsh.net

interface ResponseListener {
    fun onProgress(percent: Float)
    fun onSuccess(data: ByteArray)
    fun onFailure(e: Exception)
}
