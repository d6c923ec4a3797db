/*
 * Wraps a Play Billing client. The constructor builds it with itself as the purchase listener,
 * connects at once and, once setup reports OK, runs a purchase query runnable. Purchase updates
 * from the client and history results passed to onPurchasesHistoryUpdated both rebuild a shared
 * list of SKUs, which hasPremiumPurchased checks, and then go on to the BillingUpdatesListener. A
 * premium purchase goes through executeRequest, which runs the purchase runnable at once if the
 * client is ready, or reconnects first and runs it only after a successful setup.
 */
package ch.belvavio.core.billing

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesUpdatedListener

class BillingManager(private val appContext: Context, internal val billingUpdatesListener: BillingUpdatesListener) : PurchasesUpdatedListener {
    /**
     * Callbacks to the owner; the two update methods receive the same lists that rebuilt
     * purchasedList.
     */
    interface BillingUpdatesListener {
        fun onSetupFinished()
        fun onPurchasesUpdated(purchases: ArrayList<Purchase>?)
        fun onPurchaseHistoryUpdated(purchases: ArrayList<PurchaseHistoryRecord>?)
    }

    internal val billingClient: BillingClient
    private val tag = javaClass.simpleName

    /**
     * SKUs from the latest purchase update or history result; each update replaces the list
     * wholesale rather than merging into it.
     */
    private val purchasedList = ArrayList<String>()
    private val purchasedQueryRunnable = PurchasedQueryRunnable(this)

    init {
        billingClient = BillingClient.newBuilder(appContext)
                .setListener(this)
                .enablePendingPurchases()
                .build()
        // Starting the connection here means the purchase query runs as soon as setup succeeds,
        // with no call needed from the owner.
        startServiceConnection(purchasedQueryRunnable)
    }

    private fun startServiceConnection(executeOnSuccess: Runnable?) {
        billingClient.startConnection(object : BillingClientStateListener {

            override fun onBillingSetupFinished(billingResponse: BillingResult?) {
                // Only three failure codes produce a message; DEVELOPER_ERROR is logged, and every
                // other code, OK included, maps to an empty string, so no toast is shown.
                val reason = when (billingResponse?.responseCode) {
                    BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> "FEATURE_NOT_SUPPORTED"
                    BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "SERVICE_UNAVAILABLE"
                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> "BILLING_UNAVAILABLE"
                    BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                        Log.e(tag, "onBillingSetupFinished: DEVELOPER_ERROR")
                        ""
                    }
                    else -> ""
                }

                if (!TextUtils.isEmpty(reason)) {
                    Toast.makeText(appContext, reason, Toast.LENGTH_SHORT).show()
                }

                // A runnable whose setup does not report OK is dropped, not retried.
                if (billingResponse?.responseCode == BillingClient.BillingResponseCode.OK) {
                    executeOnSuccess?.run()
                }
            }

            override fun onBillingServiceDisconnected() {}
        })

    }

    override fun onPurchasesUpdated(billingResult: BillingResult?, purchases: List<Purchase>?) {
        // The list is cleared before the check, so a failed result or a null list leaves no SKUs
        // and hasPremiumPurchased returns false afterwards.
        purchasedList.clear()

        if (billingResult?.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                purchasedList.add(purchase.sku)
            }

            billingUpdatesListener.onPurchasesUpdated(purchases as ArrayList<Purchase>)
        }
    }

    internal fun onPurchasesHistoryUpdated(purchases: List<PurchaseHistoryRecord>?) {
        // Unlike onPurchasesUpdated, a null history keeps the previous SKUs.
        if (purchases != null) {
            purchasedList.clear()
            for (ph in purchases) {
                purchasedList.add(ph.sku)
            }

            billingUpdatesListener.onPurchaseHistoryUpdated(purchases as ArrayList<PurchaseHistoryRecord>)
        }
    }

    private fun initiatePurchaseFlow(activity: Activity, skuId: String, billingType: String) {
        executeRequest(InitiatePurchaseFlowRunnable(this, activity))
    }

    private fun executeRequest(executor: Runnable) {
        if (billingClient.isReady) {
            executor.run()

        } else {
            startServiceConnection(executor)
        }
    }

    fun closeConnection() {
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }

    fun hasPremiumPurchased(): Boolean{
        return purchasedList.contains(premiumSku)
    }

    fun initiatePremiumPurchase(activity: Activity?) {
        if (activity != null) {
            initiatePurchaseFlow(activity, premiumSku, BillingClient.SkuType.INAPP )
        }
    }

    companion object {
        private const val testSku = "android.test.purchased"
        val premiumSku: String
            get() {
                return "primary_premium"
            }

        // one day in milliseconds
        val trialPeriod: Long
            get() = 86400000L
    }
}
