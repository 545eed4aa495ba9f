package E0

import android.net.Uri

// c (reload) and d (load a uri) are the caller's.
abstract class b_2(var r: Boolean) {
    /**
     * r is a var, so it can change after construction.
     */
    abstract fun c(flag: Boolean)
    abstract fun d(uri: Uri)
}
