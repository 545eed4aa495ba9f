/*
 * An abstract countdown with a lock, a cancel flag, a recorded error and finish.
 */
package countdown

abstract class CountdownTask(var remaining: Int) {
    val lock = Any()
    var cancelled = false
    var error: Throwable? = null

    abstract fun finish()
}
