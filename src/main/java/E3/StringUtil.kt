package E3

object StringUtil {
    // The value cut to at most maxLength characters.
    fun truncate(maxLength: Int, value: String): String = value.take(maxLength)
}
