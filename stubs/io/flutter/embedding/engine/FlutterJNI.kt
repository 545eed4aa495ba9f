// Stand-in for Flutter's engine bridge: the engine call is the caller's.
package io.flutter.embedding.engine

fun interface FlutterJNI {
    fun prefetchDefaultFontManager()
}
