/*
 * Declares a frame dispatch callback, a pending-count throttle and an abstract Choreographer vsync
 * callback base.
 */
package frame

import android.view.Choreographer

class FrameScheduler(val callbacks: FrameCallbacks)

fun interface FrameCallbacks {
    fun dispatch()
}

class Throttle(var pendingCount: Int)

// onVsync is the caller's.
abstract class VsyncCallback(val choreographer: Choreographer) : Choreographer.VsyncCallback
