package userdata

import D3.Workers
import metadata.ServiceHolder
import java.util.concurrent.atomic.AtomicMarkableReference

// A session's user metadata: the marked user id is unsaved until TaskRunnable 2 writes it to store.
class ReferenceHolder(val sessionId: String, val store: ServiceHolder, val workers: Workers) {
    /**
     * Starts null and unmarked, so nothing is waiting to be saved.
     */
    val userId = AtomicMarkableReference<String?>(null, false)
}
