package tokens

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import java.util.concurrent.Executor

// onFailure is the caller's.
abstract class FirebaseTaskHolder(val service: TokenService, val failureExecutor: Executor) : OnFailureListener

// then (an id to its token task) is the caller's.
abstract class TokenService(val source: TokenSource, val executor: Executor) : SuccessContinuation<String, String>

/**
 * The returned Task may complete later, or fail.
 */
fun interface TokenSource {
    fun fetch(): Task<String>
}

/**
 * Delegates to service.then, so the token task it returns becomes the chain's next step.
 */
class TokenSuccessHandler(val service: TokenService) : SuccessContinuation<String, String> {
    override fun then(result: String): Task<String> = service.then(result)
}
