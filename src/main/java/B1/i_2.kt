package B1

// A message: i_2(19, headers, sdp) carries a DESCRIBE response; as an RTSP listener, c is its client.
open class i_2(val a: Int, val b: Any?, val c: Any?) {
    // The DESCRIBE response, for the owner.
    open fun onDescribeResponse(response: i_2) {}

    // The PAUSE response, for the owner.
    open fun onPauseResponse() {}
}
