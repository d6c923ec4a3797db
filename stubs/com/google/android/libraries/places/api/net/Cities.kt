// The city table behind the PlacesClient stand-in (in place of Google's Places server data):
// name, country, latitude and longitude in degrees. The place id is made from name and country.
package com.google.android.libraries.places.api.net

internal class City(val name: String, val country: String, val lat: Double, val lon: Double) {
    /**
     * Real Place IDs are opaque strings issued by the server; this one is readable, e.g. Cape
     * Town, South Africa gives cape-town-south-africa.
     */
    val placeId: String = "$name $country".lowercase().replace(' ', '-')
}

internal val CITIES = listOf(
    City("London", "United Kingdom", 51.5074, -0.1278),
    City("Paris", "France", 48.8566, 2.3522),
    City("Berlin", "Germany", 52.5200, 13.4050),
    City("Madrid", "Spain", 40.4168, -3.7038),
    City("Rome", "Italy", 41.9028, 12.4964),
    City("Zurich", "Switzerland", 47.3769, 8.5417),
    City("Vienna", "Austria", 48.2082, 16.3738),
    City("Amsterdam", "Netherlands", 52.3676, 4.9041),
    City("Moscow", "Russia", 55.7558, 37.6173),
    City("Istanbul", "Turkey", 41.0082, 28.9784),
    City("Cairo", "Egypt", 30.0444, 31.2357),
    City("Nairobi", "Kenya", -1.2921, 36.8219),
    City("Cape Town", "South Africa", -33.9249, 18.4241),
    City("Dubai", "United Arab Emirates", 25.2048, 55.2708),
    City("Mumbai", "India", 19.0760, 72.8777),
    City("Singapore", "Singapore", 1.3521, 103.8198),
    City("Beijing", "China", 39.9042, 116.4074),
    City("Tokyo", "Japan", 35.6762, 139.6503),
    City("Sydney", "Australia", -33.8688, 151.2093),
    City("New York", "United States", 40.7128, -74.0060),
    City("Los Angeles", "United States", 34.0522, -118.2437),
    City("Toronto", "Canada", 43.6532, -79.3832),
    City("Mexico City", "Mexico", 19.4326, -99.1332),
    City("Sao Paulo", "Brazil", -23.5505, -46.6333),
    City("Buenos Aires", "Argentina", -34.6037, -58.3816)
)
