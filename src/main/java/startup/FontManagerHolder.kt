/*
 * Holds a FlutterJNI instance as its only state.
 */
package startup

import io.flutter.embedding.engine.FlutterJNI

class FontManagerHolder(val flutterJni: FlutterJNI)
