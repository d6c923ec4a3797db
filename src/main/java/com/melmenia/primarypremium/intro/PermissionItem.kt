package com.melmenia.primarypremium.intro

import androidx.annotation.DrawableRes

/**
 * A row of the intro's permission list; checked when the permission is granted.
 */
data class PermissionItem(
    val id: Int,
    @DrawableRes val icon: Int,
    val title: String,
    val subtitle: String,
    var checked: Boolean
)
