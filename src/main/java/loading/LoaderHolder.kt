/*
 * A single-method interface whose load takes and returns nothing.
 */
package loading

fun interface LoaderHolder {
    fun load()
}
