package E3

object e_2 {
    // The value cut to at most maxLength characters.
    fun a(maxLength: Int, value: String): String = value.take(maxLength)
}
