/*
 * A single-method interface whose process takes and returns nothing.
 */
package channel

fun interface ChannelHolder {
    fun process()
}
