/*
 * Reads today's step, distance and calorie totals from Google Fit for the last signed-in Google
 * account, once network, fine location permission and the Fit read permissions are all in place.
 * checkPermissions and requestDataUpdate are the entry points. When a check fails, they launch
 * LocationPermissionActivity, or FitPermissionActivity after a 2 s delay, as a new task. Once
 * access is granted, requestDataUpdate subscribes the recording client to three data types and
 * zips three daily-total reads into one FitData. Each read also writes its value into the
 * top-level steps, distance or calorie property from utility, and isGettingFitData keeps fetches
 * from overlapping.
 */
package com.melmenia.primarypremium

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Handler
import android.util.Log

import androidx.core.content.ContextCompat

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.melmenia.primarypremium.config.activitiy.FitPermissionActivity
import com.melmenia.primarypremium.location.LocationPermissionActivity
import com.melmenia.primarypremium.sports.SportsScreen
import com.melmenia.primarypremium.utility.calorie
import com.melmenia.primarypremium.utility.distance
import com.melmenia.primarypremium.utility.steps

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers

class FitManager(val app: Application) {

    val TAG = javaClass.simpleName
    /**
     * Holds one day's totals; distance is in kilometres, as produced by getDistanceFlowable.
     */
    data class FitData(
        var steps: Int = 0,
        var calories: Int = 0,
        var distance: Float = 0f
    )

    /**
     * GoogleSignIn.hasPermissions checks the account against this exact set, so any data type read
     * below must also be listed here.
     */
    private val fitnessOptions: FitnessOptions = FitnessOptions.builder()
            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
            .build()

    private var googleSignInAccount: GoogleSignInAccount? = null
    /**
     * Set once the location screen has been launched and not reset here, so later failed checks
     * return false without launching it again.
     */
    private var isLocationPermissionAsked = false

    /**
     * Set in subscribeToRecordData and cleared by either callback in getAllData; while it is true,
     * further requests return early.
     */
    private var isGettingFitData = false

    private fun askFitPermission() {
        // The two static flags keep a second permission screen from being launched, and nothing is
        // launched while offline.
        if (isNetworkAvailable() && !FitPermissionActivity.isActivityRunning && !SportsScreen.isRequestedPermission) {
            // Handler() binds to the calling thread's Looper, so this must be called from a thread
            // that has one, such as the main thread.
            Handler().postDelayed({
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from an Application
                // context rather than from an Activity.
                app.startActivity(
                    Intent(app, FitPermissionActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )

                FitPermissionActivity.isActivityRunning = true
                SportsScreen.isRequestedPermission = true
            }, 2000)
        }
    }

    fun checkPermissions() {

        if (!isFitPermissionGranted()) {
            askFitPermission()
        }
    }

    private fun isFitPermissionGranted(): Boolean {

        // The checks short-circuit, so when offline the location check and its possible screen
        // launch are skipped entirely.
        if (isNetworkAvailable() && isLocationPermissionGranted()) {

            // The account is refreshed on every check; requestDataUpdate depends on this
            // assignment having happened on the path that returns true.
            googleSignInAccount = GoogleSignIn.getLastSignedInAccount(app)
            if(ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                GoogleSignIn.hasPermissions(
                    googleSignInAccount,
                    fitnessOptions
                )
            ) {
                return true
            }
        }

        return false
    }

    /**
     * Has a side effect: on the first failed check it launches LocationPermissionActivity.
     */
    private fun isLocationPermissionGranted(): Boolean {

        if (ContextCompat.checkSelfPermission(
                app,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (!isLocationPermissionAsked) {
                app.startActivity(
                    Intent(app, LocationPermissionActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
                isLocationPermissionAsked = true
            }
            return false
        }
        return true
    }

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // Returns false when there is no active network at all.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    fun requestDataUpdate() {
        if (isFitPermissionGranted()) {
            // The !! relies on isFitPermissionGranted having assigned googleSignInAccount just
            // before it returned true.
            subscribeToRecordData(googleSignInAccount!!)
        } else {
            askFitPermission()
        }
    }

    private fun subscribeToRecordData(googleSignInAccount: GoogleSignInAccount) {
        Log.i(TAG,"Subscribing with gmail: " + googleSignInAccount.email)
        // Returns early while an earlier fetch is still pending; only getAllData's callbacks clear
        // the flag.
        if(isGettingFitData)
            return

        isGettingFitData = true
        // The three subscriptions are independent of the reads: their result is only logged, and
        // getAllData starts without waiting for them.
        Fitness.getRecordingClient(app, googleSignInAccount).subscribe(DataType.TYPE_STEP_COUNT_DELTA)
            .addOnSuccessListener {
                Log.i(TAG, "TYPE_STEP_COUNT_DELTA subscribed successfully")
            }.addOnFailureListener {
                it.printStackTrace()
                Log.i(TAG, "TYPE_STEP_COUNT_DELTA subscribed failed")
            }

        Fitness.getRecordingClient(app, googleSignInAccount).subscribe(DataType.TYPE_CALORIES_EXPENDED)
            .addOnSuccessListener {
                Log.i(TAG, "TYPE_CALORIES_EXPENDED subscribed successfully")
            }.addOnFailureListener {
                it.printStackTrace()
                Log.i(TAG, "TYPE_CALORIES_EXPENDED subscribed failed")
            }

        Fitness.getRecordingClient(app, googleSignInAccount).subscribe(DataType.TYPE_DISTANCE_DELTA)
            .addOnSuccessListener {
                Log.i(TAG, "TYPE_DISTANCE_DELTA subscribed successfully")
            }.addOnFailureListener {
                it.printStackTrace()
                Log.i(TAG, "TYPE_DISTANCE_DELTA subscribed failed")
            }

        getAllData(googleSignInAccount)
    }

    private fun getAllData(googleSignInAccount: GoogleSignInAccount) {

        // zip waits for one value from each source. Each Flowable emits exactly once, on success
        // or failure, so one FitData is produced. The lambda reorders arguments to match the
        // constructor's steps, calories, distance order.
        Flowable.zip(
            getStepCountFlowable(googleSignInAccount),
            getDistanceFlowable(googleSignInAccount),
            getCaloriesFlowable(googleSignInAccount),
            Function3<Int, Float, Int, FitData> { steps, distance, calories ->
                FitData(steps, calories, distance)
            }
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Cleared on both success and error so that the next requestDataUpdate can fetch
                // again.
                isGettingFitData = false
            },{
                it.printStackTrace()
                Log.i(TAG,"all data retrieve failed")
                isGettingFitData = false
            })


    }

    private fun getStepCountFlowable(googleSignInAccount: GoogleSignInAccount): Flowable<Int> {
        return Flowable.create<Int>({ emitter ->
            Fitness.getHistoryClient(app, googleSignInAccount)
                .readDailyTotal(DataType.TYPE_STEP_COUNT_DELTA)
                .addOnSuccessListener { fitResponse ->
                    Log.i(TAG, "Requesting step count..")
                    // readDailyTotal yields a data set that is empty when nothing was recorded
                    // today, giving 0; otherwise the first point's value is taken.
                    val totalSteps = when {
                        fitResponse.dataPoints.isEmpty() -> 0
                        else -> fitResponse.dataPoints[0].getValue(Field.FIELD_STEPS).asInt()
                    }

                    Log.d(TAG, "total steps: $totalSteps")
                    // Writes the top-level steps property before emitting, so it holds the latest
                    // total even on its own.
                    steps = totalSteps
                    emitter.onNext(steps)
                }
                .addOnFailureListener { t ->
                    Log.e(TAG, "Retrieving step failure")
                    t.printStackTrace()
                    // A failed read emits 0 instead of an error, so zip still produces a FitData
                    // and getAllData's error branch is not reached by this failure.
                    emitter.onNext(0)
                }
        }, BackpressureStrategy.BUFFER)
    }

    private fun getDistanceFlowable(googleSignInAccount: GoogleSignInAccount): Flowable<Float> {
        return Flowable.create<Float>({ emitter ->
            Fitness.getHistoryClient(app, googleSignInAccount)
                .readDailyTotal(DataType.TYPE_DISTANCE_DELTA)
                .addOnSuccessListener { fitResponse ->
                    Log.i(TAG, "Requesting step count..")
                    val distanceMeters = when {
                        fitResponse.dataPoints.isEmpty() -> 0f
                        else -> fitResponse.dataPoints[0].getValue(Field.FIELD_DISTANCE).asFloat()
                    }

                    // Converts metres to kilometres, for example 2500 m becomes 2.5.
                    val totalDistance = distanceMeters / 1000
                    Log.d(TAG, "total distance: $totalDistance")
                    distance = totalDistance

                    emitter.onNext(distance)
                }
                .addOnFailureListener { t ->
                    Log.e(TAG, "Retrieving distance failure")
                    t.printStackTrace()
                    // As with steps, failure emits 0 so the zip can still complete its single
                    // emission.
                    emitter.onNext(0f)
                }
        }, BackpressureStrategy.BUFFER)
    }

    private fun getCaloriesFlowable(googleSignInAccount: GoogleSignInAccount): Flowable<Int> {
        return Flowable.create<Int>({ emitter ->
            Fitness.getHistoryClient(app, googleSignInAccount)
                .readDailyTotal(DataType.TYPE_CALORIES_EXPENDED)
                .addOnSuccessListener { fitResponse ->
                    Log.i(TAG, "Requesting step count..")
                    val totalCalories = when {
                        fitResponse.dataPoints.isEmpty() -> 0f
                        else -> fitResponse.dataPoints[0].getValue(Field.FIELD_CALORIES).asFloat()
                    }

                    Log.d(TAG, "total calories: $totalCalories")

                    // calorie keeps the Float value, while the emitted value is truncated toward
                    // zero, for example 153.8 becomes 153.
                    calorie = totalCalories
                    emitter.onNext(calorie.toInt())
                }
                .addOnFailureListener { t ->
                    Log.e(TAG, "Retrieving calories failure")
                    t.printStackTrace()
                    emitter.onNext(0)
                }
        }, BackpressureStrategy.BUFFER)
    }

}
