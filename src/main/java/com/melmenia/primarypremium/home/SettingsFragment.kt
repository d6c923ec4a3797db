/*
 * Shows a settings screen whose spinners and checkbox start from values saved in
 * PreferencesManager; each change is saved again and sent to the watch as a DataMap through
 * DataSender. It also runs the Google sign-in and fitness-permission flow. A successful sign-in
 * leads to a permission request, and that result reconnects FitDataReader. Steps, calories and
 * distance are then zipped into one Info, shown in the text views, and followed by a SyncWorker
 * request. onViewCreated must set appContext, initialise PreferencesManager and build
 * fitnessOptions and signInClient before the init routines run, because those routines read all
 * four. Rx subscriptions live in compositeDisposable, which is cleared when the view is destroyed.
 */
package com.melmenia.primarypremium.home

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.tasks.Task
import com.google.android.gms.wearable.DataMap
import com.melmenia.primarypremium.utility.PreferencesManager
import com.melmenia.primarypremium.utility.distanceRequestCode
import com.melmenia.primarypremium.utility.hourFormatRequestCode
import com.melmenia.primarypremium.utility.screenTimeRequestCode
import com.melmenia.primarypremium.utility.tapIndicatorRequestCode
import com.melmenia.primarypremium.utility.weatherRequestCode
import com.melmenia.primarypremium.R
import com.melmenia.primarypremium.SyncWorker
import com.melmenia.primarypremium.model.FitData
import com.melmenia.primarypremium.model.Info
import com.melmenia.primarypremium.utils.DataSender
import com.melmenia.primarypremium.utils.FitDataReader
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_settings.*

import java.util.Calendar

/**
 * Has no constructor arguments, so newInstance only calls the default constructor.
 */
class SettingsFragment : Fragment() {
    companion object {
        val TAG = this.javaClass.simpleName
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }

    /**
     * Holds the fit-data subscriptions so onDestroyView can cancel them before the views they
     * write to are gone.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Replaced with a new reader on every connectClientAndFetch call, and fetchAllData reads
     * whichever reader was set last.
     */
    private lateinit var fitDataReader: FitDataReader
    private lateinit var fitnessOptions: FitnessOptions
    private lateinit var signInClient: GoogleSignInClient
    private lateinit var gso: GoogleSignInOptions
    /**
     * Application context kept so colour lookups and permission checks still work in async
     * callbacks; it is only valid once onViewCreated has run.
     */
    private lateinit var appContext: Context
    /**
     * Used as the plain web fallback and inside the in-app link built by getFacebookPageURL.
     */
    val FACEBOOK_URL = "https://www.facebook.com/exampleapps/"
    val FACEBOOK_PAGE_ID = "exampleapps"

    /**
     * The three request codes tell apart the results that arrive in onActivityResult: fitReqCode
     * for the fitness-permission dialog and RC_SIGN_IN for the sign-in screen.
     */
    private val fitReqCode = 546
    private val REQUEST_CODE_RESOLUTION = 741
    private val RC_SIGN_IN = 685
    /**
     * Can be called from outside the fragment once permission is granted elsewhere; the safe calls
     * skip a view that is gone, but appContext must already be set.
     */
    fun onLocationPermissionUpdate() {
        tvLocationStatus?.text = "Granted"
        tvLocationStatus?.setTextColor(ContextCompat.getColor(appContext, R.color.secondary_text))

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come first, because everything below that resolves colours, permissions or the fit
        // reader uses appContext.
        this.appContext = view.context.applicationContext
        // Has to run before the init routines, which all call PreferencesManager.getInstance().
        PreferencesManager.initializeInstance(view.context.applicationContext)
        // Read access to steps, calories and distance, both raw deltas and aggregates;
        // hasFitPermission and requestFitAccessOnClick both check the signed-in account against
        // these options.
        fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ).build()
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Scope("https://www.googleapis.com/auth/fitness.activity.write"),
                        Scope("https://www.googleapis.com/auth/fitness.activity.read"),
                        Scope("https://www.googleapis.com/auth/fitness.location.write"),
                        Scope("https://www.googleapis.com/auth/fitness.location.read"))
                .requestEmail()
                .build()
        // The client that requestSignIn uses to build the sign-in intent.
        signInClient = GoogleSignIn.getClient(requireActivity(), gso)


    initBasicSettings()
    initPermissionHints()
        initFitSettings()
        initWeatherSetting()
        connectClientAndFetch()

        btFacebook.setOnClickListener {

            openFacebookPage()
        }
        btInstagram.setOnClickListener { openInstagramPage() }
        btRateUs.setOnClickListener { openRatingPage() }


        // The spinner is stopped at once, before the async fetch completes, so the gesture only
        // re-checks permissions and starts a new connection.
        setting_swipe_refresh_layout.setOnRefreshListener {
            initPermissionHints()
            connectClientAndFetch()
            setting_swipe_refresh_layout.isRefreshing = false
        }

        // The year is read from the device clock each time the view is created.
        copyRight.text = "© Copyright ${Calendar.getInstance()[Calendar.YEAR]}\n EXAMPLE APPS \n V-2.5.2"


    }

    /**
     * Sets both status labels from the current permission state: red for missing and secondary
     * text colour for granted. Tapping a label starts the matching request: the location prompt,
     * or sign-in for fitness.
     */
    private fun initPermissionHints() {
        tvLocationStatus?.apply {
            text = if (!hasLocationPermission()) "Missing" else "Granted"
            val color = if (!hasLocationPermission()) ContextCompat.getColor(appContext, R.color.red) else ContextCompat.getColor(appContext, R.color.secondary_text)
            setTextColor(color)
        }
        fitStatus1.apply {
            text = if (hasFitPermission()) "Connected" else "Not connected"
            setTextColor(if (hasFitPermission()) ContextCompat.getColor(appContext, R.color.secondary_text) else ContextCompat.getColor(appContext, R.color.red))
        }

        tvLocationStatus?.setOnClickListener { fetchWeatherLocation() }
        fitStatus1.setOnClickListener { requestSignIn() }
    }

    private fun hasLocationPermission() = ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED


    /**
     * A null last-signed-in account still goes to hasPermissions, so before any sign-in the label
     * shows "Not connected".
     */
    private fun hasFitPermission() = GoogleSignIn.hasPermissions(
            GoogleSignIn.getLastSignedInAccount(appContext.applicationContext), fitnessOptions)

    /**
     * Runs after a successful sign-in. If the account still lacks the fitness scopes it opens the
     * permission dialog under fitReqCode, and that result reaches onActivityResult. If the scopes
     * are already there, nothing more happens here.
     */
    private fun requestFitAccessOnClick() {
        context?.let {
            val account = GoogleSignIn.getLastSignedInAccount(it.applicationContext)
            if (!GoogleSignIn.hasPermissions(
                            account,
                            fitnessOptions)) {
                GoogleSignIn.requestPermissions(
                        this,
                        fitReqCode,
                        account,
                        fitnessOptions)
            }

        }

    }

    private fun requestSignIn() {
        val signInIntent: Intent = signInClient.signInIntent
        // The fragment must be attached before it can start an activity for a result.
        if (isAdded) {
            startActivityForResult(signInIntent, RC_SIGN_IN)
        }

    }

    /**
     * Results other than RESULT_OK are ignored, so a cancelled dialog leaves the labels as they
     * were. Sign-in goes on to the permission step, and a granted permission marks the label
     * connected and reconnects to fetch data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == fitReqCode) {
                fitStatus1?.text = "Connected"
                fitStatus1?.setTextColor(ContextCompat.getColor(appContext, R.color.secondary_text))
                connectClientAndFetch()
            } else if (requestCode == RC_SIGN_IN) {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                handleSignInResult(task)
            }
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult rethrows a failed sign-in as ApiException, which the catch below logs with
            // its status code.
            val account: GoogleSignInAccount? = completedTask.getResult(ApiException::class.java)
            account?.apply {
                Log.i(TAG, "${displayName} ${givenName} " + " ${familyName}" + " mmmm")
                Log.i(TAG, "${email}, ${id}, ${photoUrl}")
            }
            requestFitAccessOnClick()
        } catch (e: ApiException) {
            Log.w(TAG, "signInResult:failed code=" + e.statusCode)

        }

    }



    private fun initWeatherSetting() {

        weatherUnitSpinner?.apply {
            // The saved value is the spinner position as a string, and "0" when unset, so toInt
            // gives the index directly.
            val weatherPrefValue = PreferencesManager.getInstance().getValue("weather_unit", "0")
            setSelection(weatherPrefValue.toInt())
        }

        weatherUnitSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                // The trimmed display entry is what goes to the watch, while only the position is
                // stored locally.
                val selectedValue = resources.getStringArray(R.array.weather_unit_array)[position].trim()
                PreferencesManager.getInstance().setValue("weather_unit", position.toString())
                prepareAndSendData("WEATHER_UNIT", selectedValue, weatherRequestCode, "/settings/weather")

            }
        }

    }

    private fun fetchWeatherLocation() {

        // Shows the location permission prompt. Granting it updates the label and fetches again;
        // denying it marks the label red and shows a toast.
        RxPermissions(this)
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe { isGranted ->
                    if (isGranted) {
                        tvLocationStatus?.text = "Granted"
                        tvLocationStatus?.setTextColor(ContextCompat.getColor(appContext, R.color.secondary_text))
                        connectClientAndFetch()
                    } else {
                        tvLocationStatus?.text = "Missing"
                        tvLocationStatus?.setTextColor(ContextCompat.getColor(appContext, R.color.red))
                        Toast.makeText(appContext.applicationContext, "Turn on location to sync weather", Toast.LENGTH_LONG).show()
                    }
                }
    }

    /**
     * Each call builds a new reader and connection. Data is fetched on connect, on suspension and
     * on failure alike, and a failure also opens sign-in.
     */
    private fun connectClientAndFetch() {
        fitDataReader = FitDataReader()
        fitDataReader.connectApiClient(appContext, object :
                GoogleApiClient.ConnectionCallbacks {
            override fun onConnected(connectionHint: Bundle?) {
                Log.e(TAG, "onConnected" + connectionHint)
                fetchAllData()
            }

            override fun onConnectionSuspended(cause: Int) {
                Log.e(TAG, "..${cause}")
                fetchAllData()
            }
        }, GoogleApiClient.OnConnectionFailedListener {
            Log.e(TAG, "OnConnectionFailedListener")
            requestSignIn()
            fetchAllData()
        })
    }

    private fun fetchAllData() {
        val steps = fitDataReader.getSteps(appContext)
        val calories = fitDataReader.getCalories(appContext)
        val distance = fitDataReader.getDistance(appContext)
        // zip waits for one item from each source and combines them. Function3 gets steps,
        // calories and distance in that order and passes them by position to FitData. For example,
        // 1200, 85.6f and 0.9f give an Info whose values are shown as 1200 steps, 0.90 km and 85
        // calories.
        val disposable = Flowable.zip(steps, calories, distance,
                Function3<Int, Float, Float, Info?> { t1, t2, t3 -> Info().apply { fitData = FitData(t1, t2, t3) } })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ info ->
                    if (info != null) {
                        // A missing value shows as 0. Calories are cut down to a whole number by
                        // toInt, so 85.6 becomes 85.
                        setFitData(info.fitData?.steps ?: 0, info.fitData?.distance ?: 0f, info.fitData?.calorie?.toInt()
                                ?: 0)
                        // Each successful fetch queues one more SyncWorker run.
                        syncData()
                    }
                }, {})
        compositeDisposable.add(disposable)
    }


    private fun setFitData(steps: Int, distance: Float, calories: Int) {
        // A distance_unit of "1" converts kilometres by the factor 0.621 and adds the " m" suffix;
        // any other value shows kilometres. For example, 5.0 becomes "3.11 m" or "5.00 km".
        val distanceText = when (PreferencesManager.getInstance().getValue("distance_unit", "0").toLowerCase()) {
            "1" -> {
                // %.02f formats with two decimals in the default locale, so the decimal separator
                // can be a comma.
                String.format("%.02f", (distance * 0.621)) + " m"
            }
            else -> {
                String.format("%.02f", distance) + " km"
            }
        }
        tvDistance?.text = distanceText
        tvCalories?.text = "$calories"
        tvSteps?.text = "$steps"
    }

    override fun onDestroyView() {
        // clear, not dispose, so the same container can take new subscriptions if the view is
        // created again.
        compositeDisposable.clear()
        super.onDestroyView()
    }


    private fun initFitSettings() {

        distanceUnitSpinner?.apply {
            // Same scheme as the weather spinner: the stored position picks the initial item.
            val distanceType = PreferencesManager.getInstance().getValue("distance_unit", "0")
            setSelection(distanceType.toInt())
        }



        distanceUnitSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                // The watch gets the trimmed label on the fit path, and the position is stored
                // under distance_unit, which setFitData reads.
                val selectedValue = resources.getStringArray(R.array.distance_unit_array)[position].trim()
                PreferencesManager.getInstance().setValue("distance_unit", position.toString())
                prepareAndSendData("DISTANCE_UNIT", selectedValue, distanceRequestCode, "/settings/fit")
            }
        }


    }

    private fun initBasicSettings() {

        screenTimeSpinner?.apply {
            val screenTimeIf = PreferencesManager.getInstance().getValue("screen_if", "0")
            // Passing false selects the item without animating it.
            setSelection(screenTimeIf.toInt(), false)
        }

        screenTimeSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Drops the three-character unit suffix from the displayed entry
                val selectedValue = resources.getStringArray(R.array.screen_time_array)[position].dropLast(3).trim()
                PreferencesManager.getInstance().setValue("screen_if", position.toString())
                prepareAndSendData("SCREEN_TIME", selectedValue, screenTimeRequestCode, "/settings/basic")

            }
        }

        hourFormatSpinner?.apply {
            val timeFormat = PreferencesManager.getInstance().getValue("time_format", "0")
            setSelection(timeFormat.toInt(), false)
        }

        hourFormatSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Both basic-settings spinners, and the tap checkbox, send to the same
                // /settings/basic path and are told apart by their key and request code.
                val selectedValue = resources.getStringArray(R.array.hour_format_array)[position].trim()
                PreferencesManager.getInstance().setValue("time_format", position.toString())
                prepareAndSendData("HOUR_FORMAT", selectedValue, hourFormatRequestCode, "/settings/basic")

            }
        }

        tapIndicatorCheckbox.apply {
            // The checkbox state is kept as "1" or "0", and anything other than "1" counts as
            // unchecked.
            isChecked = PreferencesManager.getInstance().getValue("should_show_tap","0")=="1"
        }


        tapIndicatorCheckbox.setOnCheckedChangeListener { buttonView, isChecked ->
            val value = if (isChecked) "1" else "0"
            PreferencesManager.getInstance().setValue("should_show_tap", value)
            prepareAndSendData("TAP_INDICATOR", value, tapIndicatorRequestCode, "/settings/basic")
        }
    }

    /**
     * Restores defaults: screen time position 0, hour format position 1, no tap indicator and
     * distance position 0. Of these, only the tap-indicator change is sent to the watch directly
     * here.
     */
    private fun resetSettings() {
        PreferencesManager.getInstance().setValue("screen_if", "0")
        screenTimeSpinner?.apply {
            setSelection(0, false)
        }

        PreferencesManager.getInstance().setValue("time_format", "1")
        hourFormatSpinner?.apply {
            setSelection(1, false)
        }

        PreferencesManager.getInstance().setValue("should_show_tap", "0")
        tapIndicatorCheckbox?.isChecked = false
        prepareAndSendData("TAP_INDICATOR", "0", tapIndicatorRequestCode, "/settings/basic")


        PreferencesManager.getInstance().setValue("distance_unit", "0")

        distanceUnitSpinner?.apply {
            setSelection(0, false)
        }

        PreferencesManager.getInstance().getValue("weather_unit", "0")

        weatherUnitSpinner?.apply {
            setSelection(0, false)
        }
    }


    /**
     * Builds one DataMap holding the request code and a single key/value pair, then hands it to
     * DataSender on the settings path. For example, "/settings/basic" gives
     * "/watch_face_config/primary/settings/basic".
     */
    fun prepareAndSendData(key: String, value: String, requestCode: Int, extendedPath: String) {
        val dataMap = DataMap()
        dataMap.putInt("REQUEST_CODE", requestCode)
        dataMap.putString(key, value)
        val dataPath = "/watch_face_config/primary" + extendedPath
        val sender = DataSender(dataPath, dataMap, appContext)
        sender.start()
    }

    private fun openRatingPage() {
        val uri = Uri.parse("market://details?id=" + requireActivity().packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // These flags open the store page as a separate document that is not kept in the back
        // history.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + requireActivity().packageName)))
        }
    }

    private fun openInstagramPage() {
        val uri = Uri.parse("https://www.instagram.com/example_apps/")
        val instagramIntent = Intent(Intent.ACTION_VIEW, uri)
        // Limits the intent to the social app's package, so it fails with
        // ActivityNotFoundException when that app is not installed and falls back to an
        // unrestricted browser intent.
        instagramIntent.setPackage("com.instagram.android")
        try {
            startActivity(instagramIntent)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://www.instagram.com/example_apps/")
                    )
            )
        }
    }

    private fun openFacebookPage() {
        // Returns early when the fragment is detached, since there is no context to use.
        val context = context ?: return
        val facebookIntent = Intent(Intent.ACTION_VIEW)
        val facebookUrl = getFacebookPageURL(context)
        facebookIntent.data = Uri.parse(facebookUrl)
        try {
            startActivity(facebookIntent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this.context, "Facebook app not found!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Picks the link form from the installed app. If the package is not found, the plain web URL
     * is used. If the app is disabled and its versionCode is below the threshold, a page link with
     * FACEBOOK_PAGE_ID is built. Otherwise a modal link wraps FACEBOOK_URL.
     */
    private fun getFacebookPageURL(context: Context): String {
        val packageManager = context.packageManager
        return try {
            val versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode
            val applicationInfo = packageManager.getApplicationInfo("com.facebook.katana", 0)
            if (!applicationInfo.enabled && versionCode < 3002850) {
                "fb://page/$FACEBOOK_PAGE_ID"
            } else {
                "fb://facewebmodal/f?href=$FACEBOOK_URL"
            }
        } catch (e: PackageManager.NameNotFoundException) {
            FACEBOOK_URL
        }
    }

    private fun syncData() {
        // Uses the no-argument WorkManager instance and queues a new one-time request on each
        // call, without checking for one already pending.
        val workManager: WorkManager = WorkManager.getInstance()
        val request: WorkRequest = OneTimeWorkRequest.Builder(SyncWorker::class.java).build()
        workManager.enqueue(request)
    }
}
