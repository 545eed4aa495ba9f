/*
 * Holds a parsed RTSP response, and an IOException for playback failures built from a message or a
 * cause.
 */
package A0

import J0.RtspHeaders
import java.io.IOException

// A response: status, headers and body.
class RtspResponse(val status: Int, val headers: RtspHeaders, val messageBody: String)

class RtspPlaybackException : IOException {
    constructor(message: String) : super(message)
    constructor(cause: Throwable) : super(cause)
}
