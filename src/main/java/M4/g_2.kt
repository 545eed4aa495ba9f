/*
 * g_2 links a Runnable to an optional f_2, Handle and e_2.
 */
package M4

class g_2(val e: Runnable) {
    var f: f_2? = null
}

class f_2(val a: Handle?, val b: Runnable) {
    fun a() = a
}

class Handle(val b: e_2)

fun interface e_2 {
    fun k(): Boolean
}
