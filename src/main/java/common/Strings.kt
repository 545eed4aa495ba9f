package common

import java.util.Locale

object Strings {
    /**
     * Locale.US keeps case mapping the same on every device locale; null stays null.
     */
    fun toUpperInvariant(value: String?): String? = value?.uppercase(Locale.US)

    // The value cut to at most maxLength characters.
    fun truncate(maxLength: Int, value: String): String = value.take(maxLength)

    // Trace section names are limited to 127 characters.
    fun sectionName(name: String): String = truncate(127, name)
}
