/*
 * Dispatches one stored action: the constructor fixes a case number and two untyped values, and
 * run() switches on that number, casts target and payload to the types that case expects, and
 * passes one to the other. Most cases deliver a value, list or error to a callback. Others update
 * player fields and post analytics events, store a shortened user identifier and queue a worker
 * task, or move an entry between sets under a lock. Case 7 parses an RTSP message: it acts on
 * responses to pending requests and answers every incoming request with 405. A code paired with
 * the wrong payload type fails with a cast exception only when run() executes.
 */
package app.task

import C3.t_2

import J0.RtspHeaders
import J0.RtspMessageUtil
import J0.RtspUdpUnsupportedTransportException
import J0.SessionDescription
import J0.StreamWriter

import M.o_2

import N0.MediaPeriodId
import N0.X_2

import R3.TextOutput
import R3.O_2

import T0.D_2

import android.graphics.Typeface
import android.net.Uri

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.base.Joiner
import com.google.common.base.Preconditions
import com.google.common.collect.ImmutableList
import com.google.common.collect.ImmutableMap

import java.util.ArrayList
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.CountDownLatch

import kotlin.jvm.internal.Ref

import o.TypefaceCallback

import q0.VideoSize

import t0.F_2

import x0.VideoSizeChangedEvent

/**
 * The three fields are public and never reassigned; run() casts target and payload without checks,
 * so each caller must pair a code with the exact types its case expects.
 */
class RunnableDispatch(
    @JvmField val code: Int,
    @JvmField val target: Any?,
    @JvmField val payload: Any?,
): Runnable {

    // The third argument is accepted but not stored.
    constructor(target: Any?, payload: Any?, extra: Any?, code: Int) : this(code, target, payload)

    /**
     * Used by case 15: the event's text is passed to the output sink's onText.
     */
    private fun deliverStringResult() {
        val sink = target as TextOutput
        val event = payload as s4.b_2
        val output = event.text
        sink.onText(output)
    }

    /**
     * Used by case 16: the list is handed to the sink's success as is, without copying or checking
     * its elements.
     */
    private fun deliverSuccess() {
        val call = target as O4.b_2
        val items = payload as ArrayList<*>
        call.sink.success(items)
    }

    /**
     * Used by case 17: only the Ref's element reaches onError, and it may be null.
     */
    private fun reportResultError() {
        val callback = target as M.ErrorCallback
        val ref = payload as Ref.ObjectRef<*>
        val err = ref.element
        callback.onError(err)
    }

    /**
     * Used by case 18: the exception's message is wrapped before delivery, and that message may be
     * null.
     */
    private fun reportExceptionMessage() {
        val callback = target as M.ErrorCallback
        val exception = payload as Exception
        val msg = N.ErrorMessage(exception.message)
        callback.onError(msg)
    }

    /**
     * Used by case 19: trySetResult does nothing and returns false if the task is already
     * completed, so a repeated dispatch is harmless.
     */
    private fun completeTask() {
        val task = target as TaskCompletionSource<M3.c_2>
        val init = payload as M3.c_2
        task.trySetResult(init)
    }

    /**
     * Used by case 20: the payload is not cast, so any value, including null, is passed to onError
     * unchanged.
     */
    private fun reportFailure() {
        val callback = target as M.ErrorCallback
        val error = payload
        callback.onError(error)
    }

    /**
     * Used by case 21 and shaped like the fallback case at the end of run(), but on a different
     * request type.
     */
    private fun deliverResult() {
        val request = target as T.f_2
        val result = payload as o_2
        request.callback.onResult(result)
    }

    /**
     * Used by case 22: like reportResultError, it unwraps the Ref so onError gets only its
     * element.
     */
    private fun deliverErrorResult() {
        val request = target as T.f_2
        val ref = payload as Ref.ObjectRef<*>
        request.callback.onError(ref.element)
    }

    /**
     * Used by case 23: unlike case 22, the payload is passed directly instead of through a Ref.
     */
    private fun deliverException() {
        val request = target as T.f_2
        val exception = payload as N.e_2
        request.callback.onError(exception)
    }

    /**
     * Used by case 24: the size goes straight to the nested listener and is not stored.
     */
    private fun notifyVideoSize() {
        val renderer = target as O_2
        val size = payload as VideoSize
        renderer.c.h.onVideoSizeChanged(size)
    }

    /**
     * Used by case 26, although it sits before the method that case 25 uses.
     */
    private fun applyStreamSource() {
        val output = target as D_2
        val data = payload as VideoSize
        val playerHolder = output.b
        val player = playerHolder.a
        // The video size is stored before event 25 is posted.
        player.videoSize = data
        player.listeners.sendEvent(25, VideoSizeChangedEvent(data))
    }

    /**
     * Used by case 25: the player's current renderer state and the payload are handed together to
     * a helper.
     */
    private fun applyRendererState() {
        val output = target as D_2
        val data = payload as x0.RendererState
        val playerHolder = output.b
        val player = playerHolder.a
        F_2.c(player.rendererState, data)
    }

    private fun applyFormatChange() {
        val output = target as D_2
        val data = payload as q0.Format
        val playerHolder = output.b
        val player = playerHolder.a
        // The format is set here and cleared by releaseSession after event 1020 is posted.
        player.videoFormat = data
        // The event is stamped with the collector's current event time, unlike releaseSession,
        // which builds its time from the current period.
        val analytics = player.analyticsCollector
        val event = y0.AnalyticsEvent(24)
        analytics.sendEvent(analytics.currentEventTime(), 1017, event)
    }

    /**
     * Used by case 28. The monitor on the payload is taken and released before any player state is
     * read.
     */
    private fun releaseSession() {
        val output = target as D_2
        val data = payload as x0.ReleaseData

        // the empty block only acquires and releases the monitor
        synchronized(data) {}
        val playerHolder = output.b
        val player = playerHolder.a
        val analytics = player.analyticsCollector
        // The event time is computed for the period the collector currently holds; the cast fails
        // if that value is not a MediaPeriodId.
        val eventTime = analytics.eventTime(
            analytics.periodHolder.currentPeriod as MediaPeriodId,
        )
        val event = io.flutter.plugins.firebase.auth.i_2(eventTime, data, 22)
        analytics.sendEvent(eventTime, 1020, event)
        // Clearing the format after sendEvent keeps it set while event 1020 is being posted.
        player.videoFormat = null
    }

    /**
     * Each case casts target and payload itself, so a mismatch surfaces here as an exception
     * thrown out of run().
     */
    override fun run() {

        when(code){
            0->{
                val callback = target as TypefaceCallback

                val typeface = payload as Typeface

                callback.onTypefaceRetrieved(typeface)
            }
            1->{
                val handler = target as C3.n_2
                val input = payload as String
                // The string goes to the handler with false as the second argument.
                handler.c(input,false)
            }
            2->{
                val controller = target as t_2
                val input = payload as String

                val holder = controller.h.d
                // The comparison uses the truncated value with a limit of 1024, so two inputs that
                // truncate to the same string count as unchanged.
                val updated = common.Strings.truncate(1024,input)
                val reference = holder.userId
                // Comparing and setting under the same monitor means two concurrent updates cannot
                // both see the old value and both store.
                synchronized(reference) {
                    if(updated == reference.reference) {
                        return // no change, bail
                    }
                    reference.set(updated,true) // store the new value
                }
                // Only reached after a real change, so an unchanged value queues no work; the
                // submission happens outside the lock.
                val workers = holder.workers
                workers.queue.submit(TaskRunnable(holder,2))
            }
            3->{
                val owner = target as D0.r_2
                val item = payload as D0.k
                val parent = owner.c
                val registry = parent.b
                // The entry is looked up by the item's key, and a missing key makes the cast throw
                // instead of skipping the call.
                val entry = registry.b.d.get(item.v) as E0.b_2

                entry.c(true)

            }
            4->{
                val handler = target as E0.b_2
                val data = payload as Uri
                // The flag is cleared before the call, so the called code already sees it as
                // false.
                handler.r = false
                handler.d(data)
            }
            5->{
                val worker = target as G0.d_2
                val task = payload as RunnableDispatch
                // q() runs before the lock is taken; monitor.b() and the nested task then run
                // while the monitor's lock is held.
                worker.c.q()
                val monitor = worker.b
                synchronized(monitor.lock) {
                    monitor.b()
                    // The nested task runs synchronously on this thread, inside the same lock as
                    // monitor.b().
                    task.run()
                }
            }
            6->{
                val stage = target as G0.t_2
                val format = payload as F_2
                val formats = stage.formats
                val index = stage.formatIndex
                // The search starts at index 0 and its result replaces whatever the stored index
                // held.
                index.set(stage.indexOf(format, formats, 0))
            }
            7->{
                val listener = target as B1.i_2
                val lines = payload as ImmutableList<*>
                val client = listener.c as J0.RtspClient

                val responsePattern = RtspMessageUtil.STATUS_LINE_PATTERN
                // Only the first line decides the branch: a status-line match is a response, and
                // anything else is parsed as a request.
                val isResponse = responsePattern.matcher(lines.get(0) as CharSequence).matches()
                val sender = client.messageSender

                if(isResponse) {
                    val matcher = responsePattern.matcher(lines.get(0) as CharSequence)
                    Preconditions.checkArgument(matcher.matches())
                    val statusCode = Integer.parseInt(matcher.group(1)!!)
                    // The first empty line separates headers from body. For lines [status, "CSeq:
                    // 3", "", "v=0"] bodyIndex is 2, the headers are sublist(1, 2), and after the
                    // increment the body starts at index 3.
                    var bodyIndex = lines.indexOf("")
                    // A message with no empty line gives -1 and fails here, so every message needs
                    // a terminating blank line.
                    Preconditions.checkArgument(bodyIndex > 0)
                    val headerLines = lines.subList(1, bodyIndex)
                    val headerBuilder = v4.HeadersBuilder(8)
                    headerBuilder.addAll(headerLines)
                    val headers = RtspHeaders(headerBuilder)
                    val joiner = Joiner.on(RtspMessageUtil.CRLF)
                    bodyIndex++
                    val body = joiner.join(lines.subList(bodyIndex, lines.size))
                    // A response without CSeq throws from the non-null assertion, and one with a
                    // non-numeric CSeq throws from parseInt; both happen outside the try below.
                    val cSeq = Integer.parseInt(headers.get("CSeq")!!)
                    val pendingRequests = client.pendingRequests
                    // A response whose CSeq matches no pending request is dropped with no report.
                    val request = pendingRequests.get(cSeq)
                    if (request != null) {
                        // The request is removed before it is handled, so a duplicate response
                        // with the same CSeq is ignored.
                        pendingRequests.remove(cSeq)
                        val errorListener = client.errorListener
                        val method = request.method
                        // Each handled path returns inside the try; only q0.ParserException and
                        // IllegalArgumentException reach the error report below, and anything else
                        // propagates out of run().
                        val error: Exception = try {
                            if (statusCode != 200) {
                                when (statusCode) {
                                    401 -> {
                                        // Authentication is retried only once: the request flag is
                                        // set after the retry, so a second 401 falls through to the error
                                        // report.
                                        if (client.credentials != null && !client.receivedAuthorizationRequest) {
                                            val authHeaders = headers.multimap.get(RtspHeaders.canonicalName("WWW-Authenticate"))
                                            if (authHeaders.isEmpty()) {
                                                throw q0.ParserException.createForMalformedMessage("Missing WWW-Authenticate header in a 401 response.", null)
                                            }
                                            // stop at the first header that parses to kind 2
                                            for (i in 0 until authHeaders.size) {
                                                val authInfo = RtspMessageUtil.parseWwwAuthenticateHeader(authHeaders.get(i))
                                                client.authInfo = authInfo
                                                if (authInfo.mechanism == 2) {
                                                    break
                                                }
                                            }
                                            sender.retryLastRequest()
                                            client.receivedAuthorizationRequest = true
                                        } else {
                                            J0.RtspClient.reportError(client, A0.RtspPlaybackException(RtspMessageUtil.toMethodString(method) + " " + statusCode))
                                        }
                                    }
                                    461 -> {
                                        val message = RtspMessageUtil.toMethodString(method) + " " + statusCode
                                        val transport = request.headers.get("Transport")!!
                                        // Only method 10 sent over a transport without "TCP"
                                        // reports the unsupported transport error; every other 461
                                        // reports A0.RtspPlaybackException.
                                        J0.RtspClient.reportError(client, if (method == 10 && !transport.contains("TCP")) RtspUdpUnsupportedTransportException(message) else A0.RtspPlaybackException(message))
                                    }
                                    301, 302 -> {
                                        // A state of -1 is left unchanged; any other state is
                                        // reset to 0 before the redirect is followed.
                                        if (client.state != -1) {
                                            client.state = 0
                                        }
                                        val location = headers.get("Location")
                                        if (location == null) {
                                            errorListener.onError("Redirection without new location.", null)
                                        } else {
                                            val redirect = Uri.parse(location)
                                            client.uri = RtspMessageUtil.removeUserInfo(redirect)
                                            // The new location's credentials, or none, replace the old ones.
                                            client.credentials = RtspMessageUtil.parseUserInfo(redirect)
                                            // The redirect is followed by sending method 2 again
                                            // to the new URI with the current session id and an
                                            // Accept header for SDP.
                                            sender.sendRequest(sender.buildRequest(2, client.sessionId, ImmutableMap.of("Accept", "application/sdp"), client.uri))
                                        }
                                    }
                                    else -> {
                                        J0.RtspClient.reportError(client, A0.RtspPlaybackException(RtspMessageUtil.toMethodString(method) + " " + statusCode))
                                    }
                                }
                                return
                            }
                            when (method) {
                                // Success for these methods needs no further action.
                                1, 3, 7, 8, 9, 11, 12 -> {}
                                2 -> listener.onDescribeResponse(B1.i_2(19, headers, SessionDescription.parse(body)))
                                4 -> {
                                    // A request is sent only when no keep-alive monitor exists
                                    // yet; an empty Public list is treated as allowing method 2.
                                    val publicMethods = ImmutableList.copyOf(RtspMessageUtil.parsePublicHeader(headers.get("Public")))
                                    if (client.keepAliveMonitor == null) {
                                        if (!publicMethods.isEmpty() && !publicMethods.contains(2)) {
                                            errorListener.onError("DESCRIBE not supported.", null)
                                        } else {
                                            sender.sendRequest(sender.buildRequest(2, client.sessionId, ImmutableMap.of("Accept", "application/sdp"), client.uri))
                                        }
                                    }
                                }
                                5 -> listener.onPauseResponse()
                                6 -> {
                                    val rangeHeader = headers.get("Range")
                                    val timing = if (rangeHeader == null) J0.RtspSessionTiming.DEFAULT else J0.RtspSessionTiming.parseTiming(rangeHeader)
                                    val rtpInfo = try {
                                        val rtpInfoHeader = headers.get("RTP-Info")
                                        // A malformed RTP-Info header falls back to an empty list like a
                                        // missing one instead of failing the response.
                                        if (rtpInfoHeader == null) ImmutableList.of() else J0.RtspTrackTiming.parseTrackTiming(client.uri, rtpInfoHeader)
                                    } catch (e: q0.ParserException) {
                                        ImmutableList.of()
                                    }
                                    val trackInfos = ImmutableList.copyOf(rtpInfo)
                                    val state = client.state
                                    // A response to method 6 is only valid in state 1 or 2;
                                    // otherwise checkState throws IllegalStateException, which the
                                    // catches below do not handle.
                                    Preconditions.checkState(state == 1 || state == 2)
                                    client.state = 2
                                    if (client.keepAliveMonitor == null) {
                                        // Keep-alive fires at half of the session timeout, e.g. a
                                        // timeout of 60000 gives an interval of 30000, so it runs before u elapses.
                                        val interval = client.sessionTimeoutMs / 2L
                                        val keepAlive = J0.KeepAliveMonitor(client, interval)
                                        client.keepAliveMonitor = keepAlive
                                        // The isStarted flag stops a second postDelayed for the
                                        // same monitor.
                                        if (!keepAlive.isStarted) {
                                            keepAlive.isStarted = true
                                            keepAlive.handler.postDelayed(keepAlive, interval)
                                        }
                                    }
                                    client.pendingSeekPositionUs = -9223372036854775807L
                                    // The playback listener gets the start time converted from
                                    // milliseconds by msToUs, together with the parsed per-track
                                    // timings.
                                    client.playbackListener.onPlaybackStarted(t0.Util.msToUs(timing.startTimeMs), trackInfos)
                                }
                                10 -> {
                                    val sessionHeader = headers.get("Session")
                                    val transportHeader = headers.get("Transport")
                                    if (sessionHeader == null || transportHeader == null) {
                                        // This ParserException is caught below and reported
                                        // through reportError.
                                        throw q0.ParserException.createForMalformedMessage("Missing mandatory session or transport header", null)
                                    }
                                    val session = RtspMessageUtil.parseSessionHeader(sessionHeader)
                                    // Method 10 is not accepted in state -1; success moves the
                                    // state to 1 and stores the session id and timeout used by
                                    // later requests.
                                    Preconditions.checkState(client.state != -1)
                                    client.state = 1
                                    client.sessionId = session.sessionId
                                    client.sessionTimeoutMs = session.timeoutMs
                                    // Setup continues only after the session id and timeout are
                                    // stored, so the next request can use them.
                                    client.continueSetup()
                                }
                                else -> throw IllegalStateException()
                            }
                            return
                        } catch (e: q0.ParserException) {
                            e
                        } catch (e: IllegalArgumentException) {
                            e
                        }
                        // The caught exception becomes the cause of the reported playback
                        // exception; a request that returned earlier reports nothing here.
                        J0.RtspClient.reportError(client, A0.RtspPlaybackException(error))
                    }
                } else {
                    // The method and URI are parsed only to validate the request line; their
                    // results are discarded, and a failed parse throws out of run().
                    val matcher = RtspMessageUtil.REQUEST_LINE_PATTERN.matcher(lines.get(0) as CharSequence)
                    Preconditions.checkArgument(matcher.matches())
                    RtspMessageUtil.parseMethodString(matcher.group(1)!!)
                    Uri.parse(matcher.group(2)!!)
                    // The same blank-line rule as for responses applies: a request without one
                    // fails checkArgument.
                    var bodyIndex = lines.indexOf("")
                    Preconditions.checkArgument(bodyIndex > 0)
                    val headerLines = lines.subList(1, bodyIndex)
                    val headerBuilder = v4.HeadersBuilder(8)
                    headerBuilder.addAll(headerLines)
                    val headers = RtspHeaders(headerBuilder)
                    val joiner = Joiner.on(RtspMessageUtil.CRLF)
                    bodyIndex++
                    joiner.join(lines.subList(bodyIndex, lines.size))
                    val cSeq = Integer.parseInt(headers.get("CSeq")!!)
                    val owner = sender.client
                    // The reply echoes the peer's CSeq and carries this client's user agent and
                    // session id.
                    val responseHeaderBuilder = v4.HeadersBuilder(cSeq, owner.userAgent, owner.sessionId)
                    // Every incoming request gets the same 405 reply with an empty body.
                    val response = A0.RtspResponse(405, RtspHeaders(responseHeaderBuilder), "")
                    val responseHeaders = response.headers
                    Preconditions.checkArgument(responseHeaders.get("CSeq") != null)
                    val out = ImmutableList.builderWithExpectedSize<String>(4)
                    val status = response.status
                    // Statuses not listed throw IllegalArgumentException; here the status is
                    // always 405, so "Method Not Allowed" is chosen.
                    val reason = when (status) {
                        200 -> "OK"
                        461 -> "Unsupported Transport"
                        500 -> "Internal Server Error"
                        505 -> "RTSP Version Not Supported"
                        301 -> "Move Permanently"
                        302 -> "Move Temporarily"
                        400 -> "Bad Request"
                        401 -> "Unauthorized"
                        404 -> "Not Found"
                        405 -> "Method Not Allowed"
                        454 -> "Session Not Found"
                        455 -> "Method Not Valid In This State"
                        456 -> "Header Field Not Valid"
                        457 -> "Invalid Range"
                        else -> throw IllegalArgumentException()
                    }
                    out.add("RTSP/1.0 " + status + " " + reason)
                    val headerMap = responseHeaders.multimap
                    val names = headerMap.asMap().keys.iterator()
                    while (names.hasNext()) {
                        val name = names.next()
                        val values = headerMap.get(name)
                        for (i in 0 until values.size) {
                            // A header with several values produces one line per value, formatted
                            // with Locale.US.
                            out.add(String.format(Locale.US, "%s: %s", name, values.get(i)))
                        }
                    }
                    // The blank line ends the headers; the empty body is then added as its own
                    // element.
                    out.add("")
                    out.add(response.messageBody)
                    val message = out.build()
                    owner.messageWriter.send(message)
                    // Raises the sender's CSeq above the peer's, e.g. 3 and a cSeq of 7 give 8; a
                    // larger one is left as is.
                    sender.cSeq = Math.max(sender.cSeq, cSeq + 1)
                }
            }
            8->{
                val connection = target as StreamWriter
                val data = payload as ByteArray
                try {
                    // Only the write is attempted; the stream is not flushed or closed here.
                    connection.stream.write(data)
                } catch (e: Exception) {
                    // write failures are ignored
                }
            }
            9->{
                val uploader = target as J3.Uploader
                // failures are ignored so the latch is always released
                try {
                    val transport = uploader.transport
                    val level = i2.Priority.HIGHEST
                    val transportContext = transport.transportContext.withPriority(level)
                    // The transport context is rescheduled at the highest priority with an
                    // argument of 1.
                    l2.TransportRuntime.getInstance().scheduler.schedule(transportContext, 1)
                } catch (e: Exception) {
                }

                val latch = payload as CountDownLatch
                // The countdown sits after the try, so a thread waiting on the latch is released
                // even when scheduling throws.
                latch.countDown()
            }
            10->{
                // Order matters: update.b runs first, then the update is stored in state.f, and
                // only then does state.e run, so e sees the new f.
                val state = target as M4.g_2
                val update = payload as M4.f_2
                update.b.run()
                state.f = update
                state.e.run()
            }
            11->{
                val registry = target as J1.A_2
                val entry = payload as M4.g_2

                synchronized(registry) {
                    // Snapshot of e taken before the entry is added, so the loop below revisits
                    // only the entries that were already there.
                    val previous = HashSet(registry.e)
                    // The entry is moved from f to e; the add has no effect if it is already in e.
                    registry.f.remove(entry)
                    registry.e.add(entry)
                    val current = entry.f
                    val handle = current?.a
                    // The removal from p is considered when the current value or its handle is
                    // null or handle.b.k() is false, and happens only if entry.f?.a() is non-null.
                    if (current == null || handle == null || !handle.b.k()) {
                        if (entry.f?.a() != null) {
                            registry.p.remove(entry.f?.a())
                        }
                    }
                    // i is called for the moved entry first and then for each earlier entry, all
                    // while the registry monitor is held.
                    registry.i(entry)
                    for (other in previous) {
                        registry.i(other)
                    }
                }
            }
            12->{
                val consumer = target as t0.Consumer

                // The payload is passed on without a cast, so its type is the consumer's concern.
                consumer.accept(payload)
            }
            13->{
                val handler = target as X_2
                val value = payload as V0.A_2

                // The payload is cast before the call, so a wrong type fails here and not inside
                // D.
                handler.D(value)
            }
            14->{
                val output = target as TextOutput
                val input = payload as p3.c_2
                val text = input.text
                // Same delivery as case 15, but the text comes from a different input type.
                output.onText(text)
            }
            // Cases 15 to 28 delegate to the private methods above; cases 25 and 26 call them in
            // the reverse of their declared order.
            15->{
                deliverStringResult()
            }
            16->{
                deliverSuccess()
            }
            17->{
                reportResultError()
            }
            18->{
                reportExceptionMessage()
            }
            19->{
                completeTask()
            }
            20->{
                reportFailure()
            }
            21->{
                deliverResult()
            }
            22->{
                deliverErrorResult()
            }
            23->{
                deliverException()
            }
            24->{
                notifyVideoSize()
            }
            25->{
                applyRendererState()
            }
            26->{
                applyStreamSource()
            }
            27->{
                applyFormatChange()
            }
            28->{
                releaseSession()
            }
            else->{
                // Any code outside 0 to 28 lands here, including negative codes, so an
                // unrecognised code is still cast and run as a result delivery.
                val request = target as V.d_2

                request.callback.onResult(payload as o_2)
            }
        }
    }
}
