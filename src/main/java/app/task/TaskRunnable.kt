/*
 * Runs one of many small jobs, chosen by an integer task id, against the target object the
 * runnable was built with. run() casts the target to the type the selected branch expects, so a
 * target of the wrong type fails at run time with ClassCastException. Most branches either hand
 * off to a method of the target, or read and clear shared state under the target's own lock and
 * then write the result out after leaving the lock. The queue-draining branch for id 14 schedules
 * a fresh runnable of the same id while work remains. The secondary constructor fixes id 29, which
 * falls into the final branch and expects a map entry.
 */
package app.task

import android.content.Context
import android.graphics.Typeface
import android.os.HandlerThread
import android.os.SystemClock
import android.os.Trace
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log

import androidx.emoji2.text.FontFiles
import androidx.emoji2.text.MetadataRepo
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import auth.AuthHolder

import callbacks.ResultCallback

import channel.ChannelHolder

import com.google.firebase.messaging.AutoInitHandler
import com.google.firebase.messaging.IntentRequest

import common.StateReceiver
import common.Strings

import connectivity.NetworkHolder

import countdown.CountdownTask

import dispatch.QueueHolder

import emoji.EmojiLoader

import errors.FailureException

import events.DataEvent

import executor.QueueRunner

import frame.FrameScheduler
import frame.Throttle
import frame.VsyncCallback

import io.flutter.plugin.platform.PlatformViewsController
import io.flutter.plugins.firebase.auth.i_2

import java.nio.MappedByteBuffer
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference

import loading.LoaderHolder

import mapping.NetworkInfoMapper

import metadata.MapEntryHolder
import metadata.MapHolder

import network.NetworkTypeListener

import picker.PickerHolder

import prefetch.PrefetchHolder

import prefs.PreferenceWriter

import selector.SelectorHolder

import tokens.FirebaseTaskHolder
import tokens.TokenSuccessHandler

import typeface.TypefaceFactory

import ui.ComponentTask
import ui.RunnableHolder

import userdata.ReferenceHolder

import work.QueuedItem

/**
 * The pair (target, taskId) is the whole state; nothing in run() mutates these fields, so one
 * instance can be run repeatedly with the same effect per run.
 */
class TaskRunnable(val target: Any, val taskId: Int): Runnable {

    // Task for a subscription entry; the event itself is not needed.
    constructor(entry: Map.Entry<*, *>, event: DataEvent) : this(entry, 29)

    /**
     * Each call executes exactly one branch; outcomes are delivered only through the target's
     * callbacks, sinks or stores, never returned.
     */
    override fun run() {
        when (taskId) {
            // Id 0 is a no-op.
            0 -> {}

            1 -> (target as LoaderHolder).load()

            2 -> {
                val holder = target as ReferenceHolder
                val reference = holder.userId
                var value: String? = null
                var isDirty = false
                // The mark is read and cleared under the reference's lock, but the write happens
                // after the lock is released. A second run with no new mark in between finds it
                // false and writes nothing.
                synchronized(reference) {
                    if (reference.isMarked) {
                        value = reference.reference
                        reference.set(value, false)
                        isDirty = true
                    }
                }
                if (isDirty) {
                    holder.store.writeUserId(holder.sessionId, value)
                }
            }

            3 -> {
                val holder = target as MapHolder
                (holder.secondary as AtomicReference<Any?>).set(null)
                var snapshot: Map<String?, Any?>? = null
                synchronized(holder) {
                    val marked = holder.primary as AtomicMarkableReference<MapEntryHolder?>
                    if (marked.isMarked) {
                        val entry = marked.reference as MapEntryHolder
                        synchronized(entry) {
                            // The entries are copied into a new HashMap under the entry's lock, so
                            // later changes to the live map do not reach the keys being written.
                            snapshot = Collections.unmodifiableMap(HashMap<String?, Any?>(entry.entries))
                        }
                        // Clearing the mark after the copy means one write per marking; if the
                        // mark is unset, snapshot stays null and no write happens.
                        marked.set(marked.reference as MapEntryHolder, false)
                    }
                }

                if (snapshot != null) {
                    val reference = holder.metadata as ReferenceHolder
                    reference.store.writeKeys(reference.sessionId, snapshot, holder.isInternal)
                }
            }
            4 -> {
                val holder = target as CountdownTask
                // Trace under the lock: remaining 2 becomes 1 and returns; 1 becomes 0 and
                // finish() runs; 0 becomes -1 and an IllegalStateException is stored in error. A
                // cancelled task leaves remaining unchanged.
                synchronized(holder.lock) {
                    if (holder.cancelled) {
                        return
                    }
                    holder.remaining = holder.remaining - 1

                    if (holder.remaining > 0) {
                        return
                    }
                    if (holder.remaining < 0) {
                        val bug = IllegalStateException()
                        // Monitors are reentrant, so taking the same lock again here cannot
                        // deadlock.
                        synchronized(holder.lock) {
                            holder.error = bug
                        }
                        return
                    }
                    holder.finish()
                }
                return
            }

            5 -> (target as HandlerThread).quit()

            6 -> (target as ChannelHolder).process()

            7 -> {
                val holder = target as QueueHolder
                // Items are run from the front while no current item is set. Each action runs
                // before it is removed, so an action that sets current still has its own item
                // removed, and the loop then stops on the next pass.
                while (true) {
                    val items: ArrayList<QueuedItem> = holder.items
                    if (items.isEmpty()) {
                        return
                    }
                    if (holder.current != null) {
                        return
                    }
                    items.get(0).action.run()
                    items.removeAt(0)
                }
            }

            8 -> {
                val holder = target as NetworkHolder
                // The capabilities of the active network are mapped to a list of types and
                // reported once through sink.success.
                val sink = holder.sink
                val manager = holder.connectivity.manager
                val network = manager.getActiveNetwork()
                val capabilities = manager.getNetworkCapabilities(network)
                val types = NetworkInfoMapper.map(capabilities)
                sink.success(types)
            }

            // The callback receives null as its result.
            9 -> (target as ResultCallback).onResult(null)

            // Reports a launch failure to the selector's callback instead of throwing.
            10 -> (target as SelectorHolder).callback()
                .onError(FailureException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."))

            11 -> {
                val holder = target as FrameScheduler
                holder.callbacks.dispatch()
            }

            12 -> {
                val holder = target as Throttle
                // The decrement takes no lock.
                --holder.pendingCount
            }

            13 -> {
                val holder = target as VsyncCallback
                // The callback posts itself again, so it keeps receiving vsync callbacks until
                // something stops re-posting.
                holder.choreographer.postVsyncCallback(holder)
            }

            14 -> {
                val holder = target as QueueRunner
                val exec: Executor = holder.executor
                val queue: ConcurrentLinkedQueue<Runnable> = holder.queue
                val busy: AtomicBoolean = holder.running
                // compareAndSet lets only one runner drain at a time; a runner that loses the race
                // returns at once, and the winner's finally picks up anything left. At most one
                // task is polled per run, and an empty queue polls null and runs nothing.
                if (busy.compareAndSet(false, true)) {
                    try {
                        val task = queue.poll()
                        task?.run()
                    } finally {
                        // The flag is cleared and the queue is rechecked even if the task threw,
                        // so a failing task does not leave the queue stuck.
                        busy.set(false)
                        if (!queue.isEmpty()) {
                            exec.execute(TaskRunnable(holder, 14))
                        }
                    }
                }
            }

            // Same failure report as id 10, sent to the picker's callback.
            15 -> (target as PickerHolder).callback()
                .onError(FailureException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."))
            16 -> {
                val holder = target as PrefetchHolder
                val fontHolder = holder.loader
                // The default font manager is prefetched through the loader's Flutter JNI handle.
                fontHolder.flutterJni.prefetchDefaultFontManager()
            }

            17 -> {
                val holder = target as ProcessLifecycleOwner
                val resumed = holder.resumedCounter
                val registry = holder.registry
                // ON_PAUSE is sent only when the resumed count is zero; ON_STOP also needs the
                // started count to be zero and the pause to have happened.
                if (resumed == 0) {
                    holder.pauseSent = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                // Example: resumed 1 and pauseSent false dispatch nothing. Resumed 0 and started 0
                // dispatch ON_PAUSE and then ON_STOP in the same run.
                if (holder.startedCounter == 0 && holder.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    holder.stopSent = true
                }
            }

            18 -> {
                val holder = target as PreferenceWriter
                val storage = holder.queue
                // The queue stays locked through the join and the synchronous commit(), so no item
                // can be added or removed mid-write.
                synchronized(storage) {
                    val editor = holder.preferences.edit()
                    val key = holder.key

                    val sb = StringBuilder()
                    // Every item is followed by the separator, so items "a" and "b" with separator
                    // "," store "a,b,".
                    for (item in storage) {
                        sb.append(item)
                        sb.append(holder.separator)
                    }
                    val value = sb.toString()
                    editor.putString(key, value).commit()
                }
            }

            19 -> {
                val holder = target as IntentRequest
                val tag = "FirebaseMessaging"
                val message = "Service took too long to process intent: " + holder.intent.getAction() + " finishing."
                Log.w(tag, message)
                // trySetResult has no effect if the completion was already completed, so this
                // timeout path cannot override a normal finish.
                holder.completion.trySetResult(null)
            }

            20 -> {
                val holder: RunnableHolder = target as RunnableHolder
                val pending = holder.pendingAction
                if (pending != null) {
                    // The pending action is cleared only after it runs, so if it throws it stays
                    // set.
                    pending.run()
                    holder.pendingAction = null
                }
            }

            // Ids 21 to 23 delegate wholly to the target or helper.
            21 -> ComponentTask.execute(target as ComponentTask)
            22 -> loadEmojiFonts()
            23 -> PlatformViewsController.b(target as PlatformViewsController)
            24 -> {
                val holder = target as FirebaseTaskHolder
                val service = holder.service
                // The id fetch continues with TokenSuccessHandler on the service executor, and
                // failures go to a listener run on the holder's failure executor.
                val idTask = service.source.fetch()

                val continuation = TokenSuccessHandler(service)
                idTask.onSuccessTask(service.executor, continuation).addOnFailureListener(holder.failureExecutor, i_2(holder, 5))
            }

            25 -> {
                val holder = target as MapHolder
                // For this id the MapHolder fields hold a Context and a receiver, unlike id 3,
                // where they hold references.
                val ctx = holder.primary as Context
                ctx.unregisterReceiver(holder.secondary as StateReceiver)
            }

            26 -> {
                val receiver = target as StateReceiver
                val isActive = receiver.state.active
                // The listener's state is set only while the receiver's state is active.
                if (isActive) {
                    val listener = receiver.listener
                    listener.target.setState(3, false)
                }
            }

            27 -> {
                val holder = target as AuthHolder
                val task = i_2(holder, 9)
                val dispatcher = holder.dispatcher
                // The task is built on this thread but runs wherever the dispatcher executes it.
                dispatcher.submit(task)
            }

            28 -> refreshCountry()
            else -> {
                // Any taskId above 28 lands here, including 29 from the secondary constructor, and
                // expects a Map.Entry whose key is an AutoInitHandler.
                val handler = (target as Map.Entry<*, *>).key as AutoInitHandler
                val autoInit = handler.autoInit
                if (autoInit.isEnabled()) {
                    autoInit.messaging.startSyncIfNecessary()
                }
            }
        }
    }

    /**
     * Updates the detector for the current network type under the detector's lock, and returns
     * early when the holder's reference yields null.
     */
    private fun refreshCountry() {
        val holder = target as NetworkTypeListener
        val countryHolder = holder.holder.get()
        if (countryHolder == null) {
            return
        }
        val networkType = holder.source.current()
        val detector = countryHolder.detector
        synchronized(detector) {
            val state = detector.state
            val dirty = detector.dirty
            // Once state is nonzero, work continues only if dirty is set; the same type with a
            // known country is also skipped.
            if (state != 0 && !dirty) {
                return
            }
            if (state == networkType && detector.country != null) {
                return
            }
            // The new type is recorded before the type checks, so types 1, 0 and 8 update state
            // but skip the country, level and report steps.
            detector.state = networkType

            if (networkType != 1) {
                if (networkType != 0) {
                    if (networkType != 8) {
                        // The country is resolved only while it is still null, so it is looked up
                        // at most once per detector.
                        if (detector.country == null) {
                            val ctx = detector.context
                            val telephony = if (ctx != null) ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager? else null
                            val networkIso = telephony?.getNetworkCountryIso()

                            // Falls back to the default locale when the network gives no country.
                            val iso = if (telephony != null && !TextUtils.isEmpty(networkIso)) {
                                Strings.toUpperInvariant(networkIso)
                            } else {
                                Strings.toUpperInvariant(Locale.getDefault().getCountry())
                            }

                            detector.country = iso
                        }
                        detector.level = detector.mapLevel(networkType)
                        val now = SystemClock.elapsedRealtime()
                        var delta = 0
                        // Example: elapsed 5, last 1000 and now 4000 give a delta of 3000 ms; when
                        // elapsed is not positive, delta stays 0.
                        if (detector.elapsed > 0) {
                            delta = (now - detector.last).toInt()
                        }
                        detector.report(delta, detector.count, detector.level)
                        detector.last = now
                        // The counters and buffer are reset after each report, so the next report
                        // covers only the period from now.
                        detector.count = 0L
                        detector.bytes = 0L
                        detector.sent = 0L
                        val buffer = detector.buffer
                        buffer.data.clear()
                        buffer.size = 0
                        buffer.used = 0
                        // An index of -1 together with size 0 leaves the buffer empty for the next
                        // period.
                        buffer.index = -1
                    }
                }
            }
        }
    }

    /**
     * Builds an emoji font repository and reports it to the loader's callback, or reports any
     * failure; done() is called on both paths.
     */
    private fun loadEmojiFonts() {
        val holder = target as EmojiLoader
        synchronized(holder.lock) {
            // Without a callback there is no one to notify, so nothing is fetched.
            if (holder.callback == null) {
                return
            }
        }
        var error: Throwable? = null
        try {
            val result = holder.fetchFonts()
            val status = result.statusCode
            if (status == 2) {
                synchronized(holder.lock) {
                }
            }
            // Any nonzero status is turned into an exception, which the catch below routes to
            // onFailed.
            if (status != 0) {
                throw RuntimeException("fetchFonts result is not OK. (" + status + ")")
            }
            val repo: MetadataRepo
            // Each trace section is ended in a finally, so the sections stay balanced even when
            // building the typeface or repository throws.
            Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
            try {
                val ctx = holder.context
                val fonts = arrayOf(result)
                Trace.beginSection(Strings.sectionName("TypefaceCompat.createFromFontInfo"))
                val typeface: Typeface?
                try {
                    typeface = TypefaceFactory.impl.createFromFontInfo(ctx, fonts, 0)
                } finally {
                    Trace.endSection()
                }
                val buffer: MappedByteBuffer? = FontFiles.mmap(holder.context, result.fileId)
                // Both the typeface and the memory-mapped font file are required; either one being
                // null fails the load.
                if (buffer == null || typeface == null) {
                    throw RuntimeException("Unable to open file.")
                }
                Trace.beginSection("EmojiCompat.MetadataRepo.create")
                try {
                    val data = FontFiles.readMetadata(buffer)
                    repo = MetadataRepo(typeface, data)
                } finally {
                    Trace.endSection()
                }
            } finally {
                Trace.endSection()
            }
            synchronized(holder.lock) {
                // The callback is read again under the lock, and a null callback at this point
                // skips notification.
                val callback = holder.callback
                callback?.onLoaded(repo)
            }
            holder.done()
            return
        } catch (t: Throwable) {
            // Any Throwable from the fetch or the build lands here, including the explicit
            // RuntimeExceptions above.
            error = t
        }
        synchronized(holder.lock) {
            val callback = holder.callback
            callback?.onFailed(error)
        }
        holder.done()
    }
}
