/*
 * An interface that accepts Runnable tasks through submit.
 */
package dispatcher

fun interface TaskDispatcher {
    fun submit(task: Runnable)
}
