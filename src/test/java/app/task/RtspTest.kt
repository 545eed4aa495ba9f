/*
 * Tests an RtspClient's request writing and, through RunnableDispatch code 7, its handling of
 * incoming lines. It runs under Robolectric so the main looper can be advanced. Each test sends
 * requests with send, which records them under their CSeq, then feeds in replies whose CSeq is the
 * last one issued. written, errors, received and played collect what the client's writer and
 * listeners and the i_2 listener see.
 */
package app.task

import B1.i_2
import J0.RtspClient
import J0.RtspHeaders
import J0.RtspTrackTiming
import J0.RtspUdpUnsupportedTransportException
import J0.SessionDescription
import android.net.Uri
import android.os.Looper
import com.google.common.collect.ImmutableList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.security.MessageDigest
import java.time.Duration

/**
 * The user info makes the credentials user and pass; ADDRESS is the same uri as the client keeps
 * it, without user info.
 */
private const val URI = "rtsp://user:pass@h/s"
private const val ADDRESS = "rtsp://h/s"

@RunWith(RobolectricTestRunner::class)
class RtspTest {
    /**
     * Each entry is one written message, as its list of lines.
     */
    private val written = ArrayList<List<*>>()
    private val errors = ArrayList<Pair<String?, Throwable?>>()
    private val received = ArrayList<Any>()
    private var played: Pair<Long, List<RtspTrackTiming>>? = null
    /**
     * continueSetup records "setup", so the tests can see that a SETUP succeeded.
     */
    private val client = object : RtspClient({ m, e -> errors.add(m to e) }, { s, t -> played = s to t }, "ua",
        Uri.parse(URI), { written.add(it) }) {
        override fun continueSetup() { received.add("setup") }
    }
    /**
     * Records DESCRIBE responses and "pause" in received, alongside the client's "setup".
     */
    private val listener = object : i_2(0, null, client) {
        override fun onDescribeResponse(response: i_2) { received.add(response) }
        override fun onPauseResponse() { received.add("pause") }
    }

    /**
     * Builds the request with the next CSeq and the client's current session and uri, then records
     * and writes it.
     */
    private fun send(method: Int, extra: Map<String, String> = emptyMap()) =
        client.messageSender.sendRequest(client.messageSender.buildRequest(method, client.sessionId, extra, client.uri))

    /**
     * Runs RunnableDispatch code 7 on this thread, with the lines as one incoming message.
     */
    private fun dispatch(vararg lines: String) = RunnableDispatch(7, listener, ImmutableList.copyOf(lines)).run()

    // A response to the last request sent.
    private fun reply(status: String, vararg rest: String) =
        dispatch("RTSP/1.0 $status", "CSeq: ${client.messageSender.cSeq - 1}", *rest, "")

    /**
     * A DESCRIBE as the client writes it: CSeq, User-Agent, Accept: application/sdp, then a blank
     * line and an empty body.
     */
    private fun describe(cSeq: Int, uri: String = ADDRESS) =
        listOf("DESCRIBE $uri RTSP/1.0", "CSeq: $cSeq", "User-Agent: ua", "Accept: application/sdp", "", "")

    private fun md5(text: String) =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /**
     * Expects exactly one error, and the reported exception wraps a ParserException as its cause.
     */
    private fun assertMalformedReported() = assertTrue(errors.single().second!!.cause is q0.ParserException)

    @Test
    fun optionsSendsDescribeOnlyWhenPublicAllowsIt() {
        // OPTIONS takes CSeq 0, and since the reply lists DESCRIBE, the client follows with
        // DESCRIBE under CSeq 1.
        send(4)
        reply("200 OK", "Public: OPTIONS, DESCRIBE")
        assertEquals(describe(1), written.last())
        // The second OPTIONS takes CSeq 2. Without DESCRIBE in Public, an error is reported and
        // nothing more is written, which leaves three messages.
        send(4)
        reply("200 OK", "Public: OPTIONS, SETUP")
        assertEquals("DESCRIBE not supported.", errors.single().first)
        assertEquals(3, written.size)
    }

    @Test
    fun describeHandsParsedSdpToListenerAndReportsMalformedSdp() {
        // Content-Type is not one of the known names, so it is stored as content-type and found
        // under that name; the body lines follow the blank line.
        send(2)
        reply("200 OK", "Content-Type: application/sdp", "", "v=0", "a=range:npt=0-", "m=video 0 RTP/AVP 96",
            "a=control:trackID=1")
        val response = received.single() as i_2
        assertEquals(19, response.a)
        assertEquals("application/sdp", (response.b as RtspHeaders).get("content-type"))
        val sdp = response.c as SessionDescription
        // range sits in the session section because it comes before the m line, and control
        // belongs to the video section.
        assertEquals("npt=0-", sdp.session.attributes["range"])
        assertEquals("video 0 RTP/AVP 96", sdp.media.single().fields['m'])
        assertEquals("trackID=1", sdp.media[0].attributes["control"])
        send(2)
        // A body that is not SDP goes to errorListener and never reaches the listener.
        reply("200 OK", "", "not sdp")
        assertMalformedReported()
    }

    @Test
    fun pauseIsHandedToListener() {
        send(5)
        reply("200 OK")
        assertEquals(listOf("pause"), received)
    }

    @Test
    fun setupStoresSessionAndReportsMalformedSession() {
        // SETUP is checked starting from state 0, and success moves it to 1.
        client.state = 0
        val transport = mapOf("Transport" to "RTP/AVP/TCP;interleaved=0-1")
        send(10, transport)
        // timeout=30 is in seconds and is stored as 30000 ms.
        reply("200 OK", "Session: abc;timeout=30", "Transport: RTP/AVP/TCP;interleaved=0-1")
        assertEquals("abc", client.sessionId)
        assertEquals(30000L, client.sessionTimeoutMs)
        assertEquals(1, client.state)
        assertEquals(listOf("setup"), received)
        send(10, transport)
        // The ";x" after the id fails the Session pattern.
        reply("200 OK", "Session: abc;x", "Transport: RTP/AVP/TCP;interleaved=0-1")
        assertMalformedReported()
    }

    @Test
    fun playStartsPlaybackAndKeepsSessionAlive() {
        // PLAY starts from state 1 with a session already set, and success moves it to 2.
        client.state = 1
        client.sessionId = "abc"
        send(6)
        reply("200 OK", "Range: npt=10-", "RTP-Info: url=trackID=1;seq=5;rtptime=9")
        assertEquals(10_000_000L, played!!.first)
        assertEquals("rtsp://h/trackID=1", played!!.second.single().uri.toString())
        assertEquals(2, client.state)
        // By half the default 60 s session timeout, an OPTIONS with the next CSeq, 1, and the
        // session must have been written.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(client.sessionTimeoutMs / 2))
        assertEquals(listOf("OPTIONS $ADDRESS RTSP/1.0", "CSeq: 1", "User-Agent: ua", "Session: abc", "", ""),
            written.last())
    }

    @Test
    fun unauthorizedIsRetriedOnceWithDigest() {
        // DESCRIBE takes CSeq 0, and the 401 challenge makes the client send it once more with a
        // Digest answer under CSeq 1.
        send(2, mapOf("Accept" to "application/sdp"))
        val challenge = "WWW-Authenticate: Digest realm=\"r\", nonce=\"n\""
        reply("401 Unauthorized", challenge)
        // The expected digest: MD5 of HA1:nonce:MD5(method:uri), where HA1 is
        // MD5(user:realm:pass).
        val response = md5(md5("user:r:pass") + ":n:" + md5("DESCRIBE:$ADDRESS"))
        val authorization = "Authorization: Digest username=\"user\", realm=\"r\", nonce=\"n\", uri=\"$ADDRESS\", " +
            "response=\"$response\""
        // Authorization comes right after User-Agent at index 3, since there is no Session, and
        // the extra Accept follows it.
        assertEquals(describe(1).toMutableList().apply { add(3, authorization) }, written.last())
        // A second 401 is not retried: it is reported as DESCRIBE 401, and only two messages are
        // written.
        reply("401 Unauthorized", challenge)
        assertEquals("DESCRIBE 401", errors.single().first)
        assertEquals(2, written.size)
    }

    @Test
    fun failedStatusesAreReported() {
        // A 461 to a SETUP whose transport is not TCP is reported as
        // RtspUdpUnsupportedTransportException.
        send(10, mapOf("Transport" to "RTP/AVP;unicast"))
        reply("461 Unsupported Transport")
        assertTrue(errors.single().second is RtspUdpUnsupportedTransportException)
        send(4)
        // Other failures are reported as the method name and the status code.
        reply("500 Internal Server Error")
        assertEquals(listOf("SETUP 461", "OPTIONS 500"), errors.map { it.first })
    }

    @Test
    fun redirectResendsDescribeToLocationWithItsOwnCredentials() {
        send(2)
        // A 302 replaces client.uri and sends DESCRIBE again, under CSeq 1, to the new location.
        reply("302 Moved Temporarily", "Location: rtsp://h2/t")
        assertEquals(Uri.parse("rtsp://h2/t"), client.uri)
        assertEquals(describe(1, "rtsp://h2/t"), written.last())
        // The credentials now come from the location, which has none, so the 401 is reported
        // rather than answered.
        reply("401 Unauthorized", "WWW-Authenticate: Basic realm=\"r\"")
        assertEquals("DESCRIBE 401", errors.single().first)
        send(2)
        // This location carries u2:p2, which become the credentials while the stored uri drops
        // them; the resent DESCRIBE takes CSeq 3.
        reply("302 Moved Temporarily", "Location: rtsp://u2:p2@h3/t")
        assertEquals(describe(3, "rtsp://h3/t"), written.last())
        reply("401 Unauthorized", "WWW-Authenticate: Basic realm=\"r\"")
        // The retry under CSeq 4 answers with Basic base64 of u2:p2.
        assertEquals(describe(4, "rtsp://h3/t").toMutableList().apply { add(3, "Authorization: Basic dTI6cDI=") },
            written.last())
        send(2)
        // A 302 without Location is reported as the second error.
        reply("302 Moved Temporarily")
        assertEquals("Redirection without new location.", errors[1].first)
    }

    @Test
    fun peerRequestIsAnswered405() {
        // A request from the peer gets a 405 that echoes its CSeq 7, and afterwards the sender's
        // next CSeq is 8.
        dispatch("GET_PARAMETER rtsp://h/s RTSP/1.0", "CSeq: 7", "")
        assertEquals(listOf(listOf("RTSP/1.0 405 Method Not Allowed", "CSeq: 7", "User-Agent: ua", "", "")), written)
        assertEquals(8, client.messageSender.cSeq)
    }

    @Test
    fun responseWithUnknownCSeqIsDropped() {
        // A reply whose CSeq 9 matches no pending request is ignored: nothing is written or
        // reported, and request 0 stays pending.
        send(4)
        dispatch("RTSP/1.0 200 OK", "CSeq: 9", "")
        assertEquals(1, written.size)
        assertTrue(errors.isEmpty() && client.pendingRequests.containsKey(0))
    }
}
