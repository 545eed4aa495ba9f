package common

import java.util.Locale

object Strings {
    fun toUpperInvariant(value: String?): String? = value?.uppercase(Locale.US)

    // Trace section names are limited to 127 characters.
    fun sectionName(name: String): String = name.take(127)
}
