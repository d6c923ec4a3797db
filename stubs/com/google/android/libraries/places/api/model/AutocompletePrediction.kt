// Stand-in for the Places SDK's AutocompletePrediction: one suggested place for a query.
// A style given to the text getters is set on the part of the primary text that matched the query.
package com.google.android.libraries.places.api.model

import android.text.SpannableString
import android.text.Spanned
import android.text.style.CharacterStyle

class AutocompletePrediction(
    val placeId: String,
    private val primaryText: String,
    private val secondaryText: String,
    private val matchStart: Int,
    private val matchEnd: Int
) {
    fun getPrimaryText(matchStyle: CharacterStyle?): SpannableString = styled(primaryText, matchStyle)

    fun getSecondaryText(matchStyle: CharacterStyle?): SpannableString = SpannableString(secondaryText)

    fun getFullText(matchStyle: CharacterStyle?): SpannableString = styled("$primaryText, $secondaryText", matchStyle)

    private fun styled(text: String, matchStyle: CharacterStyle?): SpannableString {
        val spannable = SpannableString(text)
        if (matchStyle != null && matchEnd > matchStart) {
            spannable.setSpan(CharacterStyle.wrap(matchStyle), matchStart, matchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }

    override fun toString(): String = "AutocompletePrediction($placeId, $primaryText, $secondaryText)"
}
