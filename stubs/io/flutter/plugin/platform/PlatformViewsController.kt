// Stand-in for Flutter's platform views controller: its step is the caller's.
package io.flutter.plugin.platform

fun interface PlatformViewsController {
    fun run()

    companion object {
        @JvmStatic
        fun b(controller: PlatformViewsController) = controller.run()
    }
}
