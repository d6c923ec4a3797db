/*
 * Describes one row of the settings list shown by ConfigAdapter, which is either a header or a
 * clickable option.
 */
package com.melmenia.primarypremium.config

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.melmenia.primarypremium.R

/**
 * A bgColor of 0 hides the row icon, and an imageId of 0 leaves the icon blank.
 */
data class Config(
    val bgColor: Int = R.color.app_color_primary_light,
    @DrawableRes val imageId: Int = 0,
    @ColorRes val imageTint: Int = R.color.bg,
    val title: String,
    var subtitle: String? = null,
    val enabled: Boolean = true,
    // 23 marks a clickable item; any other value is a header
    internal val type: Int = TYPE_ITEM,
    val value: Int = -1,
    val id: Int = -1,
    val readOnly: Boolean = false
)
