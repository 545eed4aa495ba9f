package mapping

import android.net.NetworkCapabilities

object NetworkInfoMapper {
    /**
     * A linked map keeps this order, so names come out wifi, mobile, ethernet, vpn, bluetooth.
     */
    private val names = linkedMapOf(
        NetworkCapabilities.TRANSPORT_WIFI to "wifi",
        NetworkCapabilities.TRANSPORT_CELLULAR to "mobile",
        NetworkCapabilities.TRANSPORT_ETHERNET to "ethernet",
        NetworkCapabilities.TRANSPORT_VPN to "vpn",
        NetworkCapabilities.TRANSPORT_BLUETOOTH to "bluetooth",
    )

    // The names of the network's transports, or "none" when it has none of them.
    fun map(caps: NetworkCapabilities?): List<String> {
        // A null caps matches no transport, so it yields ["none"].
        val types = names.filterKeys { caps != null && caps.hasTransport(it) }.values.toList()
        return types.ifEmpty { listOf("none") }
    }
}
