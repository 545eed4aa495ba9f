// Stand-in for Firebase Messaging: the types its tasks carry; the messaging service itself is the caller's.
package com.google.firebase.messaging

import android.content.Intent
import com.google.android.gms.tasks.TaskCompletionSource

// An intent being processed and the task that it completes.
class IntentRequest(val intent: Intent, val completion: TaskCompletionSource<Void?>)

// Handles a data event for auto-init.
class AutoInitHandler(val autoInit: AutoInit)

class AutoInit(val enabled: Boolean, val messaging: FirebaseMessaging) {
    /**
     * Fixed at construction here; Firebase reads the setting when called.
     */
    fun isEnabled() = enabled
}

fun interface FirebaseMessaging {
    fun startSyncIfNecessary()
}
