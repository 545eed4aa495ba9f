/*
 * Holds an RTSP client's connection state and sends its requests. Sender builds each request from
 * the next CSeq, the user agent and an optional session, and adds an Authorization answer once
 * authInfo and credentials are both set. sendRequest records the request in pendingRequests under
 * its CSeq, then hands it line by line to messageWriter. KeepAliveMonitor reposts itself on the
 * main looper and sends an OPTIONS request each time. The uri is kept without its user info, which
 * is parsed into credentials instead.
 */
package J0

import android.net.Uri
import android.os.Handler
import android.os.Looper
import v4.HeadersBuilder
import java.io.IOException

// An RTSP client; continueSetup() (what follows a SETUP) is the caller's.
abstract class RtspClient(
    val errorListener: ErrorListener,
    val playbackListener: PlaybackListener,
    val userAgent: String,
    uri: Uri,
    val messageWriter: MessageWriter,
) {
    /**
     * Requests sent and still awaiting a response, keyed by CSeq; sendRequest adds each one here
     * before writing it.
     */
    val pendingRequests = HashMap<Int, RtspRequest>()
    val messageSender = Sender(this)
    var uri: Uri = RtspMessageUtil.removeUserInfo(uri)
    var credentials: Credentials? = RtspMessageUtil.parseUserInfo(uri)
    var sessionId: String? = null
    /**
     * Starts at 60 s, the same value parseSessionHeader uses when a Session header gives no
     * timeout.
     */
    var sessionTimeoutMs = 60000L
    var keepAliveMonitor: KeepAliveMonitor? = null
    var authInfo: AuthInfo? = null
    var state = -1
    var receivedAuthorizationRequest = false
    var pendingSeekPositionUs = 0L

    abstract fun continueSetup()

    companion object {
        // Passes the exception's message and the exception itself to errorListener.
        @JvmStatic
        fun reportError(client: RtspClient, error: IOException) = client.errorListener.onError(error.message, error)
    }
}

fun interface ErrorListener {
    fun onError(message: String?, cause: Throwable?)
}

fun interface PlaybackListener {
    fun onPlaybackStarted(startUs: Long, tracks: List<RtspTrackTiming>)
}

// Writes one message, a line each.
fun interface MessageWriter {
    fun send(lines: List<*>)
}

// Builds the client's requests, sends them and keeps them pending by CSeq.
class Sender(val client: RtspClient) {
    /**
     * The next CSeq to use; buildRequest reads it and then increments it, so the first request
     * gets 0.
     */
    var cSeq = 0
    /**
     * The most recent request sent, which retryLastRequest repeats.
     */
    private var last: RtspRequest? = null

    /**
     * Headers come in this order: CSeq, User-Agent, Session when given, Authorization when a
     * challenge and credentials are both known, then extra in its iteration order. Each call uses
     * up a CSeq, even if the request is never sent.
     */
    fun buildRequest(method: Int, session: String?, extra: Map<String, String>, uri: Uri): RtspRequest {
        val headers = HeadersBuilder(cSeq++, client.userAgent, session)
        val auth = client.authInfo
        val credentials = client.credentials
        if (auth != null && credentials != null) {
            headers.add("Authorization", auth.answer(credentials, uri, method))
        }
        extra.forEach { (name, value) -> headers.add(name, value) }
        return RtspRequest(uri, method, RtspHeaders(headers), "")
    }

    fun sendRequest(request: RtspRequest) {
        // Throws when the request has no CSeq header; buildRequest always adds one.
        client.pendingRequests[request.headers.get("CSeq")!!.toInt()] = request
        last = request
        val lines = arrayListOf(RtspMessageUtil.toMethodString(request.method) + " " + request.uri + " RTSP/1.0")
        val headers = request.headers.multimap
        // Names come out in the order they were first added, and a name with several values gives
        // one line per value.
        for (name in headers.keySet()) {
            headers.get(name).forEach { lines.add("$name: $it") }
        }
        // A blank line ends the headers, and the body follows as the last line even when it is
        // empty.
        lines.add("")
        lines.add(request.messageBody)
        client.messageWriter.send(lines)
    }

    // Sends the last request again with fresh headers.
    fun retryLastRequest() {
        // Throws when no request has been sent yet.
        val request = last!!
        // buildRequest regenerates these headers, so they are left out of the copy, and the retry
        // gets a new CSeq and the current sessionId and authInfo.
        val fresh = setOf("CSeq", "User-Agent", "Session", "Authorization")
        // Only the first value of each remaining header is carried over.
        val extra = request.headers.multimap.keySet().filter { it !in fresh }.associateWith { request.headers.get(it)!! }
        sendRequest(buildRequest(request.method, client.sessionId, extra, request.uri))
    }
}

// Keeps the session alive with an OPTIONS request every interval ms.
class KeepAliveMonitor(val client: RtspClient, val interval: Long) : Runnable {
    /**
     * Posts to the main looper, so run executes on the main thread.
     */
    val handler = Handler(Looper.getMainLooper())
    var isStarted = false

    /**
     * Sends OPTIONS (code 4) with the current session id and uri, then posts itself again to run
     * after interval ms.
     */
    override fun run() {
        client.messageSender.sendRequest(client.messageSender.buildRequest(4, client.sessionId, emptyMap(), client.uri))
        handler.postDelayed(this, interval)
    }
}
