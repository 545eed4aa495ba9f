/*
 * Parses and formats RTSP/1.0 messages. It maps method names to codes and back, parses Session,
 * Public and WWW-Authenticate header values, splits user info out of a uri, and builds
 * Authorization answers for Basic and Digest challenges. Malformed Session values and unsupported
 * challenges raise ParserException. Codes index METHODS from 1, so 2 is DESCRIBE, 4 OPTIONS, 5
 * PAUSE, 6 PLAY and 10 SETUP.
 */
package J0

import android.net.Uri
import java.io.IOException
import java.security.MessageDigest
import java.util.Base64
import java.util.regex.Pattern

// RTSP/1.0 start lines, method codes (1 to 12, in alphabetical order) and header values.
object RtspMessageUtil {
    /**
     * Group 1 is the method, which may hold only capitals and underscores; group 2 is the uri.
     */
    @JvmField
    val REQUEST_LINE_PATTERN: Pattern = Pattern.compile("([A-Z_]+) (.+) RTSP/1\\.0")

    /**
     * Group 1 is the status code and group 2 the reason phrase, which must not be empty.
     */
    @JvmField
    val STATUS_LINE_PATTERN: Pattern = Pattern.compile("RTSP/1\\.0 (\\d+) (.+)")

    const val CRLF = "\r\n"

    /**
     * The order fixes the codes, since a code is its position plus one; inserting a name would
     * shift every later code.
     */
    private val METHODS = listOf(
        "ANNOUNCE", "DESCRIBE", "GET_PARAMETER", "OPTIONS", "PAUSE", "PLAY", "PLAY_NOTIFY", "RECORD", "REDIRECT",
        "SETUP", "SET_PARAMETER", "TEARDOWN",
    )
    /**
     * Group 1 is the id up to the first ';' or whitespace, and group 2 is an optional timeout in
     * seconds. Anything else after the id makes the whole header fail to match, e.g. "abc;x".
     */
    private val SESSION = Pattern.compile("([^;\\s]+)(?:;\\s*timeout=(\\d+))?")
    /**
     * Matches name=value pairs whose value may be quoted; the value stops at a quote or a comma.
     */
    private val PARAMETER = Pattern.compile("(\\w+)=\"?([^\",]*)\"?")

    // The method's code, 0 when it is unknown.
    fun parseMethodString(name: String): Int = METHODS.indexOf(name) + 1

    /**
     * Throws IndexOutOfBoundsException for codes outside 1 to 12, including the 0 that an unknown
     * name parses to.
     */
    fun toMethodString(code: Int): String = METHODS[code - 1]

    // The methods a Public header lists.
    fun parsePublicHeader(header: String?): List<Int> = header?.split(",")?.map { parseMethodString(it.trim()) }.orEmpty()

    /**
     * Example: "abc;timeout=30" gives id abc and 30000 ms, while "abc" alone gives the 60000 ms
     * default.
     */
    fun parseSessionHeader(header: String): Session {
        val matcher = SESSION.matcher(header)
        if (!matcher.matches()) {
            throw q0.ParserException.createForMalformedMessage("Malformed Session header: $header", null)
        }
        val timeout = matcher.group(2)
        return Session(matcher.group(1)!!, if (timeout == null) 60000L else timeout.toLong() * 1000)
    }

    /**
     * Splits at the first ':'. With no ':' the whole user info is the username and the password is
     * empty, e.g. "user:pass" gives user and pass.
     */
    fun parseUserInfo(uri: Uri): Credentials? {
        val info = uri.userInfo ?: return null
        return Credentials(info.substringBefore(':'), info.substringAfter(':', ""))
    }

    // The uri without its user info.
    fun removeUserInfo(uri: Uri): Uri = uri.buildUpon().encodedAuthority(uri.encodedAuthority?.substringAfterLast('@')).build()

    /**
     * The word before the first space picks Basic or Digest, ignoring case; any other scheme
     * throws.
     */
    fun parseWwwAuthenticateHeader(header: String): AuthInfo {
        val kind = when (header.substringBefore(' ').lowercase()) {
            "basic" -> 1
            "digest" -> 2
            else -> throw q0.ParserException.createForMalformedMessage("Unsupported authentication: $header", null)
        }
        // Parameter names are lower-cased and a repeated name keeps its last value; a missing
        // realm, nonce or opaque becomes empty.
        val parameters = HashMap<String, String>()
        val matcher = PARAMETER.matcher(header)
        while (matcher.find()) {
            parameters[matcher.group(1)!!.lowercase()] = matcher.group(2)!!
        }
        return AuthInfo(kind, parameters["realm"].orEmpty(), parameters["nonce"].orEmpty(), parameters["opaque"].orEmpty())
    }
}

// A session id and its timeout in ms.
class Session(val sessionId: String, val timeoutMs: Long)

class Credentials(val username: String, val password: String)

// A challenge: mechanism is 1 for Basic, 2 for Digest.
class AuthInfo(val mechanism: Int, val realm: String, val nonce: String, val opaque: String) {

    // The Authorization value that answers this challenge (Digest as in RFC 2617, without qop).
    fun answer(credentials: Credentials, uri: Uri, method: Int): String {
        // Basic answers with base64 of username:password, e.g. u2 and p2 give dTI6cDI=.
        if (mechanism == 1) {
            return "Basic " + Base64.getEncoder().encodeToString("${credentials.username}:${credentials.password}".toByteArray())
        }
        // Any mechanism other than 1 is answered as Digest: the response is
        // MD5(HA1:nonce:MD5(method:uri)), with HA1 = MD5(username:realm:password).
        val ha1 = md5("${credentials.username}:$realm:${credentials.password}")
        val response = md5("$ha1:$nonce:" + md5(RtspMessageUtil.toMethodString(method) + ":" + uri))
        // opaque is echoed back only when the challenge carried one.
        val opaquePart = if (opaque.isEmpty()) "" else ", opaque=\"$opaque\""
        return "Digest username=\"${credentials.username}\", realm=\"$realm\", nonce=\"$nonce\", uri=\"$uri\", response=\"$response\"$opaquePart"
    }

    /**
     * Hashes the UTF-8 bytes of the text and writes the digest as two lower-case hex digits per
     * byte.
     */
    private fun md5(text: String) =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}

// A 461 to a SETUP over a transport other than TCP.
class RtspUdpUnsupportedTransportException(message: String) : IOException(message)
