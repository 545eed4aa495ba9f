package J0

import android.net.Uri
import java.net.URI

// An RTP-Info entry.
class RtspTrackTiming(val uri: Uri, val seq: Int, val rtptime: Long) {
    companion object {
        // The entries of an RTP-Info header; relative urls are resolved against base.
        @JvmStatic
        fun parseTrackTiming(base: Uri, header: String): List<RtspTrackTiming> = header.split(",").map { entry ->
            try {
                // seq and rtptime stay -1 when the entry leaves them out; only a missing url
                // fails.
                var uri: Uri? = null
                var seq = -1
                var rtptime = -1L
                for (field in entry.split(";")) {
                    // Fields are split at ';' and each field at its first '='; unknown field names
                    // are ignored.
                    val value = field.substringAfter('=').trim()
                    when (field.substringBefore('=').trim()) {
                        "url" -> uri = Uri.parse(URI.create(base.toString()).resolve(value).toString())
                        "seq" -> seq = value.toInt()
                        "rtptime" -> rtptime = value.toLong()
                    }
                }
                RtspTrackTiming(uri ?: throw IllegalArgumentException("no url"), seq, rtptime)
            } catch (e: IllegalArgumentException) {
                // A bad number, a bad url and a missing url all throw IllegalArgumentException,
                // which is rethrown as ParserException naming the entry.
                throw q0.ParserException.createForMalformedMessage("Malformed RTP-Info entry: $entry", e)
            }
        }
    }
}
