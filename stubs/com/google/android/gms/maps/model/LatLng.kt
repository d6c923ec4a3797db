// Stand-in for the Maps SDK's LatLng (not served here): a latitude/longitude pair in degrees.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)
