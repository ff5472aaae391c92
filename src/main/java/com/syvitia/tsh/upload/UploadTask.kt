/*
 * The contract the manager uses to start, cancel and query an upload.
 */
package com.syvitia.tsh.upload

interface UploadTask {
    fun start()
    fun cancel()
    fun getProgress(): Float
    fun getResult(): String
    fun id(): String
    fun getItemId(): String
    fun getPath(): String
    fun isComplete(): Boolean
}
