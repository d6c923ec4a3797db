/*
 * Mutable record for one place search result; every field has a default, so an empty instance can
 * be built.
 */
package com.melmenia.primarypremium.location

data class PlacePrediction(var placeId: String = "",
                           var address: String? = null,
                           var primaryAddress: String = "",
                           var secondaryAddress: String = "",

                           var lat: Double? = null,
                           var lon: Double? = null
)
