/*
 * Pairs a ConnectivityManager wrapper with a sink that receives success results.
 */
package connectivity

import android.net.ConnectivityManager

class NetworkHolder(val connectivity: Connectivity, val sink: ResultSink)

class Connectivity(val manager: ConnectivityManager)

fun interface ResultSink {
    fun success(result: Any?)
}
