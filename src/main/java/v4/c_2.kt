package v4

import J0.p_2
import com.google.common.collect.ImmutableListMultimap

// Builds RTSP headers from "Name: value" lines or from CSeq, User-Agent and Session.
class c_2(capacity: Int) {
    val headers: ImmutableListMultimap.Builder<String, String> = ImmutableListMultimap.builder()

    constructor(cSeq: Int, userAgent: String, session: String?) : this(3) {
        add("CSeq", cSeq.toString())
        add("User-Agent", userAgent)
        if (session != null) {
            add("Session", session)
        }
    }

    fun add(name: String, value: String): c_2 {
        headers.put(p_2.a(name.trim()), value.trim())
        return this
    }

    fun C(lines: List<*>): c_2 {
        for (line in lines) {
            add((line as String).substringBefore(':'), line.substringAfter(':', ""))
        }
        return this
    }
}
