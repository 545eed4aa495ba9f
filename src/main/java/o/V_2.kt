package o

import android.graphics.Typeface

fun interface V_2 {
    fun d(typeface: Typeface)
}
