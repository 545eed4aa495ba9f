package G0

import t0.F_2
import java.util.concurrent.atomic.AtomicInteger

class d_2(val b: Monitor, val c: Preparer)

// b is the caller's, run while the lock a is held.
abstract class Monitor {
    val a = Any()

    abstract fun b()
}

fun interface Preparer {
    fun q()
}

class t_2(val G: List<F_2>) {
    val M = AtomicInteger()

    // The index of format in formats from start on, or -1 when it is absent.
    fun y(format: F_2, formats: List<F_2>, start: Int): Int {
        for (i in start until formats.size) {
            if (formats[i] == format) {
                return i
            }
        }
        return -1
    }
}
