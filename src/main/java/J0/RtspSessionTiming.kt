/*
 * Parses the start of an npt Range header into milliseconds. "now" gives DEFAULT at 0 ms, and a
 * header that does not match NPT throws ParserException.
 */
package J0

import java.util.regex.Pattern

// A Range header: startTimeMs is its start in ms.
class RtspSessionTiming(val startTimeMs: Long) {
    companion object {
        /**
         * The start is "now", plain seconds or h:m:s, each with an optional fraction; everything
         * after the '-' is ignored.
         */
        private val NPT = Pattern.compile("npt=(now|(?:\\d+:\\d{1,2}:)?\\d+(?:\\.\\d+)?)-.*")

        @JvmField
        val DEFAULT = RtspSessionTiming(0)

        @JvmStatic
        fun parseTiming(header: String): RtspSessionTiming {
            val matcher = NPT.matcher(header)
            if (!matcher.matches()) {
                throw q0.ParserException.createForMalformedMessage("Malformed Range header: $header", null)
            }
            val start = matcher.group(1)!!
            if (start == "now") {
                return DEFAULT
            }
            // Folds the fields left to right in base 60: "1:02:03.5" gives (1*60+2)*60+3.5 =
            // 3723.5 s, so 3723500 ms.
            val seconds = start.split(":").fold(0.0) { total, part -> total * 60 + part.toDouble() }
            return RtspSessionTiming((seconds * 1000).toLong())
        }
    }
}
