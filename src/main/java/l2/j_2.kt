package l2

import i2.d_2

// An upload event.
class j_2(val priority: d_2?) {
    fun b(priority: d_2?) = j_2(priority)
}

object p_2 {
    lateinit var d: Scheduler

    fun a() = this
}

// The upload scheduler is the caller's.
fun interface Scheduler {
    fun a(event: j_2, attempt: Int)
}
