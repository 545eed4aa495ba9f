package C3

import userdata.ReferenceHolder

/**
 * h is fixed at construction; t_2 holds nothing else.
 */
class t_2(val h: n_2)

// c (a string handed to the handler) is the caller's.
abstract class n_2(val d: ReferenceHolder) {
    abstract fun c(value: String, flag: Boolean)
}
