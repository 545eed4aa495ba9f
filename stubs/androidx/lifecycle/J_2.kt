// Stand-in for androidx.lifecycle's process lifecycle owner: its counters and the registry it reports to.
package androidx.lifecycle

class J_2(val f: LifecycleRegistry) {
    var a = 0
    var b = 0
    var c = false
    var d = false
}

enum class n_2 { ON_PAUSE, ON_STOP }

// The lifecycle registry is the caller's.
fun interface LifecycleRegistry {
    fun e(event: n_2)
}
