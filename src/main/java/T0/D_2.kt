package T0

import N0.E_2
import android.os.SystemClock
import q0.b0_2
import q0.o_2
import x0.b_2
import java.util.concurrent.atomic.AtomicReference

class D_2(val b: PlayerHolder)

class PlayerHolder(val a: Player)

class Player(val n: ListenerSet, val t: AnalyticsCollector) {
    var g0: b0_2? = null
    val H = AtomicReference<b_2?>()
    var S: o_2? = null
}

class ListenerSet(val listeners: List<Listener>) {
    fun e(id: Int, event: Any) = listeners.forEach { it.onEvent(id, event) }

    fun interface Listener {
        fun onEvent(id: Int, event: Any)
    }
}

class AnalyticsCollector(val d: PeriodHolder, val listeners: List<Listener>) {
    // An event time for the current period.
    fun k() = EventTime(SystemClock.elapsedRealtime(), d.e)

    fun h(period: E_2) = EventTime(SystemClock.elapsedRealtime(), period)

    fun l(eventTime: EventTime, id: Int, event: Any) = listeners.forEach { it.onEvent(eventTime, id, event) }

    fun interface Listener {
        fun onEvent(eventTime: EventTime, id: Int, event: Any)
    }
}

class EventTime(val realtimeMs: Long, val period: E_2?)

class PeriodHolder(var e: E_2?)

class c_2(val h: VideoSizeListener)

fun interface VideoSizeListener {
    fun onVideoSizeChanged(size: b0_2)
}
