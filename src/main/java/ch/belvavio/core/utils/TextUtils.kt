package ch.belvavio.core.utils

import android.graphics.Paint
import android.graphics.Rect

object TextUtils {
    fun shortenTextToFitWidth(originalString: String, max_width: Float, paint: Paint): String {
        var shortenedString = originalString

        // Each pass drops two characters and appends a dot, one shorter overall: "Hello" becomes
        // "Hel.", then "He.". It stops at one character, however narrow max_width is.
        while (getTextWidth(shortenedString, paint) > max_width && shortenedString.length > 1) {
            //we need to reduce the number of characters to display (by 1)
            val lastPrintingIndex = shortenedString.lastIndex - 1
            shortenedString = shortenedString.substring(0, lastPrintingIndex)
            shortenedString += "."
        }

        return shortenedString
    }

    fun getTextWidth(originalString: String, paint: Paint): Int {
        val bounds = Rect()
        paint.getTextBounds(originalString, 0, originalString.length, bounds)
        return bounds.width()
    }
}
