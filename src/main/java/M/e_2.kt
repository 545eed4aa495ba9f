package M

fun interface e_2 {
    fun onError(error: Any?)
}

class o_2
