package com.melmenia.primarypremium.screen

import android.graphics.Canvas
import android.support.wearable.complications.rendering.ComplicationDrawable
import android.util.SparseArray
import java.util.Calendar

/**
 * One screen of the watch face: MyWatchFace draws the current one and hands it the taps that are
 * not screen changes.
 */
interface IScreen {
    fun drawScreen(canvas: Canvas, calendar: Calendar, mAmbient: Boolean, drawableSparseArray: SparseArray<ComplicationDrawable>?)

    fun onClick(x: Float, y: Float)
}
