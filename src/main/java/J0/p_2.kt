package J0

import android.net.Uri
import e3.I_2
import v4.c_2

// RTSP headers; names are matched case-insensitively.
class p_2(builder: c_2) {
    val a = HeaderMap(builder.headers)

    fun b(name: String): String? = a.g(a(name)).firstOrNull()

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

class HeaderMap(private val values: Map<String, List<String>>) {
    val d = HeaderNames(I_2.x(values.keys))

    fun g(name: String): List<String> = values[name].orEmpty()
}

class HeaderNames(val keys: I_2<String>)

// A request: uri, method code, headers and body.
class C_2(val a: Uri, val b: Int, val c: p_2, val d: String)
