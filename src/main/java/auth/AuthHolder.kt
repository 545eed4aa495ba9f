package auth

import dispatcher.TaskDispatcher

// run is the caller's.
abstract class AuthHolder(val dispatcher: TaskDispatcher) : Runnable
