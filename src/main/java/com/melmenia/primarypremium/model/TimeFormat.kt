/*
 * Time-format option with title, image id and value, defaulting to "24h".
 */
package com.melmenia.primarypremium.model

class TimeFormat(
    var title: String? = null,
    var imageId: Int = 0,
    var value: String = "24h"
)
