import C3.n_2
import C3.t_2
import D3.Workers
import app.task.RunnableDispatch
import executor.QueueRunner
import metadata.ServiceHolder
import userdata.ReferenceHolder
import java.io.File
import java.nio.file.Files
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

// Sets a user id as a caller does (RunnableDispatch code 2) and prints the file that its queued write stored.
fun main() {
    val root = Files.createTempDirectory("user-data").toFile()
    val queue = Executors.newSingleThreadExecutor()
    val metadata = ReferenceHolder("session-1", ServiceHolder(root), Workers(QueueRunner(queue)))
    val controller = t_2(object : n_2(metadata) {
        override fun c(value: String, flag: Boolean) {}
    })

    RunnableDispatch(2, controller, "user-42").run()

    // shutdown() lets already-queued work finish, and awaitTermination waits up to 10 seconds, so
    // the stored file exists before it is read.
    queue.shutdown()
    queue.awaitTermination(10, TimeUnit.SECONDS)
    println(File(root, "session-1/user-data.json").readText())
}
