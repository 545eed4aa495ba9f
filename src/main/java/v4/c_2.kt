package v4

import J0.p_2

// Builds RTSP headers from "Name: value" lines or from CSeq, User-Agent and Session; joins lines with a separator.
class c_2(val separator: String) {
    val headers = LinkedHashMap<String, MutableList<String>>()

    constructor(capacity: Int) : this("")

    constructor(cSeq: Int, userAgent: String, session: String?) : this("") {
        add("CSeq", cSeq.toString())
        add("User-Agent", userAgent)
        if (session != null) {
            add("Session", session)
        }
    }

    fun add(name: String, value: String): c_2 {
        headers.getOrPut(p_2.a(name.trim())) { ArrayList() }.add(value.trim())
        return this
    }

    fun C(lines: List<*>): c_2 {
        for (line in lines) {
            add((line as String).substringBefore(':'), line.substringAfter(':', ""))
        }
        return this
    }

    fun H(lines: List<*>): String = lines.joinToString(separator)
}
