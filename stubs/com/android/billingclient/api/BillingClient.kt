// Stand-in for Play Billing's BillingClient (com.android.billingclient): answers as the store does
// for a user who has not paid, from PurchaseStore; listeners are called on the main looper.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    object BillingResponseCode {
        const val FEATURE_NOT_SUPPORTED = -2
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val BILLING_UNAVAILABLE = 3
        const val DEVELOPER_ERROR = 5
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    class Builder internal constructor(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener): Builder {
            this.listener = listener
            return this
        }

        /**
         * This stub records nothing, so build() succeeds without this call, unlike Play Billing,
         * whose build() throws when pending purchases were not enabled.
         */
        fun enablePendingPurchases(): Builder = this

        fun build(): BillingClient {
            return BillingClient(listener ?: throw IllegalArgumentException("Please provide a valid listener for purchases updates."))
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    var isReady = false
        private set

    fun startConnection(listener: BillingClientStateListener) {
        // The stub connects at once, always reports OK and never calls
        // onBillingServiceDisconnected, while the real client binds to the Play Store service and
        // can fail to connect.
        isReady = true
        mainHandler.post { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    fun endConnection() {
        isReady = false
    }

    /**
     * Answers with the details of the requested SKUs the store lists under that type.
     */
    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        if (!isReady) {
            mainHandler.post { listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null) }
            return
        }
        val found = ArrayList(PurchaseStore.products.filter { it.type == params.type && it.sku in params.skusList })
        mainHandler.post { listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), found) }
    }

    /**
     * The flow ends with the purchase only when the store holds one for that SKU; otherwise the
     * user leaves the flow without paying (USER_CANCELED, no purchases).
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!isReady) {
            return BillingResult(BillingResponseCode.SERVICE_DISCONNECTED)
        }
        // No purchase screen is shown. The answer rests only on purchases PurchaseStore already
        // holds, and oldSku is ignored.
        val purchases = ArrayList(PurchaseStore.purchases().filter { it.sku == params.skuDetails.sku })
        mainHandler.post {
            if (purchases.isEmpty()) {
                listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
            } else {
                listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), purchases)
            }
        }
        return BillingResult(BillingResponseCode.OK)
    }

    fun queryPurchaseHistoryAsync(skuType: String, listener: PurchaseHistoryResponseListener) {
        if (!isReady) {
            mainHandler.post { listener.onPurchaseHistoryResponse(BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null) }
            return
        }
        val skus = PurchaseStore.products.filter { it.type == skuType }.map { it.sku }
        val records = ArrayList(PurchaseStore.purchases().filter { it.sku in skus }.map { PurchaseHistoryRecord(it.sku, it.purchaseTime) })
        mainHandler.post { listener.onPurchaseHistoryResponse(BillingResult(BillingResponseCode.OK), records) }
    }

    companion object {
        fun newBuilder(context: Context): Builder = Builder(context)
    }
}
