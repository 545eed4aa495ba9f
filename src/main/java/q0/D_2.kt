package q0

import java.io.IOException

// A malformed message.
class D_2(message: String?, cause: Throwable?) : IOException(message, cause) {
    companion object {
        @JvmStatic
        fun b(message: String?, cause: Throwable?) = D_2(message, cause)
    }
}

// A video size.
class b0_2

// A format.
class o_2
