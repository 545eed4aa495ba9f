/*
 * Parses an SDP body line by line into a session section and one section per media line. Lines
 * before the first m= line fill the session section. Each m= line opens a new section, which it
 * and the lines after it fill. An empty body gives an empty session section and no media.
 */
package J0

import java.util.regex.Pattern

// A session description: its session section and its media sections.
class SessionDescription(val session: Section, val media: List<Section>) {

    // Fields by type letter and attributes by name.
    class Section {
        /**
         * One value per letter, so a repeated letter in a section keeps its last value.
         */
        val fields = LinkedHashMap<Char, String>()
        /**
         * The name is the text before the first ':' and the value is the rest, or empty when there
         * is no ':'; a repeated name keeps its last value.
         */
        val attributes = LinkedHashMap<String, String>()
    }

    companion object {
        private val LINE = Pattern.compile("([a-z])=(.*)")

        @JvmStatic
        fun parse(body: String): SessionDescription {
            val session = Section()
            val media = ArrayList<Section>()
            var section = session
            // Accepts CRLF or bare LF line endings, and skips blank lines.
            for (line in body.split(RtspMessageUtil.CRLF, "\n")) {
                if (line.isEmpty()) {
                    continue
                }
                val matcher = LINE.matcher(line)
                // Any line that is not one lower-case letter, '=' and a value throws, e.g. "not
                // sdp".
                if (!matcher.matches()) {
                    throw q0.ParserException.createForMalformedMessage("Malformed SDP line: $line", null)
                }
                val type = matcher.group(1)!![0]
                val value = matcher.group(2)!!
                // The m line is stored in its own new section, so media[i].fields['m'] holds e.g.
                // "video 0 RTP/AVP 96".
                if (type == 'm') {
                    section = Section()
                    media.add(section)
                }
                // a= lines go only to attributes, never to fields.
                if (type == 'a') {
                    section.attributes[value.substringBefore(':')] = value.substringAfter(':', "")
                } else {
                    section.fields[type] = value
                }
            }
            return SessionDescription(session, media)
        }
    }
}
