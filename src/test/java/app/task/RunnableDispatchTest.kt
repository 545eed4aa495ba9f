/*
 * Drives RunnableDispatch, which picks an action by an integer code and applies it to a target
 * with a payload, and checks what each code leaves behind. Fakes record into calls or sent. Each
 * test builds a target and calls go, which builds the dispatch and runs it at once on the test
 * thread, then compares the recorded list in order. The handler helper builds the user-data
 * handler used by codes 1 and 2. The player helper wires a player whose posted listeners append to
 * calls and whose analytics listeners append to sent. JUnit makes a new instance per test, so both
 * lists start empty every time.
 */
package app.task

import android.graphics.Typeface
import android.net.Uri
import callbacks.ResultCallback
import com.google.android.gms.tasks.TaskCompletionSource
import executor.QueueRunner
import io.flutter.plugins.firebase.auth.i_2
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import kotlin.jvm.internal.Ref
import metadata.ServiceHolder
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import userdata.ReferenceHolder

@RunWith(RobolectricTestRunner::class)
class RunnableDispatchTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Ordered log shared by all fakes; assertions compare it whole, so the order in which a code
     * calls its targets matters.
     */
    private val calls = ArrayList<Any?>()
    /**
     * Analytics sends captured by player, each with the player's video format as it was at the
     * moment of sending.
     */
    private val sent = ArrayList<Sent>()
    /**
     * Tags results with "r" and errors with "e", so one list shows which path a code took.
     */
    private val cb = object : ResultCallback {
        override fun onResult(result: Any?) { calls += "r" to result }
        override fun onError(error: Any?) { calls += "e" to error }
    }

    private class Sent(val t: T0.EventTime, val id: Int, val e: Any, val s: q0.Format?)

    /**
     * Runs synchronously, so every effect of a code is visible when go returns, unless the target
     * hands work to its own executor.
     */
    private fun go(code: Int, target: Any?, payload: Any?) = RunnableDispatch(code, target, payload).run()

    /**
     * The executor goes into a QueueRunner, so the caller decides whether disk work runs: code 2's
     * test counts and runs it, while the first test passes an executor that never runs anything,
     * leaving only the recorded c call.
     */
    private fun handler(dir: File, ex: Executor) =
        object : C3.n_2(ReferenceHolder("s", ServiceHolder(dir), D3.Workers(QueueRunner(ex)))) {
            override fun c(value: String, flag: Boolean) { calls += value to flag }
        }

    /**
     * p is lateinit because the analytics listener reads p.videoFormat and must exist before
     * Player is built from it; the listener reads p only when an event is sent, after p is
     * assigned.
     */
    private fun player(period: N0.MediaPeriodId): T0.Player {
        lateinit var p: T0.Player
        val posted = T0.ListenerSet(listOf(T0.ListenerSet.Listener { id, e -> calls += id to (e as x0.VideoSizeChangedEvent).size }))
        val analytics = T0.AnalyticsCollector(T0.PeriodHolder(period), listOf(T0.AnalyticsCollector.Listener { t, id, e ->
            sent += Sent(t, id, e, p.videoFormat)
        }))
        p = T0.Player(posted, analytics)
        return p
    }

    @Test
    fun simpleCodesHandPayloadToTarget() {
        val a = V0.A_2()
        val items = arrayListOf(1)
        val init = M3.c_2()
        val res = M.o_2()
        val tcs = TaskCompletionSource<M3.c_2>()
        // Chains a continuation on a direct executor that runs the completed value and records it,
        // so code 19 completing tcs with init makes init appear in calls.
        tcs.task.onSuccessTask<Unit>({ it.run() }) { calls += it; TaskCompletionSource<Unit>().task }
        val sink = R3.TextOutput { calls += it }
        go(0, o.TypefaceCallback { calls += it }, Typeface.DEFAULT)
        go(1, handler(File("."), {}), "id")
        go(12, t0.Consumer { calls += it }, 12)
        go(13, N0.X_2 { calls += it }, a)
        go(14, sink, p3.c_2("p"))
        go(15, sink, s4.b_2("s"))
        go(16, O4.b_2 { calls += it }, items)
        go(19, tcs, init)
        go(99, V.d_2(cb), res)
        // Worked: code 1 records "id" with flag false, codes 14 and 15 record the strings inside
        // their payloads, and the default code 99 delivers res to cb as a result.
        assertEquals(listOf(Typeface.DEFAULT, "id" to false, 12, a, "p", "s", items, init, "r" to res), calls)
    }

    @Test
    fun code2StoresCutUserIdAndSkipsUnchanged() {
        val dir = tmp.root
        var queued = 0
        // Every write goes through this executor; queued counts how many were submitted.
        val ctl = C3.t_2(handler(dir) { queued++; it.run() })
        // Runs code 2, then reads back the userId stored in user-data.json under the session
        // folder s.
        val stored = { id: String -> go(2, ctl, id); JSONObject(File(dir, "s/user-data.json").readText()).get("userId") }
        assertEquals("u", stored("u"))
        stored("u")
        // The second, identical id queued nothing, so two calls made one write.
        assertEquals(1, queued)
        // A 1025-character id is stored cut to its first 1024.
        assertEquals("x".repeat(1024), stored("x".repeat(1025)))
    }

    @Test
    fun codes3And4ReloadThenLoadWithFlagCleared() {
        val uri = Uri.parse("a://b")
        val entry = object : E0.b_2(true) {
            override fun c(flag: Boolean) { calls += flag }
            override fun d(uri: Uri) { calls += uri to r }
        }
        // Code 3 looks up key k through the table and calls the entry's c with true; code 4 then
        // calls d with the uri, and r is false by the time d runs.
        go(3, D0.r_2(D0.Parent(D0.l_2(D0.EntryTable(mapOf("k" to entry))))), D0.k("k"))
        go(4, entry, uri)
        assertEquals(listOf(true, uri to false), calls)
    }

    @Test
    fun code5PreparesThenRunsTaskUnderLock() {
        // The worker's queued work runs outside the monitor's lock, then b and the payload task
        // both run while holding it; the payload is itself a dispatch with code 12.
        val mon = object : G0.Monitor() {
            override fun b() { calls += "b" to Thread.holdsLock(lock) }
        }
        val worker = G0.d_2(mon) { calls += "q" to Thread.holdsLock(mon.lock) }
        go(5, worker, RunnableDispatch(12, t0.Consumer { calls += it to Thread.holdsLock(mon.lock) }, "t"))
        assertEquals(listOf("q" to false, "b" to true, "t" to true), calls)
    }

    @Test
    fun code6StoresFormatIndexOrMinusOne() {
        val f = t0.F_2()
        val stage = G0.t_2(listOf(t0.F_2(), f))
        // f is the second of two formats, so code 6 stores index 1; a fresh format that is not in
        // the list stores -1.
        go(6, stage, f)
        assertEquals(1, stage.formatIndex.get())
        go(6, stage, t0.F_2())
        assertEquals(-1, stage.formatIndex.get())
    }

    @Test
    fun code8WritesBytesAndIgnoresFailure() {
        val out = ByteArrayOutputStream()
        go(8, J0.StreamWriter(out), byteArrayOf(1, 2))
        assertArrayEquals(byteArrayOf(1, 2), out.toByteArray())
        // A stream whose write throws IOException; the test passes only if code 8 does not let it
        // escape.
        go(8, J0.StreamWriter(object : OutputStream() {
            override fun write(b: Int) = throw IOException()
        }), byteArrayOf(1))
    }

    @Test
    fun code9SchedulesHighestCopyAndAlwaysReleasesLatch() {
        val event = l2.TransportContext(null)
        // On the second pass the scheduler throws; the latch must still reach zero, and only the
        // first pass's record survives.
        for (fail in listOf(false, true)) {
            l2.TransportRuntime.scheduler = l2.Scheduler { e, n -> check(!fail); calls.add(listOf(e !== event, e.priority, n)) }
            val latch = CountDownLatch(1)
            go(9, J3.Uploader(J3.Transport(event)), latch)
            assertEquals(0, latch.count)
        }
        // The scheduled event is a different object from the original, with priority HIGHEST and n
        // of 1.
        assertEquals(listOf(listOf(true, i2.Priority.HIGHEST, 1)), calls)
    }

    @Test
    fun code10RunsBBeforeReplacingAndEAfter() {
        // state is lateinit so that its own callback can read state.f after it is built.
        lateinit var state: M4.g_2
        state = M4.g_2 { calls += "e" to state.f }
        val old = M4.f_2(null) {}
        state.f = old
        val update = M4.f_2(null) { calls += "b" to state.f }
        go(10, state, update)
        // Code 10 runs the update's block while state.f is still old, then replaces it, then runs
        // state's callback, which already sees update.
        assertEquals(listOf("b" to old, "e" to update), calls)
    }

    @Test
    fun code11DropsKeyUnlessKeptAndActivatesEntryFirst() {
        val reg = object : J1.A_2() {
            override fun i(entry: M4.g_2) { calls += entry }
        }
        val old = M4.g_2 {}
        reg.e += old
        // Builds an entry whose handle reports keep; code 11 removes that entry's key from p
        // unless keep is true.
        val entry = { keep: Boolean -> M4.g_2 {}.apply { f = M4.f_2(M4.Handle { keep }) {} } }
        val dropped = entry(false)
        reg.p[dropped.f!!.a] = 1
        go(11, reg, dropped)
        assertFalse(reg.p.containsKey(dropped.f!!.a))
        // The new entry is passed to i before the entry already held in e.
        assertEquals(listOf(dropped, old), calls)
        val kept = entry(true)
        reg.p[kept.f!!.a] = 1
        go(11, reg, kept)
        assertTrue(reg.p.containsKey(kept.f!!.a))
    }

    @Test
    fun codes17To20ReportErrors() {
        val err = M.ErrorCallback { calls += it }
        val other = Any()
        // Code 17 reports the Ref's element, code 18 wraps the exception so only its message is
        // compared, and code 20 passes the payload through as the same object.
        go(17, err, Ref.ObjectRef<String>().apply { element = "ref" })
        go(18, err, Exception("boom"))
        go(20, err, other)
        assertEquals("ref", calls[0])
        assertEquals("boom", (calls[1] as N.ErrorMessage).message)
        assertSame(other, calls[2])
    }

    @Test
    fun codes21To23DeliverToRequestCallback() {
        val req = T.f_2(cb)
        val res = M.o_2()
        val ex = N.e_2("x")
        // Code 21 delivers a result; codes 22 and 23 deliver an error, either the Ref's element or
        // the exception itself.
        go(21, req, res)
        go(22, req, Ref.ObjectRef<String>().apply { element = "ref" })
        go(23, req, ex)
        assertEquals(listOf("r" to res, "e" to "ref", "e" to ex), calls)
    }

    @Test
    fun codes24To28UpdatePlayerAndSendEvents() {
        val size = q0.VideoSize()
        val state = x0.RendererState()
        val format = q0.Format()
        val data = x0.ReleaseData()
        val period = N0.MediaPeriodId()
        val p = player(period)
        val out = T0.D_2(T0.PlayerHolder(p))
        // Code 24 hands the size to the consumer wrapped in R3.O_2.
        go(24, R3.O_2(T0.c_2 { calls += it }), size)
        // Code 25 stores the renderer state; code 26 stores the video size and notifies posted
        // listeners under id 25.
        go(25, out, state)
        go(26, out, size)
        assertEquals(listOf(size, 25 to size), calls)
        assertSame(state, p.rendererState.get())
        assertSame(size, p.videoSize)
        go(27, out, format)
        go(28, out, data)
        // Code 27 sets the video format and sends event 1017. Code 28 sends 1020 while that format
        // is still set, then clears it. That is why both sends carry format while videoFormat is
        // now null.
        assertNull(p.videoFormat)
        val (s27, s28) = sent
        // Event 1017 carries an AnalyticsEvent with code 24, and its event time points at the
        // period given to player.
        assertEquals(listOf(1017, 24, format, period), listOf(s27.id, (s27.e as y0.AnalyticsEvent).code, s27.s, s27.t.period))
        val ev = s28.e as i_2
        // In event 1020, the i_2 holds the event time in a and the release data in b.
        assertEquals(listOf(1020, s28.t, data, format, period), listOf(s28.id, ev.a, ev.b, s28.s, s28.t.period))
    }
}
