/*
 * Wraps a single Runnable as a queued item.
 */
package work

class QueuedItem(val action: Runnable)
