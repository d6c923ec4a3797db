// Stand-in for the Places SDK's PlacesClient, answering in place of Google's Places server from
// the city table in Cities.kt: a query matches the cities whose name starts with it, then those
// whose name contains it (ignoring case); fetchPlace gives the city's coordinates. The table holds
// only cities, so the type filter changes nothing.
package com.google.android.libraries.places.api.net

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place

class PlacesClient internal constructor() {

    fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse> {
        val query = request.query?.trim().orEmpty()
        if (query.isEmpty()) return Tasks.forResult(FindAutocompletePredictionsResponse(emptyList()))
        val matches = CITIES
            .filter { it.name.contains(query, ignoreCase = true) }
            .sortedBy { if (it.name.startsWith(query, ignoreCase = true)) 0 else 1 }
            .map {
                val start = it.name.indexOf(query, ignoreCase = true)
                AutocompletePrediction(it.placeId, it.name, it.country, start, start + query.length)
            }
        return Tasks.forResult(FindAutocompletePredictionsResponse(matches))
    }

    fun fetchPlace(request: FetchPlaceRequest): Task<FetchPlaceResponse> {
        val city = CITIES.firstOrNull { it.placeId == request.placeId }
            ?: return Tasks.forException(
                ApiException(Status(CommonStatusCodes.ERROR, "No place with id ${request.placeId}"))
            )
        val latLng = if (Place.Field.LAT_LNG in request.placeFields) LatLng(city.lat, city.lon) else null
        return Tasks.forResult(FetchPlaceResponse(Place(latLng)))
    }
}
