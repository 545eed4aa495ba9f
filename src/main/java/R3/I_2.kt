package R3

import T0.c_2

fun interface I_2 {
    fun d(text: String)
}

class O_2(val c: c_2)
