/*
 * A callback with separate paths for a result and an error.
 */
package callbacks

interface ResultCallback {
    fun onResult(result: Any?)
    fun onError(error: Any?)
}
