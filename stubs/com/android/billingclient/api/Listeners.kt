// Stand-in for Play Billing's listener interfaces (com.android.billingclient).
package com.android.billingclient.api

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult?)
    fun onBillingServiceDisconnected()
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult?, purchases: List<Purchase>?)
}

interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(result: BillingResult?, skuDetailsList: MutableList<SkuDetails>?)
}

interface PurchaseHistoryResponseListener {
    fun onPurchaseHistoryResponse(result: BillingResult?, records: MutableList<PurchaseHistoryRecord>?)
}
