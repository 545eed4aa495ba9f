package N0

import V0.A_2

// A media period.
class MediaPeriodId

/**
 * D takes the A_2 from package V0.
 */
fun interface X_2 {
    fun D(value: A_2)
}
