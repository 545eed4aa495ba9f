/*
 * Holds a list of queued items and the current one, if any.
 */
package dispatch

import work.QueuedItem

class QueueHolder {
    val items = ArrayList<QueuedItem>()
    var current: QueuedItem? = null
}
