/*
 * Holds a weak reference to a CountryHolder and a source of the current network type.
 */
package network

import bandwidth.CountryHolder
import java.lang.ref.WeakReference

class NetworkTypeListener(val holder: WeakReference<CountryHolder>, val source: NetworkTypeSource)

fun interface NetworkTypeSource {
    fun current(): Int
}
