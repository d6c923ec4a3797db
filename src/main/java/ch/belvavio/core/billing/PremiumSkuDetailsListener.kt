/*
 * Receives SKU details and opens the purchase screen, using the client and activity held by the
 * InitiatePurchaseFlowRunnable it was made with.
 */
package ch.belvavio.core.billing

import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

internal class PremiumSkuDetailsListener (private val outer: InitiatePurchaseFlowRunnable): SkuDetailsResponseListener {

    override fun onSkuDetailsResponse(
            result: BillingResult?,
            skuDetailsList: MutableList<SkuDetails>?
    ) {
        // Only the first entry is checked; a null or empty list, or a first entry other than the
        // premium SKU, launches nothing.
        if (skuDetailsList != null && skuDetailsList.isNotEmpty() && skuDetailsList[0].sku == BillingManager.premiumSku) {
            val purchaseParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetailsList[0])
                    .setOldSku(null)
                    .build()

            outer.billingManager.billingClient.launchBillingFlow(outer.activity, purchaseParams)
        }
    }

}
