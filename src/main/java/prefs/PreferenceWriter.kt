/*
 * Holds SharedPreferences, a key, a separator and a queue of strings.
 */
package prefs

import android.content.SharedPreferences
import java.util.ArrayDeque

class PreferenceWriter(val preferences: SharedPreferences, val key: String, val separator: String) {
    val queue = ArrayDeque<String>()
}
