/*
 * Writes a session's user id and key maps as JSON, creating the session folder when needed.
 */
package metadata

import org.json.JSONObject
import java.io.File

// Stores a session's user data as JSON files under root/<sessionId>/.
class ServiceHolder(val root: File) {

    fun writeUserId(sessionId: String, userId: String?) {
        write(sessionId, "user-data.json", JSONObject().put("userId", userId))
    }

    /**
     * Internal keys and other keys go to separate files, so one set never overwrites the other.
     */
    fun writeKeys(sessionId: String, keys: Map<String?, Any?>, isInternal: Boolean) {
        write(sessionId, if (isInternal) "internal-keys.json" else "keys.json", JSONObject(keys))
    }

    private fun write(sessionId: String, name: String, json: JSONObject) {
        val dir = File(root, sessionId)
        // The result of mkdirs is ignored; when the folder cannot be made, writeText throws.
        dir.mkdirs()
        // Replaces whatever the file held before.
        File(dir, name).writeText(json.toString())
    }
}
