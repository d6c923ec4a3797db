/*
 * Hosts the home screen: a toolbar and a two-tab pager holding a settings page and a dials page.
 * On start it checks connectivity. With a network it schedules the sync work, may ask for fitness
 * read access, and asks for fine location, then warns if no location provider is on. Without a
 * network it shows a blocking dialog: Retry asks for location again and schedules the sync, and
 * Quit closes the activity. The fitness flow returns through onActivityResult with request code
 * 251, which rebuilds the pager.
 */
package com.melmenia.primarypremium.home

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.AlarmManager.RTC
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.Settings

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.melmenia.primarypremium.InfoReceiver
import com.melmenia.primarypremium.R
import com.melmenia.primarypremium.SyncWorker
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_home.*

import java.util.concurrent.TimeUnit

class HomeActivity : AppCompatActivity() {

    /**
     * Replaced on every prepareViewPager call. onCreate's location callback reads its page 0 as
     * the SettingsFragment, so Settings must stay the first fragment added.
     */
    private lateinit var mPagerAdapter: ViewPagerAdapter
    private val TAG = javaClass.simpleName
    private lateinit var rxPermissions: RxPermissions
    /**
     * Both dialogs are built anew each time their show method runs, so these fields hold only the
     * most recent one.
     */
    private lateinit var networkAlertDialog: AlertDialog
    private lateinit var locationAlertDialog: AlertDialog

    companion object {
        var shouldShowFitOnStart = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        toolbar.title = "Primary Watch Face"
        toolbar.setTitleTextColor(Color.WHITE)

        setSupportActionBar(toolbar)
        prepareViewPager()

        // Without a network the activity stops here, so the sync, the Fit check and the location
        // request below are skipped. Retry leads to checkPermissions instead.
        if (!isConnected(this)) {
            showNetworkDialog()
            return
        }
        startSync()

        // The flag lives in the companion object, so it outlives this instance; onNewIntent sets
        // it again from the new intent. A missing intent or extra gives false.
        shouldShowFitOnStart = intent?.getBooleanExtra("ShouldOpenFitDialog", false) ?: false
        if (shouldShowFitOnStart) requestFitPermission(intent)

        // This local RxPermissions is separate from the field that checkPermissions fills. The
        // callback acts only on a grant; a denial does nothing.
        val rxPermissions = RxPermissions(this)
        rxPermissions
            .request(Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe {granted ->
                if (granted) {
                    // After a grant, this warns if no provider is on. The next line tells the
                    // first pager page, which must be a SettingsFragment, that permission changed.
                    checkLocationStatus()
                    (mPagerAdapter.getItem(0) as SettingsFragment).onLocationPermissionUpdate()
                }
            }
    }

    /**
     * This reads the Fit flag from the delivered intent. It does not replace the activity's
     * intent, so later reads of intent still see the one it was started with.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        shouldShowFitOnStart = intent?.getBooleanExtra("ShouldOpenFitDialog", false) ?: false
        if (shouldShowFitOnStart)
            requestFitPermission(intent)
    }

    /**
     * Does nothing offline, or when this intent does not carry the extra as true. It asks for read
     * access to step, calorie and distance data, both raw deltas and aggregates. The permission
     * flow starts only when the last signed-in account lacks some of that access, and its result
     * comes back to onActivityResult under 251.
     */
    private fun requestFitPermission(intent: Intent?) {
        if (!isConnected(this)) return
        if (intent?.getBooleanExtra("ShouldOpenFitDialog", false) == true) {
            val fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                .build()

            // Can be null when no one has signed in; the value goes to hasPermissions and
            // requestPermissions unchanged.
            val account = GoogleSignIn.getLastSignedInAccount(applicationContext)
            if (!GoogleSignIn.hasPermissions(
                    account,
                    fitnessOptions
                )
            ) {
                GoogleSignIn.requestPermissions(
                    this,
                    251,
                    account,
                    fitnessOptions
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results are ignored here.
        if (resultCode == Activity.RESULT_OK) {
            // 251 matches the code passed in requestFitPermission. On success the pager is
            // rebuilt, so both pages are created again after access is granted.
            when (requestCode) {
                251 -> prepareViewPager()

                else ->  super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Each call creates a new adapter and sets it on the pager in place of the old one.
     */
    private fun prepareViewPager() {
        mPagerAdapter = ViewPagerAdapter(supportFragmentManager)
        mPagerAdapter.addFragment(SettingsFragment.newInstance(), "Settings")
        mPagerAdapter.addFragment(OtherDialsFragment.newInstance(), "Other Dials")

        viewPager.adapter = mPagerAdapter
        // With two pages the limit is 2, so the page that is not shown is kept alive rather than
        // destroyed.
        viewPager.offscreenPageLimit = mPagerAdapter.count

        tabLayout.setupWithViewPager(viewPager)
    }

    private fun checkLocationStatus() {
        if (!isLocationServiceOn(this))
            showLocationDialog(this)
    }

    /**
     * Only the network dialog's Retry reaches this. It requests location without acting on the
     * answer, then schedules the sync whether or not the device is now online. Unlike onCreate, it
     * skips the Fit request and the location status check.
     */
    private fun checkPermissions() {
        rxPermissions = RxPermissions(this)

        rxPermissions
            .request(Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe { granted ->

            }

        startSync()
    }

    /**
     * Sets up two sync paths: a one-shot alarm to InfoReceiver that is due at once, and a
     * WorkManager job every 16 minutes.
     */
    private fun startSync() {
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmIntent = Intent(this, InfoReceiver::class.java)
        // Request code 1 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, so
        // set replaces the earlier alarm instead of adding one. RTC does not wake a sleeping
        // device.
        alarmManager.set(RTC, System.currentTimeMillis(), PendingIntent
            .getBroadcast(this, 1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT))

        // 16 minutes stays above WorkManager's 15-minute minimum for periodic work.
        val syncWorker: PeriodicWorkRequest =
            PeriodicWorkRequest.Builder(SyncWorker::class.java, 16, TimeUnit.MINUTES)
                .build()
        // Keyed by the worker's class name with REPLACE, so each call cancels any existing job and
        // enqueues a fresh one, which restarts its period.
        WorkManager.getInstance().enqueueUniquePeriodicWork(
            SyncWorker::class.java.simpleName,
            ExistingPeriodicWorkPolicy.REPLACE, syncWorker)
    }

    private fun isConnected(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Null means there is no active network, and that counts as disconnected.
        val netInfo = connectivityManager.activeNetworkInfo
        return netInfo?.isConnected ?: false
    }

    private fun showNetworkDialog() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        // setCancelable(false) means Back or an outside tap cannot close it, so the user must pick
        // Retry or Quit.
        alertDialogBuilder.setTitle("No Internet")
            .setMessage("Connect to internet and try again, or quit")
            .setCancelable(false)
            .setPositiveButton("Retry") { dialogInterface, _ ->
                dialogInterface.dismiss()
                checkPermissions()
            }
            .setNegativeButton("Quit") { dialogInterface, _ ->
                dialogInterface.dismiss()
                finish()
            }

        // create alert dialog
        networkAlertDialog = alertDialogBuilder.create()

        if (networkAlertDialog.isShowing) networkAlertDialog.dismiss()

        networkAlertDialog.show()
    }

    private fun isLocationServiceOn(context: Context): Boolean {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var gpsEnabled = false
        var networkEnabled = false
        // The two providers are checked in separate try blocks so that one throwing does not hide
        // the other's result.
        try {
            gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (e: Exception) {}

        try {
            networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (e: Exception) {}

        // True when the GPS or the network provider is on; a provider check that throws counts
        // as off.
        return gpsEnabled || networkEnabled
    }

    /**
     * Proceed only closes the dialog. Go to settings opens the system location settings through
     * the passed context.
     */
    private fun showLocationDialog(context: Context) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle("No location access")
            .setMessage("Location is needed to retrieve weather info. Please turn on location and try again")
            .setCancelable(false)
            .setPositiveButton("Proceed") { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .setNegativeButton("Go to settings") { _, _ ->
                context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }

        // create alert dialog
        locationAlertDialog = alertDialogBuilder.create()

        if (locationAlertDialog.isShowing) locationAlertDialog.dismiss()

        locationAlertDialog.show()
    }
}
