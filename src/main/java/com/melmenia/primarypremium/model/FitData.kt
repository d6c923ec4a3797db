package com.melmenia.primarypremium.model

/**
 * Today's fit figures: calories in kcal, distance in kilometres.
 */
data class FitData(val steps: Int, val calorie: Float, val distance: Float)
