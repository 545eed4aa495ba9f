/*
 * Collects RTSP headers into a multimap builder, trimming names and values and putting each name
 * in its canonical spelling, so that lookups through RtspHeaders match.
 */
package v4

import J0.RtspHeaders
import com.google.common.collect.ImmutableListMultimap

// Builds RTSP headers from "Name: value" lines or from CSeq, User-Agent and Session.
class HeadersBuilder(capacity: Int) {
    val headers: ImmutableListMultimap.Builder<String, String> = ImmutableListMultimap.builderWithExpectedKeys(capacity)

    /**
     * Always adds CSeq, then User-Agent, then Session only when it is not null; e.g. (0, "ua",
     * "abc") gives CSeq: 0, User-Agent: ua, Session: abc.
     */
    constructor(cSeq: Int, userAgent: String, session: String?) : this(3) {
        add("CSeq", cSeq.toString())
        add("User-Agent", userAgent)
        if (session != null) {
            add("Session", session)
        }
    }

    fun add(name: String, value: String): HeadersBuilder {
        headers.put(RtspHeaders.canonicalName(name.trim()), value.trim())
        return this
    }

    fun addAll(lines: List<*>): HeadersBuilder {
        for (line in lines) {
            // Splits at the first ':', so "Session: abc;timeout=30" gives Session and
            // abc;timeout=30. A line with no ':' becomes a name with an empty value, and a
            // non-String item throws.
            add((line as String).substringBefore(':'), line.substringAfter(':', ""))
        }
        return this
    }
}
