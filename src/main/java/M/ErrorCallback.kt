/*
 * Declares a one-method error callback and an empty class o_2.
 */
package M

fun interface ErrorCallback {
    fun onError(error: Any?)
}

class o_2
