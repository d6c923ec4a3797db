// Stand-in for Play Billing's PurchaseHistoryRecord (com.android.billingclient).
package com.android.billingclient.api

class PurchaseHistoryRecord(val sku: String, val purchaseTime: Long)
