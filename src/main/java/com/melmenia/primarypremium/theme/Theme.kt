/*
 * Plain mutable holder for one theme: a numeric id, a display name, and one Int value for each
 * drawn element, from the minute track to the power window.
 */
package com.melmenia.primarypremium.theme

class Theme(var themeId: Int,
            var themeColor: Int,
            var themeName: String,
            var minuteTrackColor: Int,
            var indexColor: Int,
            var counterColor: Int,
            var slnHandColor: Int,
            var handFrameColor: Int,
            var secondHandColor: Int,
            var infoColor: Int,
            var background: Int,
            var dateWindow: Int,
            var powerWindow: Int)
