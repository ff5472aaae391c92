/*
 * Runs the TSH HTTP client from ClientFactory against a JDK HttpServer on a free loopback port.
 * The server records each request's line, headers and body in a queue and answers "ok", with
 * status 404 for /missing. Tests check query and form encoding, the client's user agent replacing
 * a caller's, the multipart layout and its progress steps, failures on error statuses and refused
 * connections, and cancel ending a blocked post. Listener results are read right after each call
 * returns, so the calls are expected to finish before returning.
 */
package com.syvitia.tsh.net

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.ConnectException
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.SocketException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TshHttpClientTest {
    /**
     * The body is decoded as ISO-8859-1 so every byte maps to one character and file bytes survive
     * comparison.
     */
    class Request(val line: String, val headers: Headers, val body: String)

    /**
     * Collects every progress value, the response as text, and any failure.
     */
    class Recorder : ResponseListener {
        val progress = mutableListOf<Float>()
        var data: String? = null
        var failure: Exception? = null
        override fun onProgress(percent: Float) { progress.add(percent) }
        override fun onSuccess(data: ByteArray) { this.data = String(data) }
        override fun onFailure(e: Exception) { failure = e }
    }

    private val requests = LinkedBlockingQueue<Request>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests.add(Request("${exchange.requestMethod} ${exchange.requestURI}", exchange.requestHeaders,
                exchange.requestBody.readBytes().toString(Charsets.ISO_8859_1)))
            // The length of 2 matches the "ok" body written next.
            exchange.sendResponseHeaders(if (exchange.requestURI.path == "/missing") 404 else 200, 2)
            exchange.responseBody.use { it.write("ok".toByteArray()) }
        }
        // A cached pool lets the blocking /slow handler run without holding up other requests.
        executor = Executors.newCachedThreadPool()
        start()
    }
    /**
     * The port is whatever the system gave the server bound to port 0.
     */
    private val base = "http://127.0.0.1:${server.address.port}"
    /**
     * One user agent set on the client is sent with every request.
     */
    private val client = ClientFactory().createClient().apply { setUserAgent("1051019902/1.0 IGGTSH/1.2.0") }

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun getAndPostSendParamsHeadersAndUserAgent() {
        val got = Recorder()
        // The caller's User-Agent "other" is replaced by the client's, and spaces encode as %20
        // rather than '+'.
        client.get("$base/unread", mapOf("User-Agent" to "other", "X-Token" to "t"), mapOf("game" to "1051019902", "q" to "a b"), got)
        val get = requests.take()
        assertEquals(listOf("GET /unread?game=1051019902&q=a%20b", "1051019902/1.0 IGGTSH/1.2.0", "t", "ok"),
            listOf(get.line, get.headers.getFirst("User-Agent"), get.headers.getFirst("X-Token"), got.data))

        val posted = Recorder()
        client.post("$base/form", mapOf("X-Token" to "t"), mapOf("a" to "1", "b" to "x y"), posted)
        val post = requests.take()
        assertEquals(listOf("POST /form", "a=1&b=x%20y", "application/x-www-form-urlencoded", "1051019902/1.0 IGGTSH/1.2.0", "t", "ok"),
            listOf(post.line, post.body, post.headers.getFirst("Content-Type"), post.headers.getFirst("User-Agent"),
                post.headers.getFirst("X-Token"), posted.data))
        // A form post reports only 0 and 100.
        assertEquals(listOf(0f, 100f), posted.progress)
    }

    @Test
    fun postMultipartSendsPartsBetweenBoundariesWithProgress() {
        val image = File.createTempFile("ticket", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)); deleteOnExit() }
        val file = object : UploadFile {
            override fun getName() = "shot.png"
            override fun getAbsolutePath() = image.path
        }
        val recorder = Recorder()
        // Two file parts reuse the same file; the cookie header passes through unchanged.
        client.postMultipart("$base/upload", mapOf("Cookie" to "TSH_SESSION=s"), mapOf("k" to "v"), mapOf("a" to file, "b" to file), 100, recorder)

        val request = requests.take()
        // Parts in the body start with "--" plus the header's boundary, giving seven leading
        // dashes.
        val part = "-------igg---tsh\r\nContent-Disposition: form-data; name="
        assertEquals(listOf("POST /upload", "multipart/form-data;boundary=-----igg---tsh", "TSH_SESSION=s", "1051019902/1.0 IGGTSH/1.2.0", "ok"),
            listOf(request.line, request.headers.getFirst("Content-Type"), request.headers.getFirst("Cookie"),
                request.headers.getFirst("User-Agent"), recorder.data))
        assertTrue(request.body, request.body.startsWith("$part\"k\"\r\n\r\nv\r\n$part\"a\";filename=\"shot.png\"\r\n\r\n"))
        assertTrue(request.body, request.body.contains("\r\n$part\"b\";filename=\"shot.png\"\r\n\r\n"))
        // The body closes with the boundary followed by "--" and CRLF.
        assertTrue(request.body, request.body.endsWith("\r\n-------igg---tsh--\r\n"))
        // The progress sequence is exact, including two trailing 100s.
        assertEquals(listOf(0f, 10f, 55f, 100f, 100f), recorder.progress)
    }

    @Test
    fun nonOkAnswersAndNoServerGoToOnFailure() {
        // Binding port 0 and closing at once leaves a port with no listener, so connections are
        // refused.
        val closed = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"
        val calls = listOf<(Recorder) -> Unit>(
            { client.get("$base/missing", null, null, it) },
            { client.post("$base/missing", null, null, it) },
            { client.get(closed, null, null, it) },
            { client.postMultipart(closed, null, null, null, 1, it) })
        // No call may deliver data; only the failure is kept.
        val failures = calls.map { call -> Recorder().also(call).also { assertEquals(null, it.data) }.failure }
        // HTTP error statuses give a generic "NetWork error!" exception, while refused connections
        // pass the ConnectException through.
        assertEquals(listOf("NetWork error!", "NetWork error!"), failures.take(2).map { it!!.message })
        assertTrue(failures.drop(2).all { it is ConnectException })
    }

    @Test
    fun cancelEndsAWaitingPost() {
        val arrived = CountDownLatch(1)
        val release = CountDownLatch(1)
        // The handler signals arrival, then holds the request for up to 10 seconds until released.
        server.createContext("/slow") { arrived.countDown(); release.await(10, SECONDS); it.close() }
        val recorder = Recorder()
        val posting = thread { client.post("$base/slow", null, mapOf("a" to "1"), recorder) }
        assertTrue(arrived.await(10, SECONDS))

        // cancel is called while the post is blocked waiting for the server's reply.
        client.cancel()
        posting.join(5000)
        // The handler is released only after the post thread has ended, so the failure comes from
        // cancel, not from the server closing.
        release.countDown()
        assertTrue(recorder.failure.toString(), recorder.failure is SocketException)
    }
}
