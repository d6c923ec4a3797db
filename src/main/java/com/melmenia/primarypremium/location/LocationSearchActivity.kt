/*
 * Lets the user search for a city by name through the Google Places SDK, then saves the chosen
 * place with its coordinates and closes. Pressing an editor action in the search field sends the
 * text to Places autocomplete, and the predictions are turned into PlacePrediction objects and
 * handed to the adapter. Tapping a suggestion calls back into fetchLatLong, which looks up the
 * place's latitude and longitude, stores them on the prediction, saves it through
 * PreferencesManager and finishes the activity.
 */
package com.melmenia.primarypremium.location

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.wear.widget.WearableRecyclerView
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.material.textfield.TextInputEditText
import com.melmenia.primarypremium.R
import com.melmenia.primarypremium.utility.PreferencesManager

class LocationSearchActivity : AppCompatActivity() {
    private lateinit var placesClient: PlacesClient
    private val TAG = javaClass.simpleName
    /**
     * Created on first access and then reused, so every autocomplete request from this activity
     * instance carries the same session token.
     */
    private val token by lazy { AutocompleteSessionToken.newInstance() }
    private lateinit var suggestionAdapter: LocationSearchAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_search)
        // Only registers a listener here; the adapter that search results need is created on the
        // next line, before any user input can arrive.
        initializePlaceAutoComplete()
        initSuggestionView()
    }

    private fun initSuggestionView() {
        suggestionAdapter = LocationSearchAdapter()
        // A tapped suggestion goes straight to the coordinate lookup, so selection and saving
        // happen in one step.
        suggestionAdapter.locationSelectionListener = object: LocationSearchAdapter.LocationSelectionListener {
            override fun onLocationSelected(placePrediction: PlacePrediction) {
                fetchLatLong(placePrediction)
            }

        }

        val suggView: WearableRecyclerView = findViewById(R.id.suggestionView)

        suggView.apply {
            layoutManager = LinearLayoutManager(this@LocationSearchActivity)
            setHasFixedSize(true)

            adapter = suggestionAdapter
        }
    }

    private fun initializePlaceAutoComplete() {
        // Initialize the SDK
        val gcpApiKey = getString(R.string.gcp_api_key)
        // Places must be initialized with the API key before createClient on the next step.
        Places.initialize(applicationContext, gcpApiKey)

        // Create a new PlacesClient instance
        placesClient = Places.createClient(this)

        // Only search, done, go and next actions are handled; returning true consumes them, while
        // any other action returns false and keeps its default handling.
        findViewById<TextInputEditText>(R.id.etSearch).setOnEditorActionListener { v, actionId, event ->
            when(actionId) {
                EditorInfo.IME_ACTION_SEARCH,
                EditorInfo.IME_ACTION_DONE,
                EditorInfo.IME_ACTION_GO,
                EditorInfo.IME_ACTION_NEXT -> {
                    Log.i(TAG, "Typing done")
                    // Blank text sends no request, but the keyboard is still hidden and the action
                    // is still consumed.
                    if(findViewById<TextInputEditText>(R.id.etSearch).text.isNullOrEmpty().not())
                        searchPlaces(findViewById<TextInputEditText>(R.id.etSearch).text.toString())
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(findViewById<TextInputEditText>(R.id.etSearch).windowToken, 0)
                    true
                }
                else -> false
            }
        }
    }

    private fun searchPlaces(query: String) {
        val request =
            FindAutocompletePredictionsRequest.builder()
                .setTypeFilter(TypeFilter.CITIES)
                .setSessionToken(token)
                .setQuery(query)
                .build()

        placesClient.findAutocompletePredictions(request)
            .addOnSuccessListener { response: FindAutocompletePredictionsResponse ->
                Log.i(TAG, response.toString())

                // A fresh list is built for each response, so the adapter gets the latest results
                // as a whole list.
                val searchResultList = arrayListOf<PlacePrediction>()

                response.autocompletePredictions.forEach { autocompletePrediction: AutocompletePrediction ->
                    val id = autocompletePrediction.placeId
                    // A null style argument returns the text without highlight spans, and toString
                    // turns it into a plain String.
                    val fullText= autocompletePrediction.getFullText(null).toString()
                    val primaryText= autocompletePrediction.getPrimaryText(null).toString()
                    val secondaryText= autocompletePrediction.getSecondaryText(null).toString()

                    searchResultList.add(
                        PlacePrediction(id, fullText, primaryText, secondaryText)
                    )
                }

                suggestionAdapter.setSearchResult(searchResultList)
            }
            .addOnFailureListener { exception: Exception ->
                exception.printStackTrace()
            }
    }

    /**
     * Asks only for the LAT_LNG field, so the fetched Place carries just the coordinates.
     */
    fun fetchLatLong(placePrediction: PlacePrediction) {
        val request =
            FetchPlaceRequest.builder(placePrediction.placeId, listOf(Place.Field.LAT_LNG))
                .build()

        placesClient.fetchPlace(request)
            .addOnSuccessListener { response: FetchPlaceResponse ->
                Log.i(TAG, response.place.latLng.toString())
                // If the response has no coordinates, both values fall back to 0.0, so the saved
                // place becomes latitude 0.0, longitude 0.0.
                placePrediction.lat = response.place.latLng?.latitude ?: 0.0
                placePrediction.lon = response.place.latLng?.longitude ?: 0.0
                PreferencesManager.saveCustomPlace(this, placePrediction)
                // The activity closes only after a successful fetch and save; on failure it stays
                // open for another choice.
                finish()
            }.addOnFailureListener { exception: Exception ->
                exception.printStackTrace()
            }
    }
}
