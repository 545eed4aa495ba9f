package typeface

import android.content.Context
import android.graphics.Typeface
import emoji.FontInfo
import java.io.IOException

class TypefaceFactory {

    // The typeface of the first font's file in the given style; null when it cannot be read.
    fun createFromFontInfo(context: Context, fonts: Array<FontInfo>, style: Int): Typeface? = try {
        // Only fonts[0] is read, so an empty array throws. use closes the descriptor, and a null
        // descriptor gives null.
        context.contentResolver.openFileDescriptor(fonts[0].fileId, "r")?.use {
            Typeface.Builder(it.fileDescriptor).build()?.let { typeface -> Typeface.create(typeface, style) }
        }
    } catch (e: IOException) {
        // Only IOException is turned into null; other failures propagate.
        null
    }

    companion object {
        /**
         * One shared instance; the class holds no state.
         */
        @JvmField
        val impl = TypefaceFactory()
    }
}
