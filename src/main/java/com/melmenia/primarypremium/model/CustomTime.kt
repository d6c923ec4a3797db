/*
 * Named custom time entry with an id and screen time.
 */
package com.melmenia.primarypremium.model

class CustomTime(var timeName: String?, var customTimeId: Int, var screenTime: Int)
