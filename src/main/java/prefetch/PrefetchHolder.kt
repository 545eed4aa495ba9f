/*
 * Holds the FontManagerHolder that wraps a FlutterJNI instance.
 */
package prefetch

import startup.FontManagerHolder

class PrefetchHolder(val loader: FontManagerHolder)
