/*
 * Models a player whose events go out through two listener lists. ListenerSet sends an id and an
 * event to each listener, while AnalyticsCollector also passes an EventTime stamped with
 * elapsedRealtime and a period. Player keeps the latest video size and format, and holds its
 * renderer state in an AtomicReference. D_2 and PlayerHolder wrap a Player.
 */
package T0

import N0.MediaPeriodId
import android.os.SystemClock
import q0.Format
import q0.VideoSize
import x0.RendererState
import java.util.concurrent.atomic.AtomicReference

class D_2(val b: PlayerHolder)

class PlayerHolder(val a: Player)

class Player(val listeners: ListenerSet, val analyticsCollector: AnalyticsCollector) {
    var videoSize: VideoSize? = null
    val rendererState = AtomicReference<RendererState?>()
    var videoFormat: Format? = null
}

class ListenerSet(val listeners: List<Listener>) {
    /**
     * Calls each listener in list order on the caller's thread.
     */
    fun sendEvent(id: Int, event: Any) = listeners.forEach { it.onEvent(id, event) }

    fun interface Listener {
        fun onEvent(id: Int, event: Any)
    }
}

class AnalyticsCollector(val periodHolder: PeriodHolder, val listeners: List<Listener>) {
    // An event time for the current period.
    fun currentEventTime() = EventTime(SystemClock.elapsedRealtime(), periodHolder.currentPeriod)

    /**
     * Like currentEventTime, but for the given period rather than periodHolder's, which may be
     * null.
     */
    fun eventTime(period: MediaPeriodId) = EventTime(SystemClock.elapsedRealtime(), period)

    /**
     * Every listener gets the same EventTime, id and event, in list order.
     */
    fun sendEvent(eventTime: EventTime, id: Int, event: Any) = listeners.forEach { it.onEvent(eventTime, id, event) }

    fun interface Listener {
        fun onEvent(eventTime: EventTime, id: Int, event: Any)
    }
}

class EventTime(val realtimeMs: Long, val period: MediaPeriodId?)

class PeriodHolder(var currentPeriod: MediaPeriodId?)

class c_2(val h: VideoSizeListener)

fun interface VideoSizeListener {
    fun onVideoSizeChanged(size: VideoSize)
}
