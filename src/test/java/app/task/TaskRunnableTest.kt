/*
 * Runs TaskRunnable, which chooses work by an integer id and applies it to a target object,
 * against fakes, Robolectric shadows and a temp session folder, and checks the side effects each
 * id leaves. The run helper builds a fresh TaskRunnable per id and runs them in order on the test
 * thread, so repeated ids show how a target behaves across calls. Metadata writes go through a
 * QueueRunner on a direct executor, so files under root/s1 exist before run returns. The calls log
 * and fields such as root and detector are per instance, so every test starts fresh.
 */
package app.task

import D3.Workers
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.HandlerThread
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.Choreographer
import androidx.emoji2.text.MetadataRepo
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import auth.AuthHolder
import bandwidth.BandwidthDetector
import bandwidth.CountryHolder
import callbacks.ResultCallback
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.AutoInit
import com.google.firebase.messaging.AutoInitHandler
import com.google.firebase.messaging.IntentRequest
import common.ReceiverState
import common.StateListener
import common.StateReceiver
import connectivity.Connectivity
import connectivity.NetworkHolder
import countdown.CountdownTask
import dispatch.QueueHolder
import emoji.EmojiLoader
import emoji.FontInfo
import emoji.LoadCallback
import errors.FailureException
import events.DataEvent
import executor.QueueRunner
import frame.FrameScheduler
import frame.Throttle
import frame.VsyncCallback
import io.flutter.plugin.platform.PlatformViewsController
import metadata.MapEntryHolder
import metadata.MapHolder
import metadata.ServiceHolder
import network.NetworkTypeListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import picker.PickerHolder
import prefetch.PrefetchHolder
import prefs.PreferenceWriter
import selector.SelectorHolder
import startup.FontManagerHolder
import tokens.FirebaseTaskHolder
import tokens.TokenService
import ui.RunnableHolder
import userdata.ReferenceHolder
import work.QueuedItem
import java.io.File
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.nio.file.Files
import java.time.Duration
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Runs each task at once on the caller's thread, so queued work finishes inside run.
     */
    private val direct = Executor { it.run() }
    /**
     * A new temp folder for each test instance; files land in its s1 subfolder and are read back
     * by stored.
     */
    private val root = Files.createTempDirectory("sessions").toFile()
    private val metadata = ReferenceHolder("s1", ServiceHolder(root), Workers(QueueRunner(direct)))
    private val calls = ArrayList<Any?>()

    private fun run(target: Any, vararg ids: Int) = ids.forEach { TaskRunnable(target, it).run() }

    private fun stored(name: String) = File(root, "s1/$name").readText()

    @Test
    fun handOffsReachTheirTargets() {
        // Errors are cut to their first 14 characters, so the check does not depend on the rest of
        // the message.
        val callback = object : ResultCallback {
            override fun onResult(result: Any?) { calls.add("result $result") }
            override fun onError(error: Any?) { calls.add((error as FailureException).message!!.take(14)) }
        }
        // Id 0 on a plain object records nothing, and the expected list has no entry for it.
        run(Any(), 0)
        run(loading.LoaderHolder { calls.add(1) }, 1)
        run(channel.ChannelHolder { calls.add(6) }, 6)
        run(callback, 9)
        run(SelectorHolder(callback), 10)
        run(FrameScheduler { calls.add(11) }, 11)
        run(PickerHolder(callback), 15)
        run(PrefetchHolder(FontManagerHolder { calls.add(16) }), 16)
        run(ui.ComponentTask { calls.add(21) }, 21)
        run(PlatformViewsController { calls.add(23) }, 23)
        run(object : AuthHolder({ it.run() }) { override fun run() { calls.add(27) } }, 27)
        // Ids 10 and 15 both end in onError with a FailureException, while id 9 calls onResult
        // with null.
        assertEquals(listOf(1, 6, "result null", "Failed to laun", 11, "Failed to laun", 16, 21, 23, 27), calls)
        // Id 12 lowers the throttle's pending count by one, from 3 to 2.
        val throttle = Throttle(3)
        run(throttle, 12)
        assertEquals(2, throttle.pendingCount)
    }

    @Test
    fun markedUserIdAndKeysAreWrittenOnce() {
        // A marked userId is written; after setting u2 without the mark, id 2 leaves the file as
        // it was.
        metadata.userId.set("u1", true)
        run(metadata, 2)
        assertEquals("{\"userId\":\"u1\"}", stored("user-data.json"))
        metadata.userId.set("u2", false)
        run(metadata, 2)
        assertEquals("{\"userId\":\"u1\"}", stored("user-data.json"))

        // Id 3 writes the marked keys to internal-keys.json because isInternal is true, then
        // clears the pending value and the mark.
        val keys = AtomicMarkableReference<MapEntryHolder?>(MapEntryHolder(mutableMapOf("k" to "v")), true)
        val pending = AtomicReference<Any?>("pending")
        run(MapHolder(keys, pending, metadata, isInternal = true), 3)
        assertEquals("{\"k\":\"v\"}", stored("internal-keys.json"))
        assertNull(pending.get())
        assertFalse(keys.isMarked)
    }

    @Test
    fun countdownFinishesOnceAtZeroThenRecordsTheError() {
        // With a count of 2, the first id 4 only counts down and the second reaches zero and calls
        // finish. A third run does not finish again but stores an IllegalStateException in error.
        val task = object : CountdownTask(2) { override fun finish() { calls.add("finish") } }
        run(task, 4)
        assertTrue(calls.isEmpty())
        run(task, 4, 4)
        assertEquals(listOf("finish"), calls)
        assertTrue(task.error is IllegalStateException)
    }

    @Test
    fun handlerThreadQuits() {
        val thread = HandlerThread("t").apply { start() }
        // Id 5 makes the thread's looper quit; join waits up to five seconds for the thread to
        // end.
        run(thread, 5)
        thread.join(5000)
        assertFalse(thread.isAlive)
    }

    @Test
    fun queueDrainsInOrderUntilAnItemIsCurrent() {
        val queue = QueueHolder()
        queue.items.add(QueuedItem { calls.add("a") })
        queue.items.add(QueuedItem { calls.add("b") })
        // While current is set, id 7 leaves the queue alone; once it is null, the items run in
        // insertion order and the list empties.
        queue.current = QueuedItem {}
        run(queue, 7)
        assertTrue(calls.isEmpty())
        queue.current = null
        run(queue, 7)
        assertEquals(listOf("a", "b"), calls)
        assertTrue(queue.items.isEmpty())
    }

    @Test
    fun connectionTypesAreReported() {
        val manager = context.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        // With both cellular and wifi transports, the listener gets one list with wifi before
        // mobile.
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, caps)
        run(NetworkHolder(Connectivity(manager)) { calls.add(it) }, 8)
        assertEquals(listOf(listOf("wifi", "mobile")), calls)
    }

    @Test
    fun vsyncCallbackIsPostedAgain() {
        val callback = object : VsyncCallback(Choreographer.getInstance()) {
            override fun onVsync(data: Choreographer.FrameData) { calls.add(13) }
        }
        run(callback, 13)
        // Id 13 posts the callback to the Choreographer; idling the main looper lets one frame
        // fire, so onVsync runs once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(listOf(13), calls)
    }

    @Test
    fun serialQueueRunsOneItemPerPassThenTheRestInOrder() {
        val passes = ArrayList<Runnable>()
        // Collects each pass instead of running it, so the test controls when queued items run.
        val runner = QueueRunner { passes.add(it) }
        runner.submit { calls.add("a") }
        runner.submit { calls.add("b") }
        runner.submit { calls.add("c") }
        // One pass runs only the first item; each later pass runs the next, keeping submit order.
        passes.removeAt(0).run()
        assertEquals(listOf("a"), calls)
        while (passes.isNotEmpty()) passes.removeAt(0).run()
        assertEquals(listOf("a", "b", "c"), calls)
    }

    @Test
    fun lifecyclePausesAndStopsOnlyAtZero() {
        // A resumedCounter above zero makes id 17 do nothing. At zero it sends ON_PAUSE, then
        // ON_STOP since startedCounter is also zero, and sets stopSent.
        val owner = ProcessLifecycleOwner { calls.add(it) }
        owner.resumedCounter = 1
        run(owner, 17)
        assertTrue(calls.isEmpty())
        owner.resumedCounter = 0
        run(owner, 17)
        assertEquals(listOf(Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP), calls)
        assertTrue(owner.stopSent)
    }

    @Test
    fun queueIsStoredInPreferences() {
        val preferences = context.getSharedPreferences("q", Context.MODE_PRIVATE)
        val writer = PreferenceWriter(preferences, "ids", ",")
        // An empty queue is stored as an empty string; each id is followed by the separator, so a
        // and b give a,b with a trailing comma.
        run(writer, 18)
        assertEquals("", preferences.getString("ids", null))
        writer.queue.add("a")
        writer.queue.add("b")
        run(writer, 18)
        assertEquals("a,b,", preferences.getString("ids", null))
    }

    @Test
    fun timedOutIntentCompletesItsTask() {
        val source = TaskCompletionSource<Void?>()
        run(IntentRequest(Intent("a"), source), 19)
        // Id 19 has already completed the source's task, so a later trySetResult returns false.
        assertFalse(source.trySetResult(null))
    }

    @Test
    fun pendingActionRunsOnceAndIsCleared() {
        val holder = RunnableHolder { calls.add(20) }
        // Two runs of id 20 call the action once, since the first run clears pendingAction.
        run(holder, 20, 20)
        assertEquals(listOf(20), calls)
        assertNull(holder.pendingAction)
    }

    /**
     * Builds a 32-byte font: a 12-byte header with table count 1, then one 16-byte record at
     * offset 12 holding tag, checksum 0, offset 28 and length 4, then the int 42 at offset 28. The
     * stub's readMetadata finds a meta tag there and slices those 4 bytes, so getInt(0) gives 42.
     */
    private fun font(tag: String): Uri {
        val file = Files.createTempFile("font", ".ttf").toFile()
        file.writeBytes(ByteBuffer.allocate(32).putInt(0x10000).putShort(1).put(ByteArray(6))
            .put(tag.toByteArray()).putInt(0).putInt(28).putInt(4).putInt(42).array())
        return Uri.fromFile(file)
    }

    /**
     * fetchFonts is overridden to return info, and done is recorded so each case shows that it
     * runs after success and after failure alike.
     */
    private fun loadEmoji(info: FontInfo): List<Any?> {
        calls.clear()
        val loader = object : EmojiLoader(context, object : LoadCallback {
            override fun onLoaded(repo: MetadataRepo) { calls.add(repo.metadata.getInt(0)) }
            override fun onFailed(error: Throwable?) { calls.add(error?.message) }
        }) {
            override fun fetchFonts() = info
            override fun done() { calls.add("done") }
        }
        run(loader, 22)
        return calls
    }

    @Test
    fun emojiFontLoadsOrFails() {
        // A status of 2 fails before the file is read, a missing file fails to open, and a table
        // tagged name leaves no meta table, so readMetadata fails.
        assertEquals(listOf(42, "done"), loadEmoji(FontInfo(font("meta"), 0)))
        assertEquals(listOf("fetchFonts result is not OK. (2)", "done"), loadEmoji(FontInfo(font("meta"), 2)))
        assertEquals(listOf("Unable to open file.", "done"), loadEmoji(FontInfo(Uri.fromFile(File(root, "none")), 0)))
        assertEquals(listOf("Cannot read metadata.", "done"), loadEmoji(FontInfo(font("name"), 0)))
    }

    /**
     * The id task completes only after id 24 has run, so the continuation is chained on a pending
     * task and fires when trySetResult is called.
     */
    private fun fetchToken(then: (String) -> Task<String>): List<Any?> {
        val id = TaskCompletionSource<String>()
        val service = object : TokenService({ id.task }, direct) {
            override fun then(result: String) = then(result)
        }
        run(object : FirebaseTaskHolder(service, direct) {
            override fun onFailure(e: Exception) { calls.add(e.message) }
        }, 24)
        id.trySetResult("id1")
        return calls
    }

    @Test
    fun tokenIsFetchedAndAFailedContinuationIsReported() {
        // A continuation that returns a never-completing task records the id and reports no
        // failure.
        assertEquals(listOf("id1"), fetchToken { calls.add(it); TaskCompletionSource<String>().task })
        calls.clear()
        // A throwing continuation fails the chained task, and its message reaches onFailure.
        assertEquals(listOf("no token"), fetchToken { throw IllegalStateException("no token") })
    }

    @Test
    fun receiverIsUpdatedWhileActiveAndUnregistered() {
        val state = ReceiverState(false)
        val receiver = object : StateReceiver(state, StateListener { s, flag -> calls.add("$s $flag") }) {
            override fun onReceive(context: Context, intent: Intent) {}
        }
        // While state is inactive, id 26 does not call the listener; once active, it passes 3 and
        // false.
        run(receiver, 26)
        state.active = true
        run(receiver, 26)
        assertEquals(listOf("3 false"), calls)
        context.registerReceiver(receiver, IntentFilter("x"))
        // Id 25 on a MapHolder built from a context and a receiver unregisters that receiver.
        run(MapHolder(context, receiver), 25)
        assertTrue(shadowOf(context).registeredReceivers.isEmpty())
    }

    /**
     * Type 2 maps to level 500, and report records delta, count and level; each test instance gets
     * a new detector.
     */
    private val detector = object : BandwidthDetector(context, mapOf(2 to 500L)) {
        override fun report(delta: Int, count: Long, level: Long) { calls.add("$delta $count $level") }
    }

    /**
     * The holder is held weakly and the type comes from a supplier; passing null leaves the
     * reference empty.
     */
    private fun networkType(type: Int, holder: CountryHolder? = CountryHolder(detector)) =
        run(NetworkTypeListener(WeakReference(holder), { type }), 28)

    @Test
    fun networkChangeReportsCountryAndBandwidth() {
        // With type 2, id 28 reports delta 0, the 7 counted samples and level 500. It also stores
        // the country upper-cased as DE and resets count and buffer.
        shadowOf(context.getSystemService(TelephonyManager::class.java)!!).setNetworkCountryIso("de")
        detector.count = 7
        detector.buffer.data.add(1L)
        networkType(2)
        assertEquals(listOf("0 7 500"), calls)
        assertEquals("DE", detector.country)
        assertEquals(0L, detector.count)
        assertTrue(detector.buffer.data.isEmpty())
    }

    @Test
    fun networkChangeRules() {
        // With dirty set, each type becomes the detector's state.
        for (type in listOf(1, 0, 8)) {
            detector.dirty = true
            networkType(type)
            assertEquals(type, detector.state)
        }
        // With dirty false, type 2 leaves the state at 8. A cleared reference does nothing, and no
        // run reports or sets a country.
        detector.dirty = false
        networkType(2)
        networkType(2, null)
        assertTrue(calls.isEmpty())
        assertEquals(8, detector.state)
        assertNull(detector.country)
    }

    @Test
    fun autoInitStartsMessagingOnlyWhenEnabled() {
        // A TaskRunnable built from a map entry and a DataEvent starts messaging sync only when
        // auto-init is enabled.
        for (enabled in listOf(false, true)) {
            val key = AutoInitHandler(AutoInit(enabled) { calls.add(enabled) })
            TaskRunnable(mapOf(key to "v").entries.first(), DataEvent()).run()
        }
        assertEquals(listOf(true), calls)
    }
}
