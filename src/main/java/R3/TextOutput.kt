/*
 * Declares a text callback, and O_2 holding a c_2 from T0.
 */
package R3

import T0.c_2

fun interface TextOutput {
    fun onText(text: String)
}

class O_2(val c: c_2)
