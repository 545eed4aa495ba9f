/*
 * A broadcast receiver base holding a ReceiverState and a StateListener, whose StateTarget takes
 * an int state and a flag.
 */
package common

import android.content.BroadcastReceiver

// onReceive is the caller's.
abstract class StateReceiver(val state: ReceiverState, val listener: StateListener) : BroadcastReceiver()

class ReceiverState(var active: Boolean)

class StateListener(val target: StateTarget)

fun interface StateTarget {
    fun setState(state: Int, flag: Boolean)
}
