package J0

import android.net.Uri
import com.google.common.collect.ImmutableListMultimap
import v4.c_2

// RTSP headers; names are matched case-insensitively.
class p_2(builder: c_2) {
    val a: ImmutableListMultimap<String, String> = builder.headers.build()

    fun b(name: String): String? = a.get(a(name)).firstOrNull()

    companion object {
        private val NAMES = listOf(
            "Accept", "Authorization", "CSeq", "Location", "Public", "Range", "RTP-Info", "Session", "Transport",
            "User-Agent", "WWW-Authenticate",
        )

        // The known spelling of a header name, else the name in lower case.
        @JvmStatic
        fun a(name: String): String = NAMES.firstOrNull { it.equals(name, true) } ?: name.lowercase()
    }
}

// A request: uri, method code, headers and body.
class C_2(val a: Uri, val b: Int, val c: p_2, val d: String)
