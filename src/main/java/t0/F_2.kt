/*
 * Stores a renderer state into an AtomicReference, declares a consumer of any value, and converts
 * milliseconds to microseconds by multiplying by 1000, so 10000 ms gives 10,000,000 µs.
 */
package t0

import x0.RendererState
import java.util.concurrent.atomic.AtomicReference

// A format.
class F_2 {
    companion object {
        @JvmStatic
        fun c(holder: AtomicReference<RendererState?>, state: RendererState) = holder.set(state)
    }
}

fun interface Consumer {
    fun accept(value: Any?)
}

object Util {
    // Milliseconds to microseconds.
    fun msToUs(ms: Long): Long = ms * 1000
}
