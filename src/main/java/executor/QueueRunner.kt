package executor

import app.task.TaskRunnable
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

// A serial queue on an executor: each task added starts a pass (TaskRunnable 14) that runs one task.
class QueueRunner(val executor: Executor) {
    val queue = ConcurrentLinkedQueue<Runnable>()
    val running = AtomicBoolean()

    fun submit(task: Runnable) {
        // Queued before execute, so the pass started here can already see this task.
        queue.add(task)
        executor.execute(TaskRunnable(this, 14))
    }
}
