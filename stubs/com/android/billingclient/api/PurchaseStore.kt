// Stand-in for the Play store's side of Play Billing: the products on sale and, per process, the
// purchases made. Main code never records one; only test code does, as a user paying would.
package com.android.billingclient.api

object PurchaseStore {
    /** The products on sale, as they would be set up in the store. */
    val products = listOf(SkuDetails("primary_premium", BillingClient.SkuType.INAPP))

    private val purchases = ArrayList<Purchase>()

    @Synchronized
    fun recordPurchase(sku: String): Purchase {
        val purchase = Purchase(sku, System.currentTimeMillis())
        purchases.add(purchase)
        return purchase
    }

    @Synchronized
    fun purchases(): List<Purchase> = ArrayList(purchases)

    @Synchronized
    fun clear() {
        purchases.clear()
    }
}
