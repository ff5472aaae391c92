/*
 * Supplies the part filename and the path compressImage decodes for uploads.
 */
package com.syvitia.tsh.net

interface UploadFile {
    fun getName(): String
    fun getAbsolutePath(): String
}
