package emoji

import android.content.Context
import android.net.Uri
import androidx.emoji2.text.MetadataRepo

// fetchFonts and done are the caller's.
abstract class EmojiLoader(val context: Context, var callback: LoadCallback?) {
    /**
     * A dedicated monitor; callback is nullable and can be replaced after construction.
     */
    val lock = Any()

    abstract fun fetchFonts(): FontInfo
    abstract fun done()
}

/**
 * onFailed may receive a null error.
 */
interface LoadCallback {
    fun onLoaded(repo: MetadataRepo)
    fun onFailed(error: Throwable?)
}

// statusCode 0 is OK.
class FontInfo(val fileId: Uri, val statusCode: Int)
