// Stand-in for the Firebase auth plugin's task: code 5 hands a failure on, 9 runs its target, 22 carries an event.
package io.flutter.plugins.firebase.auth

import com.google.android.gms.tasks.OnFailureListener

class i_2(val a: Any?, val b: Any?, val c: Int) : Runnable, OnFailureListener {

    constructor(a: Any?, c: Int) : this(a, null, c)

    override fun run() {
        if (c == 9) (a as Runnable).run()
    }

    override fun onFailure(e: Exception) {
        if (c == 5) (a as OnFailureListener).onFailure(e)
    }
}
