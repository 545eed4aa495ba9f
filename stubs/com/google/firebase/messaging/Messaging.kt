// Stand-in for Firebase Messaging: the types its tasks carry; the messaging service itself is the caller's.
package com.google.firebase.messaging

import android.content.Intent
import android.graphics.Typeface
import com.google.android.gms.tasks.TaskCompletionSource
import java.nio.ByteBuffer

class F_2(val a: Intent, val b: TaskCompletionSource<Void?>)

// A loaded emoji repo: the typeface and its font's metadata.
class u_2(val typeface: Typeface, val metadata: ByteBuffer)

class o_2(val a: AutoInit)

class AutoInit(val enabled: Boolean, val messaging: FirebaseMessaging) {
    fun isEnabled() = enabled
}

fun interface FirebaseMessaging {
    fun k()
}
