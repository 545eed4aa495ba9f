package e3

// An immutable list.
class I_2<out E>(private val items: List<E>) : AbstractList<E>() {
    override val size get() = items.size

    override fun get(index: Int): E = items[index]

    fun u_3(): Iterator<E> = iterator()

    companion object {
        @JvmStatic
        fun <E> x(collection: Collection<E>): I_2<E> = I_2(ArrayList(collection))
    }
}

object a0 {
    @JvmField
    val e = I_2<Nothing>(emptyList())
}

// Builds an I_2.
class F_2(capacity: Int) {
    private val items = ArrayList<Any?>(capacity)

    fun b(item: Any?): F_2 {
        items.add(item)
        return this
    }

    fun f(): I_2<Any?> = I_2.x(items)
}

object f0_2 {
    // A map of the first n key/value pairs, in order.
    fun c(n: Int, keysAndValues: Array<out Any>, unused: Any?): Map<String, String> =
        (0 until n).associate { keysAndValues[2 * it] as String to keysAndValues[2 * it + 1] as String }
}
