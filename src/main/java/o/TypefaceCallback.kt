/*
 * A callback that receives a retrieved Typeface.
 */
package o

import android.graphics.Typeface

fun interface TypefaceCallback {
    fun onTypefaceRetrieved(typeface: Typeface)
}
