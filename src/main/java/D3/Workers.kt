/*
 * Workers holds the QueueRunner that its users submit tasks to.
 */
package D3

import executor.QueueRunner

class Workers(val queue: QueueRunner)
