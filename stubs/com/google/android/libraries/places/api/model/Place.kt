// Stand-in for the Places SDK's Place: the details fetched for one place, only the fields asked for.
package com.google.android.libraries.places.api.model

import com.google.android.gms.maps.model.LatLng

class Place(val latLng: LatLng?) {
    enum class Field {
        LAT_LNG
    }

    override fun toString(): String = "Place(latLng=$latLng)"
}
