// Stand-in for the Wear OS support library's CanvasWatchFaceService: the watch face engine over the
// framework's WallpaperService. The host (the system here: tests, the start example) calls the engine.
package android.support.wearable.watchface

import android.graphics.Canvas
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.service.wallpaper.WallpaperService
import android.support.wearable.complications.ComplicationData
import android.view.SurfaceHolder

abstract class CanvasWatchFaceService : WallpaperService() {

    open inner class Engine : WallpaperService.Engine() {

        private val frameHandler = Handler(Looper.getMainLooper())
        private var holder: SurfaceHolder? = null
        private var ambient = false
        private var visible = false
        private var framePending = false

        /** The complication ids the face shows; the host sends their data to onComplicationDataUpdate. */
        var activeComplicationIds: IntArray = IntArray(0)
            private set

        override fun onCreate(holder: SurfaceHolder) {
            super.onCreate(holder)
            this.holder = holder
        }

        /** Called by the host when the watch enters or leaves ambient mode; subclasses call super. */
        open fun onAmbientModeChanged(inAmbientMode: Boolean) {
            ambient = inAmbientMode
        }

        override fun isInAmbientMode(): Boolean = ambient

        /** Subclasses call super so that isVisible follows what the host reports. */
        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            this.visible = visible
        }

        override fun isVisible(): Boolean = visible

        open fun onTimeTick() {}

        open fun onTapCommand(tapType: Int, x: Int, y: Int, eventTime: Long) {}

        open fun onDraw(canvas: Canvas, bounds: Rect) {}

        open fun onComplicationDataUpdate(watchFaceComplicationId: Int, data: ComplicationData) {}

        fun setActiveComplications(vararg watchFaceComplicationIds: Int) {
            activeComplicationIds = watchFaceComplicationIds.copyOf()
        }

        /**
         * Asks for the next frame: on the main looper the holder's canvas is locked and onDraw runs on
         * it. When the holder has no canvas (no surface), the host draws the frame by calling onDraw.
         */
        fun invalidate() {
            if (framePending) return
            framePending = true
            frameHandler.post { drawFrame() }
        }

        private fun drawFrame() {
            framePending = false
            val holder = holder ?: return
            val canvas = holder.lockCanvas() ?: return
            try {
                onDraw(canvas, holder.surfaceFrame)
            } finally {
                holder.unlockCanvasAndPost(canvas)
            }
        }

        override fun onDestroy() {
            frameHandler.removeCallbacksAndMessages(null)
            super.onDestroy()
        }
    }

    companion object {
        const val TAP_TYPE_TOUCH = 0
        const val TAP_TYPE_TOUCH_CANCEL = 1
        const val TAP_TYPE_TAP = 2
    }
}
