package G0

import t0.F_2
import java.util.concurrent.atomic.AtomicInteger

class d_2(val b: Monitor, val c: Preparer)

// b is the caller's, run while the lock is held.
abstract class Monitor {
    /**
     * Every Monitor gets its own lock object.
     */
    val lock = Any()

    abstract fun b()
}

fun interface Preparer {
    fun q()
}

class t_2(val formats: List<F_2>) {
    val formatIndex = AtomicInteger()

    // The index of format in formats from start on, or -1 when it is absent.
    fun indexOf(format: F_2, formats: List<F_2>, start: Int): Int {
        // This searches the formats argument, not the property. A start at or past its size gives
        // -1.
        for (i in start until formats.size) {
            if (formats[i] == format) {
                return i
            }
        }
        return -1
    }
}
