package J0

import android.net.Uri
import java.net.URI
import java.util.regex.Pattern

// A Range header: a is its start in ms.
class D_2(val a: Long) {
    companion object {
        private val NPT = Pattern.compile("npt=(now|(?:\\d+:\\d{1,2}:)?\\d+(?:\\.\\d+)?)-.*")

        @JvmField
        val c = D_2(0)

        @JvmStatic
        fun a(header: String): D_2 {
            val matcher = NPT.matcher(header)
            if (!matcher.matches()) {
                throw q0.D_2.b("Malformed Range header: $header", null)
            }
            val start = matcher.group(1)!!
            if (start == "now") {
                return c
            }
            val seconds = start.split(":").fold(0.0) { total, part -> total * 60 + part.toDouble() }
            return D_2((seconds * 1000).toLong())
        }
    }
}

// An RTP-Info entry.
class E_2(val uri: Uri, val seq: Int, val rtptime: Long) {
    companion object {
        // The entries of an RTP-Info header; relative urls are resolved against base.
        @JvmStatic
        fun a(base: Uri, header: String): List<E_2> = header.split(",").map { entry ->
            try {
                var uri: Uri? = null
                var seq = -1
                var rtptime = -1L
                for (field in entry.split(";")) {
                    val value = field.substringAfter('=').trim()
                    when (field.substringBefore('=').trim()) {
                        "url" -> uri = Uri.parse(URI.create(base.toString()).resolve(value).toString())
                        "seq" -> seq = value.toInt()
                        "rtptime" -> rtptime = value.toLong()
                    }
                }
                E_2(uri ?: throw IllegalArgumentException("no url"), seq, rtptime)
            } catch (e: IllegalArgumentException) {
                throw q0.D_2.b("Malformed RTP-Info entry: $entry", e)
            }
        }
    }
}

// A session description: its session section and its media sections.
class H_2(val session: Section, val media: List<Section>) {

    // Fields by type letter and attributes by name.
    class Section {
        val fields = LinkedHashMap<Char, String>()
        val attributes = LinkedHashMap<String, String>()
    }

    companion object {
        private val LINE = Pattern.compile("([a-z])=(.*)")

        @JvmStatic
        fun a(body: String): H_2 {
            val session = Section()
            val media = ArrayList<Section>()
            var section = session
            for (line in body.split(B_2.h, "\n")) {
                if (line.isEmpty()) {
                    continue
                }
                val matcher = LINE.matcher(line)
                if (!matcher.matches()) {
                    throw q0.D_2.b("Malformed SDP line: $line", null)
                }
                val type = matcher.group(1)!![0]
                val value = matcher.group(2)!!
                if (type == 'm') {
                    section = Section()
                    media.add(section)
                }
                if (type == 'a') {
                    section.attributes[value.substringBefore(':')] = value.substringAfter(':', "")
                } else {
                    section.fields[type] = value
                }
            }
            return H_2(session, media)
        }
    }
}
