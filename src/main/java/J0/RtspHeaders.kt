package J0

import android.net.Uri
import com.google.common.collect.ImmutableListMultimap
import v4.HeadersBuilder

// RTSP headers; names are matched case-insensitively.
class RtspHeaders(builder: HeadersBuilder) {
    val multimap: ImmutableListMultimap<String, String> = builder.headers.build()

    /**
     * Only the first value is returned, and get("cseq") finds the key "CSeq".
     */
    fun get(name: String): String? = multimap.get(canonicalName(name)).firstOrNull()

    companion object {
        // A listed name keeps this spelling whatever its input case: "cseq" gives "CSeq", while
        // "X-Foo" gives "x-foo".
        private val NAMES = listOf(
            "Accept", "Authorization", "CSeq", "Location", "Public", "Range", "RTP-Info", "Session", "Transport",
            "User-Agent", "WWW-Authenticate",
        )

        // The known spelling of a header name, else the name in lower case.
        @JvmStatic
        fun canonicalName(name: String): String = NAMES.firstOrNull { it.equals(name, true) } ?: name.lowercase()
    }
}

// A request: uri, method code, headers and body.
class RtspRequest(val uri: Uri, val method: Int, val headers: RtspHeaders, val messageBody: String)
