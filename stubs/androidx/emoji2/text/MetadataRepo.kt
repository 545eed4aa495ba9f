// Stand-in for androidx.emoji2's metadata repo and font file helpers: maps a font file and finds its OpenType meta table.
package androidx.emoji2.text

import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel

// A loaded emoji repo: the typeface and its font's metadata.
class MetadataRepo(val typeface: Typeface, val metadata: ByteBuffer)

object FontFiles {
    private const val META = 0x6d657461 // "meta"

    // The file mapped read-only, or null when it cannot be opened.
    fun mmap(context: Context, uri: Uri): MappedByteBuffer? = try {
        context.contentResolver.openFileDescriptor(uri, "r")?.use {
            FileInputStream(it.fileDescriptor).channel.use { channel -> channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size()) }
        }
    } catch (e: IOException) {
        null
    }

    // The font's meta table, found through the table directory (16-byte records after a 12-byte header).
    fun readMetadata(buffer: ByteBuffer): ByteBuffer {
        val font = buffer.duplicate()
        val tables = font.getShort(4).toInt() and 0xffff
        for (i in 0 until tables) {
            val record = 12 + 16 * i
            if (font.getInt(record) == META) {
                font.position(font.getInt(record + 8))
                font.limit(font.position() + font.getInt(record + 12))
                return font.slice()
            }
        }
        throw IOException("Cannot read metadata.")
    }
}
