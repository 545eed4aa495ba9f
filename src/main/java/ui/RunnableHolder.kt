/*
 * Holds a pending Runnable, and a task interface whose execute runs the task at once.
 */
package ui

class RunnableHolder(var pendingAction: Runnable?)

fun interface ComponentTask {
    fun run()

    companion object {
        @JvmStatic
        fun execute(task: ComponentTask) = task.run()
    }
}
