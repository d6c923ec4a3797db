/*
 * Reads today's step, calorie and distance totals from the fitness history service and keeps them
 * cached in preferences. connectApiClient must run first: it builds and connects the lateinit
 * googleApiClient, clears the cached totals when the stored day is not today, and loads them into
 * the three fields. Each getter returns a Flowable that, on subscribe, requests the daily total,
 * writes the result to its field and to preferences, and emits it. Without a connection or
 * permission the getters emit a fallback instead of querying.
 */
package com.melmenia.primarypremium.utils

import android.content.Context
import android.util.Log

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.result.DailyTotalResult
import com.melmenia.primarypremium.utility.PreferencesManager

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe

import java.util.Calendar

class FitDataReader {
    private val TAG = this.javaClass.simpleName
    private lateinit var googleApiClient:GoogleApiClient
    /**
     * Cached daily totals, with distance in kilometres; each getter's callback overwrites its own
     * field.
     */
    var steps = 0
    var calorie= 0f
    var distance= 0f


    /**
     * True only when the last signed-in account has read access to all six step, calorie and
     * distance types, raw and aggregate; every getter checks this on each subscribe.
     */
    internal fun hasPermission(context: Context): Boolean{
        val fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                .build()

        return GoogleSignIn.hasPermissions(
                GoogleSignIn.getLastSignedInAccount(context),
                fitnessOptions)
    }

    fun connectApiClient(appContext: Context, connectionCallback: GoogleApiClient.ConnectionCallbacks,
                         connectionFailedListner: GoogleApiClient.OnConnectionFailedListener) {
        googleApiClient = GoogleApiClient.Builder(appContext)
                .addApi(Fitness.HISTORY_API)
                .addApi(Fitness.RECORDING_API)
                .addScope(Scope("https://www.googleapis.com/auth/fitness.activity.read"))
                .addScope(Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                .addScope(Scope("https://www.googleapis.com/auth/fitness.location.read"))
                .addConnectionCallbacks(connectionCallback)
                .addOnConnectionFailedListener(connectionFailedListner)
                .useDefaultAccount()
                .build()
        // connect() returns before the connection is made, so a getter subscribed before the
        // connected callback fires sees isConnected false and emits its fallback.
        googleApiClient.connect()
        PreferencesManager.initializeInstance(appContext)

        val currentTime = System.currentTimeMillis()
        // The default "0" puts the saved day at the epoch, so a first run takes the reset branch
        // below.
        val timeInMillis = PreferencesManager.getInstance().getValue("KEY_DAY", "0").toLong()

        // Both day of year and year are compared: day 100 of one year and day 100 of the next
        // share DAY_OF_YEAR but differ in YEAR, so they still count as different days.
        val cal1 = Calendar.getInstance()
        cal1.timeInMillis = timeInMillis
        val cal2 = Calendar.getInstance()
        cal2.timeInMillis = currentTime

        // Reset the cached daily totals when the saved day differs from today
        if (cal2.get(Calendar.DAY_OF_YEAR) != cal1.get(Calendar.DAY_OF_YEAR) || cal2.get(Calendar.YEAR) != cal1.get(Calendar.YEAR)) {
            // Storing now as the new day marker means later calls on the same day skip the reset
            // and keep the saved totals.
            PreferencesManager.getInstance().setValue("KEY_DAY", currentTime.toString())
            PreferencesManager.getInstance().setValue("KEY_STEPS", "0")
            PreferencesManager.getInstance().setValue("KEY_DISTANCE", "0")
            PreferencesManager.getInstance().setValue("KEY_CALORIE", "0")

        }
        // Read after the reset so a new day starts all three fields at zero; values are stored and
        // parsed as strings.
        steps = PreferencesManager.getInstance().getValue("KEY_STEPS", "0").toInt()
        calorie = PreferencesManager.getInstance().getValue("KEY_CALORIE", "0").toFloat()
        distance = PreferencesManager.getInstance().getValue("KEY_DISTANCE", "0").toFloat()
    }

    /**
     * Emits today's step count once per subscription and never calls onComplete; BUFFER holds the
     * value until the subscriber requests it.
     */
    fun getSteps(context: Context): Flowable<Int> {
        return Flowable.create(FlowableOnSubscribe<Int> { emitter ->
            if (googleApiClient.isConnected && hasPermission(context))
                try {

                    // Runs later, when the history read completes, not inside the subscribe call.
                    val resultCallback = ResultCallback<DailyTotalResult> {
                        // Starting from the cached count means a failed or null result re-emits
                        // it, for example a cached 4200 with a failed status emits 4200 again.
                        var total = steps
                        val totalSet = it.total
                        if (it.status.isSuccess && totalSet != null) {
                            val dataPoints = totalSet.dataPoints
                            // Only the first data point of the daily total is read; an empty set
                            // gives 0, a failed read keeps the cached steps.
                            total = if (dataPoints.isEmpty()) 0 else dataPoints[0].getValue(Field.FIELD_STEPS).asInt()
                        }
                        Log.e(TAG, "total steps: " + total)
                        steps = total
                        PreferencesManager.initializeInstance(context)
                        PreferencesManager.getInstance().setValue("KEY_STEPS", total.toString())
                        emitter.onNext(total)
                    }
                    Fitness.HistoryApi.readDailyTotal(googleApiClient, DataType.TYPE_STEP_COUNT_DELTA)
                            .setResultCallback(resultCallback)
                } catch (e: Exception) {
                    // Only exceptions thrown while issuing the request land here, and anything
                    // thrown inside the callback is outside this try; this branch and the
                    // not-connected branch emit 0, not the cached steps.
                    emitter.onNext(0)
                }
            else emitter.onNext(0)
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * Same flow as getSteps, except every fallback emits the cached calorie value rather than 0.
     */
    fun getCalories(context: Context): Flowable<Float> {
        return Flowable.create(FlowableOnSubscribe<Float> { emitter ->
            if (googleApiClient.isConnected && hasPermission(context))
                try {
                    Fitness.HistoryApi.readDailyTotal(googleApiClient, DataType.TYPE_CALORIES_EXPENDED)
                            .setResultCallback {
                                var total = calorie
                                val totalSet = it.total
                                if (it.status.isSuccess && totalSet != null) {
                                    val dataPoints = totalSet.dataPoints
                                    // Only the first data point is used; an empty set gives 0, a
                                    // failed read keeps the last known value.
                                    total = if (dataPoints.isEmpty()) 0f else dataPoints[0].getValue(Field.FIELD_CALORIES).asFloat()
                                }
                                Log.e(TAG, "Total calories: " + total)

                                // The field, preferences and the emitted value all carry the same
                                // total, so a later connectApiClient on the same day reloads it.
                                calorie = total
                                PreferencesManager.initializeInstance(context)
                                PreferencesManager.getInstance().setValue("KEY_CALORIE", total.toString())
                                emitter.onNext(calorie)
                            }
                } catch (e: Exception) {
                    emitter.onNext(calorie)
                }
            else emitter.onNext(calorie)
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * Emits today's distance in kilometres, with the same cached-value fallbacks as getCalories.
     */
    fun getDistance(context: Context): Flowable<Float> {
        return Flowable.create(FlowableOnSubscribe<Float> { emitter ->
            if (googleApiClient.isConnected && hasPermission(context))
                try {
                    Fitness.HistoryApi.readDailyTotal(googleApiClient, DataType.TYPE_DISTANCE_DELTA)
                            .setResultCallback {
                                var total = distance
                                val totalSet = it.total
                                if (it.status.isSuccess && totalSet != null) {
                                    val dataPoints = totalSet.dataPoints
                                    // Metres to kilometres; a failed read keeps the last known value
                                    total = if (dataPoints.isEmpty())
                                        // For example a daily total of 2500 metres is emitted and
                                        // stored as 2.5; an empty data set gives 0 even when a
                                        // distance was cached.
                                        0f
                                    else
                                        dataPoints[0].getValue(Field.FIELD_DISTANCE).asFloat() / 1000f
                                }
                                Log.e(TAG, "total distancce: " + total)
                                distance = total
                                PreferencesManager.initializeInstance(context)
                                // KEY_DISTANCE therefore holds kilometres, which connectApiClient
                                // reads back into distance.
                                PreferencesManager.getInstance().setValue("KEY_DISTANCE", distance.toString())
                                emitter.onNext(distance)
                            }
                } catch (e: Exception) {
                    emitter.onNext(distance)
                }
            else emitter.onNext(distance)
        }, BackpressureStrategy.BUFFER)
    }

}
