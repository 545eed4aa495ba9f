// Stand-in for androidx.lifecycle's process lifecycle owner: its counters and the registry it reports to.
package androidx.lifecycle

class ProcessLifecycleOwner(val registry: LifecycleRegistry) {
    var startedCounter = 0
    var resumedCounter = 0
    /**
     * False here; androidx starts both sent flags as true.
     */
    var pauseSent = false
    var stopSent = false
}

abstract class Lifecycle {
    enum class Event { ON_PAUSE, ON_STOP }
}

// The lifecycle registry is the caller's.
fun interface LifecycleRegistry {
    fun handleLifecycleEvent(event: Lifecycle.Event)
}
