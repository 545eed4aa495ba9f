// Stand-in for Play services Tasks: a task completes once and runs each callback on its executor.
package com.google.android.gms.tasks

import java.util.concurrent.Executor

/**
 * Has no canceled state, unlike Play services, where a canceled task also cancels the task from
 * onSuccessTask; here only a result or an exception is passed on.
 */
class Task<T> {
    private var done = false
    private var result: T? = null
    private var error: Exception? = null
    private val callbacks = ArrayList<() -> Unit>()

    internal fun complete(value: T?, failure: Exception?): Boolean {
        val waiting = synchronized(this) {
            if (done) return false
            done = true
            result = value
            error = failure
            ArrayList(callbacks).also { callbacks.clear() }
        }
        waiting.forEach { it() }
        return true
    }

    private fun whenDone(callback: () -> Unit) {
        val now = synchronized(this) { done.also { if (!it) callbacks.add(callback) } }
        if (now) callback()
    }

    fun addOnFailureListener(executor: Executor, listener: OnFailureListener): Task<T> {
        whenDone { error?.let { executor.execute { listener.onFailure(it) } } }
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun <R> onSuccessTask(executor: Executor, continuation: SuccessContinuation<T, R>): Task<R> {
        val next = Task<R>()
        whenDone {
            val failure = error
            if (failure != null) {
                next.complete(null, failure)
            } else {
                executor.execute {
                    try {
                        val task = continuation.then(result as T)
                        task.whenDone { next.complete(task.result, task.error) }
                    } catch (e: Exception) {
                        next.complete(null, e)
                    }
                }
            }
        }
        return next
    }
}

class TaskCompletionSource<T> {
    val task = Task<T>()

    fun trySetResult(result: T): Boolean = task.complete(result, null)
}

fun interface SuccessContinuation<T, R> {
    fun then(result: T): Task<R>
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}
