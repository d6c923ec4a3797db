// Stand-in for Play Billing's Purchase (com.android.billingclient).
package com.android.billingclient.api

class Purchase(val sku: String, val purchaseTime: Long)
