/*
 * Sends HTTP requests over HttpURLConnection and reports progress and results through a
 * ResponseListener. post and postMultipart both go through openConnection, which configures a
 * writable connection and records it for cancel. They then write a URL-encoded or multipart body
 * and hand the connection to handleResponse, which reads the whole reply on status 200. get builds
 * its own connection with the query appended to the URL. Before a multipart upload, compressImage
 * re-encodes each file with the sample size and quality set earlier through the setters, shrinking
 * it until it fits under maxSize kilobytes.
 */
package com.syvitia.tsh.net

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Log
import com.syvitia.tsh.util.encode
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.InputStream
import java.io.PrintWriter
import java.net.HttpURLConnection
import java.net.URL

class TshHttpClient {

    /**
     * Set only by openConnection, so cancel() reaches the latest POST connection and not GET
     * ones.
     */
    private var connection: HttpURLConnection? = null

    companion object {
        private val TAG = "TSHHttpClient"

        private val HYPHENS = "--"
        /**
         * Must match the boundary declared in postMultipart's Content-Type. Each delimiter line
         * prefixes it with HYPHENS, and the closing line also adds HYPHENS after it.
         */
        private val BOUNDARY = "-----igg---tsh" // 数据分隔线
        private val CRLF = "\r\n"

        private val CONTENT_TYPE = "Content-Type"
        private val MULTIPART_CONTENT_TYPE = "multipart/form-data"
        private val JSON_CONTENT_TYPE = "application/json"
    }

    /**
     * Both stay 0 until the setters are called. BitmapFactory treats a sample size below 1 as 1,
     * and Bitmap.compress quality 0 asks for the smallest output.
     */
    private var inSampleSize: Int = 0
    private var quality: Int = 0

    /**
     * 设置图片压缩比
     * @param inSampleSize 压缩比，值与压缩程度成正比
     */
    fun setInSampleSize(inSampleSize: Int) {
        this.inSampleSize = inSampleSize
    }

    /**
     * 设置图片质量
     */
    fun setQuality(quality: Int) {
        this.quality = quality
    }

    fun setUserAgent(ua: String) {
        this.userAgent = ua
    }

    /**
     * Empty means neither openConnection nor get sets a User-Agent header.
     */
    private var userAgent : String = ""

    @Throws(Exception::class)
    private fun openConnection(url: String, connectionHeader: String, cacheControl: String, contentType: String, headers: Map<String, String>?): HttpURLConnection {
        // Recording the connection here lets cancel disconnect a POST that is still writing or
        // waiting. With doOutput true, HttpURLConnection sends the request as POST once the body
        // stream is requested.
        val urlConnection = URL(url).openConnection() as HttpURLConnection
        connection = urlConnection
        urlConnection.useCaches = false
        urlConnection.doOutput = true
        urlConnection.doInput = true
        urlConnection.setRequestProperty("Connection", connectionHeader)
        urlConnection.setRequestProperty("Cache-Control", cacheControl)
        urlConnection.setRequestProperty(CONTENT_TYPE, contentType)
        if (!TextUtils.isEmpty(userAgent)) {
            urlConnection.setRequestProperty("User-Agent", userAgent)
        }
        // Custom headers are applied after the fixed ones and the User-Agent, so a caller's entry
        // with the same name replaces them, because setRequestProperty overwrites.
        if (headers != null && headers.size > 0) {
            for (key in headers.keys) {
                urlConnection.setRequestProperty(key, headers[key])
            }
        }
        return urlConnection
    }

    /**
     * Joins pairs as key=value, with each value passed through encode and keys left as they are.
     * For example, {a=1, b=2} gives a=1&b=2 once the trailing & is dropped, and a null or empty
     * map gives an empty string.
     */
    private fun buildQueryString(params: Map<String, String>?): String {
        val builder = StringBuilder("")
        if (params != null && params.size > 0) {
            for (key in params.keys) {
                builder.append(key).append("=").append(encode(params[key]))
                        .append("&")
            }
        }
        if (builder.length > 0) {
            builder.deleteCharAt(builder.length - 1)
        }
        return builder.toString()
    }

    /**
     * Progress jumps straight from 0 to 100 because the whole body is printed in one write.
     */
    private fun writeParams(stream: DataOutputStream, params: Map<String, String>?, listener: ResponseListener) {
        listener?.onProgress(0f)
        val writer = PrintWriter(stream)
        writer.print(buildQueryString(params))
        writer.flush()
        listener?.onProgress(100f)
    }

    /**
     * Writes each form field as its own part, then each file, then the closing boundary. Progress
     * is 0 at the start and 10 after the fields, and the remaining 90 is split evenly across the
     * files.
     */
    private fun writeMultipartBody(stream: DataOutputStream, params: Map<String, String>?, files: Map<String, UploadFile>?, maxSize: Int, listener: ResponseListener) {
        //表单参数
        var current = 0f
        listener?.onProgress(current)
        if (params != null && params.isNotEmpty()) {
            for (key in params.keys) {
                stream.writeBytes(HYPHENS + BOUNDARY + CRLF)
                stream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + CRLF)
                stream.writeBytes(CRLF)
                // Values go out as UTF-8 bytes, while header text goes through writeBytes, which
                // keeps only the low byte of each char.
                val value = params[key]?.toByteArray(Charsets.UTF_8)
                stream.write(value)
                stream.writeBytes(CRLF)
            }
        }
        current = 10f
        listener?.onProgress(current)

        //image data
        if (files != null && files.isNotEmpty()) {
           val imgNum = files.size
            // Example: three files get 30 each, so when the second file (index 1) is half written,
            // progress is 10 + 30 * (1 + 0.5) = 55.
            val privFileOccupy =  90f / imgNum
            for ((index, key) in files.keys.withIndex()) {
                stream.writeBytes(HYPHENS + BOUNDARY + CRLF)
                // The filename comes from getName, but the bytes come from a compressed copy of
                // the image at getAbsolutePath, not from the file itself.
                stream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\";filename=\"" + files[key]?.getName() + "\"" + CRLF)
                stream.writeBytes(CRLF)

                val `is` = compressImage(files[key]?.getAbsolutePath(), maxSize, inSampleSize, quality)
                // On a ByteArrayInputStream, available() is the full remaining length, so it
                // serves as the total for the per-file fraction.
                val len = `is`.available()
                val buffer = ByteArray(1024 * 2)
                var tempLen = 0
                var sumLen = 0
                tempLen = `is`.read(buffer)
                while (tempLen != -1) {
                    stream.write(buffer, 0, tempLen)
                    sumLen += tempLen
                    Log.i(TAG, "$current = $current + $privFileOccupy * ($sumLen * 1.0f / $len)")
                    current = 10f + privFileOccupy * (index + sumLen * 1.0f / len)
                    listener?.onProgress(current)
                    tempLen = `is`.read(buffer)
                }
                `is`.close()
                stream.writeBytes(CRLF)
            }
        }

        //body的结尾
        stream.writeBytes(HYPHENS + BOUNDARY + HYPHENS + CRLF)
        stream.flush()
        listener?.onProgress(100f)
    }

    /**
     * 压缩图片
     */
    private fun compressImage(path: String?, maxSize: Int, inSampleSize: Int, quality: Int): ByteArrayInputStream {
        Log.i(TAG, "compressImage start...")
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = false
        options.inSampleSize = 1
        var format = Bitmap.CompressFormat.JPEG
        if (path!!.endsWith("jpg") || path.endsWith("jpeg")) {
            format = Bitmap.CompressFormat.JPEG
        } else if (path.endsWith("png")) {
            format = Bitmap.CompressFormat.JPEG
        }
        val bos = ByteArrayOutputStream()

        // Each pass decodes the whole file again at the next sample size up, starting from the
        // configured one, and re-compresses it at the fixed quality. The loop ends once the size
        // in whole kilobytes is at most maxSize. Example: with maxSize 200, a 350 KB result
        // triggers another pass with the sample size one higher.
        var sampleSize = inSampleSize
        do {
            // Resetting drops the previous attempt, so the size check sees only the current pass.
            bos.reset()
            options.inSampleSize = sampleSize++
            Log.i(TAG, "inSampleSize:" + options.inSampleSize)
            Log.i(TAG, "quality:" + quality)

            val bitmap = BitmapFactory.decodeFile(path, options)
            // decodeFile returns null for an image it cannot read. The !! then throws, and
            // postMultipart's catch reports the error through onFailure.
            bitmap!!.compress(format, quality, bos)
            Log.i(TAG, "bitmap size:" + bos.toByteArray().size / 1024)
        } while (bos.toByteArray().size / 1024 > maxSize)

        val ret = ByteArrayInputStream(bos.toByteArray())
        Log.i(TAG, "compressImage end...")
        return ret
    }

    /**
     * Post一个请求

     * @param url     请求地址
     * @param headers 自定义请求头
     * @param params  表单参数
     */
    fun post(url: String, headers: Map<String, String>?, params: Map<String, String>?, listener: ResponseListener) {
        try {
            // Any exception from opening, writing or reading lands in the catch, which disconnects
            // the connection openConnection stored in the field.
            val connection = openConnection(url, "Keep-Alive", "no-cache", "application/x-www-form-urlencoded", headers)
            val stream = DataOutputStream(connection.outputStream)
            writeParams(stream, params, listener)
            handleResponse(connection, listener)
        } catch (e: Exception) {
            e.printStackTrace()
            this.connection?.disconnect()
            listener.onFailure(e)
        }
    }

    /**
     * Post一个multipart请求

     * @param url     请求地址
     * @param headers 自定义请求头
     * @param params  表单参数
     * @param files   上传的文件列表
     */
    fun postMultipart(url: String, headers: Map<String, String>?,
                      params: Map<String, String>?, files: Map<String, UploadFile>?,
                      maxSize: Int, listener: ResponseListener) {
        try {
            // The header carries the bare BOUNDARY. writeMultipartBody adds the leading hyphens on
            // each delimiter line.
            val connection = openConnection(url, "Keep-Alive", "no-cache", "multipart/form-data;boundary=" + BOUNDARY, headers)
            val stream = DataOutputStream(connection.outputStream)
            writeMultipartBody(stream, params, files, maxSize, listener)
            handleResponse(connection, listener)
        } catch (e: Exception) {
            e.printStackTrace()
            this.connection?.disconnect()
            listener.onFailure(e)
        }

    }

    /**
     * Sends a GET with params appended as ?key=value pairs joined by &, each value passed through
     * encode. For example, a url with {q=x} becomes url?q=x. Failures here are reported without
     * disconnecting.
     */
    fun get(url: String, headers: Map<String, String>?, params: Map<String, String>?, listener: ResponseListener) {
        try {
            val builder = StringBuilder("")
            if (params != null && params.isNotEmpty()) {
                builder.append("?")
                for (key in params.keys) {
                    builder.append(key).append("=").append(encode(params[key]))
                            .append("&")
                }
                // Length is above 1 whenever at least one pair was added, so this removes only the
                // trailing &.
                if (builder.length > 1) {
                    builder.deleteCharAt(builder.length - 1)
                }
            }

            //打开连接
            val connection = URL(url + builder.toString()).openConnection()
            // 如果没有对connection.getOutputStream()进行操作，那么就不是POST请求
            val cnn  = connection as HttpURLConnection
            if (headers != null && headers.isNotEmpty()) {
                for (key in headers.keys) {
                    cnn.setRequestProperty(key, headers[key])
                }
            }
            // Set after the custom headers, so it overrides a caller's User-Agent, the reverse of
            // the order in openConnection.
            if (!TextUtils.isEmpty(userAgent)) {
                cnn.setRequestProperty("User-Agent", userAgent)
            }
            //连接
            connection.connect()
            handleResponse(cnn,listener)
        } catch (e: Exception) {
            e.printStackTrace()
            listener.onFailure(e)
        }

    }

    @Throws(Exception::class)
    private fun handleResponse(connection: HttpURLConnection,listener: ResponseListener) {
        // Reading responseCode sends the request if needed and blocks until the status line
        // arrives.
        val status = connection.responseCode
        Log.e(TAG, "post responseCode:" + status)
        // Only exactly 200 counts as success. Any other status, including other 2xx codes,
        // disconnects and reports a generic exception without reading the body.
        if (status == HttpURLConnection.HTTP_OK) {
            val stream = connection.inputStream
            listener.onSuccess(readBytes(stream))
        } else {
            connection.disconnect()
            listener.onFailure(Exception("NetWork error!"))
        }
    }

    /**
     * 将InputStream流转换成byte数组
     */
    @Throws(Exception::class)
    private fun readBytes(stream: InputStream): ByteArray {
        // Reads 1 KB chunks until the end of the stream, then closes the input, so the response
        // stream is fully consumed and closed before onSuccess runs.
        val outputStream = ByteArrayOutputStream()
        var len = 0
        val buffer = ByteArray(1024)
        len = stream.read(buffer)
        while (len != -1) {
            outputStream.write(buffer, 0, len)
            len = stream.read(buffer)
        }
        outputStream.close()
        stream.close()
        return outputStream.toByteArray()
    }

    /**
     * 取消连接
     */
    @Throws(Exception::class)
    fun cancel() {
        // Disconnects whatever POST openConnection opened last. Before any POST, it does nothing.
        if (connection != null)
            connection?.disconnect()
    }

}
