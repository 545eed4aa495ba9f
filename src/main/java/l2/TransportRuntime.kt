package l2

import i2.Priority

// An upload's transport context.
class TransportContext(val priority: Priority?) {
    fun withPriority(priority: Priority?) = TransportContext(priority)
}

object TransportRuntime {
    /**
     * Must be set before scheduling; reading it unset throws UninitializedPropertyAccessException.
     */
    lateinit var scheduler: Scheduler

    fun getInstance() = this
}

// The upload scheduler is the caller's.
fun interface Scheduler {
    fun schedule(context: TransportContext, attempt: Int)
}
