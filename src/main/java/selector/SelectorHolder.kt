/*
 * Holds a ResultCallback and returns it from callback().
 */
package selector

import callbacks.ResultCallback

class SelectorHolder(val result: ResultCallback) {
    fun callback() = result
}
