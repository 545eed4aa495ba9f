/*
 * Holds a bandwidth detector's counters and sample buffer, and a table from network type to
 * bandwidth level; CountryHolder refers back to a detector.
 */
package bandwidth

import android.content.Context

class CountryHolder(val detector: BandwidthDetector)

// levels maps a network type to its bandwidth level; report is the caller's.
abstract class BandwidthDetector(val context: Context?, val levels: Map<Int, Long>) {
    var state = 0
    var dirty = false
    var country: String? = null
    var level = 0L
    var elapsed = 0L
    var last = 0L
    var count = 0L
    var bytes = 0L
    var sent = 0L
    val buffer = SampleBuffer()

    /**
     * A network type missing from levels maps to level 0.
     */
    fun mapLevel(networkType: Int): Long = levels[networkType] ?: 0L

    abstract fun report(delta: Int, count: Long, level: Long)
}

class SampleBuffer {
    val data = ArrayList<Long>()
    var size = 0
    var used = 0
    var index = -1
}
