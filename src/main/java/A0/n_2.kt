package A0

import J0.p_2
import java.io.IOException

// A response: status, headers and body.
class n_2(val b: Int, val c: p_2, val d: String)

class b_2 : IOException {
    constructor(message: String) : super(message)
    constructor(cause: Throwable) : super(cause)
}
