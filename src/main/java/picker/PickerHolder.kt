/*
 * Holds a ResultCallback and returns it from callback().
 */
package picker

import callbacks.ResultCallback

class PickerHolder(val result: ResultCallback) {
    fun callback() = result
}
