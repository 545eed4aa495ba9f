/*
 * An IOException for malformed messages, made through createForMalformedMessage with an optional
 * cause.
 */
package q0

import java.io.IOException

// A malformed message.
class ParserException(message: String?, cause: Throwable?) : IOException(message, cause) {
    companion object {
        @JvmStatic
        fun createForMalformedMessage(message: String?, cause: Throwable?) = ParserException(message, cause)
    }
}
