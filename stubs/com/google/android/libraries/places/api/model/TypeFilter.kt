// Stand-in for the Places SDK's TypeFilter: the kinds of place a search may return.
package com.google.android.libraries.places.api.model

enum class TypeFilter {
    CITIES
}
