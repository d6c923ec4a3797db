/*
 * Settings screen for a watch face on a Wear OS device. It shows a crown-scrollable list of Config
 * rows, and each tap either flips a stored preference, opens a chooser or confirm screen for a
 * result, opens a Play Store page, or starts a premium purchase. The toggles and any accepted
 * result follow one order: PreferencesManager is updated or read, a DataMap with the request code
 * is sent via DataSender, and initSettings rebuilds the list so rows show current values.
 * BillingManager callbacks go through doOnPurchase, which records premium status and refreshes the
 * list.
 */
package com.melmenia.primarypremium.config.activitiy

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.wear.widget.WearableLinearLayoutManager
import androidx.wear.widget.WearableRecyclerView

import ch.belvavio.core.billing.BillingManager
import ch.belvavio.core.utils.DataSender
import ch.belvavio.core.utils.RepeatSafeToast

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.wearable.DataMap
import com.google.firebase.analytics.FirebaseAnalytics
import com.melmenia.primarypremium.R
import com.melmenia.primarypremium.config.Config
import com.melmenia.primarypremium.config.ConfigAdapter
import com.melmenia.primarypremium.config.REQ_CONFIRM
import com.melmenia.primarypremium.config.REQ_FIT_SETTINGS
import com.melmenia.primarypremium.config.REQ_NOTIF_MENU
import com.melmenia.primarypremium.config.REQ_SCREEN_TIME
import com.melmenia.primarypremium.config.REQ_SHOW_TAP
import com.melmenia.primarypremium.config.REQ_TIME_FORMAT
import com.melmenia.primarypremium.config.REQ_WEATHER
import com.melmenia.primarypremium.config.getConfigs
import com.melmenia.primarypremium.firebase.FirebaseEventLogger
import com.melmenia.primarypremium.location.LocationPermissionActivity
import com.melmenia.primarypremium.promo.PromotionInputActivity
import com.melmenia.primarypremium.utility.PreferencesManager

class ActivityConfig : AppCompatActivity(), ConfigAdapter.ItemClickListener<Config>, BillingManager.BillingUpdatesListener {

    private val TAG = this.javaClass.name
    private val configAdapter = ConfigAdapter()
    private lateinit var settingsList: ArrayList<Config>
    /**
     * Request code for the promotion screen; on RESULT_OK, onActivityResult forwards 1500 as
     * REQUEST_CODE like any other setting.
     */
    private val PROMOTION_REQ = 1500
    private lateinit var mBillingManager: BillingManager
    /**
     * One-shot flag from the "auto_buy" launch extra; initSettings consumes and clears it, so only
     * the first list build scrolls.
     */
    private var autoBuyRequest = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config)

        openPlayStoreDetailsPage()

        // The activity is both the context and the listener, so purchase callbacks land in
        // onPurchasesUpdated and onPurchaseHistoryUpdated below.
        mBillingManager = BillingManager(this,this)

        // Initialized before initSettings runs, since the toggles and doOnPurchase all go through
        // PreferencesManager.
        PreferencesManager.initializeInstance(applicationContext)

        configAdapter.itemClickListener = this

        findViewById<WearableRecyclerView>(R.id.recyclerView).apply {
            layoutManager = WearableLinearLayoutManager(context)
            adapter = configAdapter
            // Turning the rotary input 90 degrees scrolls one screen height.
            scrollDegreesPerScreen = 90f
        }
        // Read before initSettings, so the list opens scrolled to the last row.
        autoBuyRequest = intent?.getBooleanExtra("auto_buy",false) ?: false
        initSettings()
    }

    private fun initSettings() {
        // The whole list is rebuilt from getConfigs on every call, so any change re-renders every
        // row.
        settingsList = getConfigs(this)
        configAdapter.setConfigOptions(settingsList)
        if (autoBuyRequest) {
            findViewById<WearableRecyclerView>(R.id.recyclerView).scrollToPosition(settingsList.size - 1)
            autoBuyRequest = false
        }
    }

    /**
     * Ids map to actions; an id not listed here, such as 300, does nothing when tapped.
     */
    override fun onItemClick(position: Int, item: Config) {

        when (item.id) {

            // The confirm dialog's result leads to the screen-time chooser in onActivityResult.
            100 -> {
                startConfirmDialog()
            }

            200 -> {
                toggleTimeFormat()
            }

            400 -> {
                toggleTap()
            }

            500 -> {
                startOptionChooserIntent(REQ_WEATHER)
            }

            600 -> {
                startOptionChooserIntent(REQ_FIT_SETTINGS)
            }

            700 -> {
                openMoreDials()
            }


            800 -> {
                onBuyClick()
            }

            900 -> {
                startActivity(Intent(this,ComSetupActivity::class.java))
            }

            1000 -> {
                toggleNotificationSetting()
            }

            8971 -> {
                takeToPromotionScreen()
            }
        }
    }

    private fun toggleNotificationSetting() {
        val notificationStatus = PreferencesManager.getNotificationStatus(this)
        // Cycles the status 1 -> 2 -> 4 -> 3 -> 1
        val newStatus = when(notificationStatus) {
            // Any value outside 1..3, such as an unset 0 or the 4 reached from 2, falls to else
            // and becomes 3.
            1 -> 2
            2 -> 4
            3 -> 1
            else -> 3
        }
        PreferencesManager.saveNotificationStatus(this,newStatus)
        updateConfigDataItem(REQ_NOTIF_MENU)
        initSettings()
    }


    private fun takeToPromotionScreen() {
        val promoIntent = Intent(this,PromotionInputActivity::class.java)
        startActivityForResult(promoIntent,PROMOTION_REQ)
    }

    private fun startOptionChooserIntent(reqCode:Int) {
        val optionChooseIntent = Intent(this,ConfigOptionChooserActivity::class.java)
        optionChooseIntent.putExtra("request", reqCode)
        // The request code is also sent as the "request" extra, so the chooser knows which option
        // set to show, and the same code comes back to onActivityResult.
        startActivityForResult(optionChooseIntent,reqCode)
    }

    private fun toggleTimeFormat(){
        val time_format = PreferencesManager.getTimeFormat(this)
        // Any value other than 24, including an unset one, becomes 24, so 12 becomes 24 and 24
        // becomes 12.
        val newTimeFormat = if (time_format == 24) 12 else 24
        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        val firebaseEventLogger = FirebaseEventLogger.getInstance(firebaseAnalytics)
        // Logs the new format as "12" or "24", before it is saved.
        firebaseEventLogger.logTimeFormat(newTimeFormat.toString())
        PreferencesManager.saveTimeFormat(this,newTimeFormat)
        updateConfigDataItem(REQ_TIME_FORMAT)
        initSettings()
    }

    private fun toggleTap(){
        val showTap = PreferencesManager.shouldShowTap(this)
        // 1 becomes 2 and every other value becomes 1.
        val newShowTap = if (showTap == 1) 2 else 1
        PreferencesManager.saveShowTap(this,newShowTap)
        updateConfigDataItem(REQ_SHOW_TAP)
        initSettings()
    }

    private fun startConfirmDialog() {
        val intent = Intent(this, ConfirmDialogActivity::class.java)
        intent.putExtra("title",getString((R.string.confirm_title)))
        intent.putExtra("message", getString(R.string.confirm_message))
        startActivityForResult(intent, REQ_CONFIRM)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results change nothing and send nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_CONFIRM) {
                // An accepted confirm dialog opens the screen-time chooser next; REQ_CONFIRM
                // itself is still sent below before that chooser returns.
                startOptionChooserIntent(REQ_SCREEN_TIME)
            }
            updateConfigDataItem(requestCode)
            initSettings()
        }
    }

    /**
     * The watch side on this path sees only the request code and EnsureFlag, so settingId tells it
     * which setting changed.
     */
    private fun updateConfigDataItem(settingId: Int) {
        val config = DataMap()
        config.putInt("REQUEST_CODE", settingId)
        config.putString("EnsureFlag",PreferencesManager.getEnsureFlag(this))
        DataSender("/watch_face_config/primary/settings/config", config, applicationContext).start()
    }

    /**
     * Both update callbacks ignore the list they receive and ask BillingManager directly.
     */
    override fun onPurchasesUpdated(purchases: ArrayList<Purchase>?) {
       doOnPurchase()
    }

    override fun onSetupFinished() {
    }

    override fun onPurchaseHistoryUpdated(purchases: ArrayList<PurchaseHistoryRecord>?) {
        doOnPurchase()
    }

    private fun doOnPurchase() {
        //Check whether purchased or not
        if(mBillingManager.hasPremiumPurchased()) {
            // Stored as the string "1"; nothing here clears it when no premium purchase is found.
            PreferencesManager.savePremiumStatus(this,"1")
        }

        initSettings()
    }

    private fun onBuyClick() {
        //Initiate purchase
        val ctx: Context = this
        PreferencesManager.initializeInstance(ctx)

        // Without fine location, the permission screen opens and the method returns, so the user
        // must tap buy again after granting it.
        if (ContextCompat.checkSelfPermission(
                ctx,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            //Ask for permission
            startActivity(
                Intent(
                    ctx,
                    LocationPermissionActivity::class.java
                )
            )
            Toast.makeText(
                applicationContext,
                "Please grant location permission to access premium feature",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // The purchase starts only when Play Services reports SUCCESS; otherwise
        // checkServiceAvailable has already shown a dialog or toast.
        if(checkServiceAvailable()) {
            mBillingManager.initiatePremiumPurchase(this)
        }
    }

    private fun openPlayStoreDetailsPage() {
        // Runs only when the launching intent carries a non-empty KEY_URL, and it runs before
        // billing and the list are set up.
        val req = intent.getStringExtra(KEY_URL)
        if(!req.isNullOrEmpty()) {
            openPlayStore(PageType.Details,req)
        }
    }

    private fun openMoreDials() {
        openPlayStore(PageType.MoreDial,"")
    }

    private fun openPlayStore(type: PageType,url:String) {
        val appUrl = when(type) {
            PageType.MoreDial -> Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")
            else -> Uri.parse("market://details?id=$url")
        }

        // A market URI throws ActivityNotFoundException when no app handles it, as does the web
        // link without a browser. The user sees a toast.
        try {

            startActivity(Intent(Intent.ACTION_VIEW, appUrl))
        }catch (e: ActivityNotFoundException) {
            RepeatSafeToast.show(applicationContext,"Unable to load, Please try again later!")
        }
    }



    private fun checkServiceAvailable():Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()

        val status: Int = googleApiAvailability
            .isGooglePlayServicesAvailable(applicationContext)

        if (status != ConnectionResult.SUCCESS) {
            // If Google Play Services is not available
            if (googleApiAvailability.isUserResolvableError(status)) {
                // Prompt user to update Google Play Services
                googleApiAvailability.getErrorDialog(
                    this,
                    status,
                    546,
                    { }
                ).show()
            } else {
                Toast.makeText(
                    applicationContext,
                    "Play service error! Some feature will not work on this device.",
                    Toast.LENGTH_LONG
                ).show()
            }
            // Returns false in both failure branches, even when the user may go on to resolve the
            // error.
            return false
        }
        return true
    }

    /**
     * Picks which Play Store URI openPlayStore builds.
     */
    enum class PageType {
        Details,
        MoreDial
    }

    companion object {
        /**
         * Launch-intent extra holding the id that openPlayStoreDetailsPage opens in onCreate.
         */
        const val KEY_URL = "url"
    }
}
