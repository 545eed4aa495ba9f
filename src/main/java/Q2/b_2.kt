package Q2

object b_2 {
    fun i(b: Boolean) = require(b)

    fun v(b: Boolean) = check(b)
}
