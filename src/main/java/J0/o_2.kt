package J0

import android.net.Uri
import android.os.Handler
import android.os.Looper
import v4.c_2
import java.io.IOException

// An RTSP client; b() (what follows a SETUP) is the caller's.
abstract class o_2(val a: ErrorListener, val b: PlaybackListener, val c: String, uri: Uri, val r: MessageWriter) {
    val f = HashMap<Int, C_2>()
    val p = Sender(this)
    var q: Uri = B_2.f(uri)
    var s: Credentials? = B_2.d(uri)
    var t: String? = null
    var u = 60000L
    var v: n_2? = null
    var w: AuthInfo? = null
    var x = -1
    var z = false
    var B = 0L

    abstract fun b()

    companion object {
        @JvmStatic
        fun a(client: o_2, error: IOException) = client.a.e(error.message, error)
    }
}

fun interface ErrorListener {
    fun e(message: String?, cause: Throwable?)
}

fun interface PlaybackListener {
    fun d(startUs: Long, tracks: List<E_2>)
}

// Writes one message, a line each.
fun interface MessageWriter {
    fun b(lines: List<*>)
}

// Builds the client's requests, sends them and keeps them pending by CSeq.
class Sender(val d: o_2) {
    var b = 0
    private var last: C_2? = null

    fun h(method: Int, session: String?, extra: Map<String, String>, uri: Uri): C_2 {
        val headers = c_2(b++, d.c, session)
        val auth = d.w
        val credentials = d.s
        if (auth != null && credentials != null) {
            headers.add("Authorization", auth.answer(credentials, uri, method))
        }
        extra.forEach { (name, value) -> headers.add(name, value) }
        return C_2(uri, method, p_2(headers), "")
    }

    fun m(request: C_2) {
        d.f[request.c.b("CSeq")!!.toInt()] = request
        last = request
        val lines = arrayListOf(B_2.g(request.b) + " " + request.a + " RTSP/1.0")
        val headers = request.c.a
        for (name in headers.keySet()) {
            headers.get(name).forEach { lines.add("$name: $it") }
        }
        lines.add("")
        lines.add(request.d)
        d.r.b(lines)
    }

    // Sends the last request again with fresh headers.
    fun l() {
        val request = last!!
        val fresh = setOf("CSeq", "User-Agent", "Session", "Authorization")
        val extra = request.c.a.keySet().filter { it !in fresh }.associateWith { request.c.b(it)!! }
        m(h(request.b, d.t, extra, request.a))
    }
}

// Keeps the session alive with an OPTIONS request every interval ms.
class n_2(val client: o_2, val interval: Long) : Runnable {
    val a = Handler(Looper.getMainLooper())
    var c = false

    override fun run() {
        client.p.m(client.p.h(4, client.t, emptyMap(), client.q))
        a.postDelayed(this, interval)
    }
}
