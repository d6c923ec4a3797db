package com.melmenia.primarypremium.battery

/**
 * A point of the battery graph, in canvas pixels.
 */
data class Point(val x: Float, val y: Float)
