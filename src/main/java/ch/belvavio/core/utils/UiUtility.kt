package ch.belvavio.core.utils

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory

class UiUtility(private val resources: Resources, private val scale: Float = 1f)
{
    /**
     * Returns a scaled Bitmap from a resource ID.
     * @param resId the ID of the resource from which a Bitmap is be produced
     * @param scaleFactor the scaling factor
     * @return scaled Bitmap
     */
    fun getScaledBitmapFromRes(resId: Int, scaleFactor: Float = scale): Bitmap {
        val options = BitmapFactory.Options()
        options.inScaled = false // Bitmap will be returned at inDensity size
        // With inScaled off, the decoded size ignores screen density, so scaleFactor alone sets
        // the output size.
        val bitmap = BitmapFactory.decodeResource(resources, resId, options)

        return getScaledBitmap(bitmap, scaleFactor)
    }

    /**
     * Returns a scaled Bitmap from another Bitmap
     * @param bitmap the Bitmap to scale
     * @param scaleFactor the scaling factor
     * @return scaled Bitmap
     */
    fun getScaledBitmap(bitmap: Bitmap, scaleFactor: Float = scale): Bitmap {
        // Sizes are truncated toward zero: a 101x50 bitmap at 0.5 becomes 50x25.
        return Bitmap.createScaledBitmap(
                bitmap,
                (bitmap.width*scaleFactor).toInt(),
                (bitmap.height*scaleFactor).toInt(), true)
    }
}
