package N0

import V0.A_2

// A media period.
class E_2

fun interface X_2 {
    fun D(value: A_2)
}
