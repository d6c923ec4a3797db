/*
 * Checks the face engine through the pixels it draws: that it scales to a smaller surface, takes
 * the battery level from the sticky broadcast, lights fewer pixels in ambient mode, and that edge
 * taps cycle through six screens and wrap around. A pixel counts as lit when it is neither opaque
 * black nor fully transparent, and litCount scans every pixel of a frame.
 */
package com.melmenia.primarypremium

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.BatteryManager
import com.melmenia.primarypremium.utility.mScaleFactor
import com.melmenia.primarypremium.utility.mWearBatteryLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WatchFaceTest {

    private fun Bitmap.lit(x: Int, y: Int) = getPixel(x, y) != Color.BLACK && getPixel(x, y) != 0

    private fun Bitmap.litCount(): Int {
        var count = 0
        for (y in 0 until height) for (x in 0 until width) if (lit(x, y)) count++
        return count
    }

    @Test
    fun engineScalesToItsSurfaceFollowsTheBatteryAndDrawsLessInAmbient() {
        Host.context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100))
        // A 227 px surface is half the 454 px face, hence a scale factor of 0.5.
        val face = FaceHost(227)
        Host.idle()

        assertEquals(0.5f, mScaleFactor)
        // The level comes from the sticky broadcast sent before the engine was built: 42 of a
        // scale of 100.
        assertEquals(42, face.engine.batteryLevel)
        assertEquals(42, mWearBatteryLevel)
        val interactive = face.draw().litCount()
        face.engine.onAmbientModeChanged(true)
        val ambient = face.draw().litCount()
        assertTrue("ambient hides the seconds", ambient < interactive)
    }

    @Test
    fun edgeTapsMoveThroughTheSixScreens() {
        val face = FaceHost()
        // A mark that only its own screen draws, from home on.
        val marks = listOf(227 to 8, 80 to 304, 110 to 379, 227 to 17, 227 to 100, 227 to 360)
        // After six moves the face is home again, and one move back from home lands on the alarm
        // screen, whose mark is lit while home's is not.
        for ((screen, mark) in marks.withIndex()) {
            assertTrue("screen $screen", face.draw().lit(mark.first, mark.second))
            face.nextScreen()
        }
        assertTrue("back home", face.draw().lit(227, 8))
        face.previousScreen()
        val alarm = face.draw()
        assertTrue(alarm.lit(227, 360))
        assertNotEquals(true, alarm.lit(227, 8))
    }
}
