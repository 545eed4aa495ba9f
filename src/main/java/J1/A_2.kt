package J1

import M4.g_2

// i (an entry made active) is the caller's.
abstract class A_2 {
    /**
     * e and f are separate sets. p allows null keys and values.
     */
    val e = HashSet<g_2>()
    val f = HashSet<g_2>()
    val p = HashMap<Any?, Any?>()

    abstract fun i(entry: g_2)
}
