// Stand-in for the Places SDK's FindAutocompletePredictionsResponse.
package com.google.android.libraries.places.api.net

import com.google.android.libraries.places.api.model.AutocompletePrediction

/**
 * Built by constructor here; the Places SDK uses newInstance.
 */
class FindAutocompletePredictionsResponse(val autocompletePredictions: List<AutocompletePrediction>) {
    override fun toString(): String = "FindAutocompletePredictionsResponse($autocompletePredictions)"
}
