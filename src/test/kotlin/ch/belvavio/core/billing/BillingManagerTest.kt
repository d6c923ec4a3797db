/*
 * Checks BillingManager against PurchaseStore under Robolectric. An empty store gives an empty
 * history and no premium, and a premium SKU recorded before setup shows up in both the history and
 * the purchase flow. Each manager is built on the application, and the main looper is drained so
 * queued callbacks reach the recorder before any assertion.
 */
package ch.belvavio.core.billing

import android.app.Activity
import android.os.Looper
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BillingManagerTest {

    /**
     * Keeps the last purchase and history lists it was given; both stay null until the matching
     * callback arrives.
     */
    private class Recorder : BillingManager.BillingUpdatesListener {
        var purchases: ArrayList<Purchase>? = null
        var history: ArrayList<PurchaseHistoryRecord>? = null
        override fun onSetupFinished() {}
        override fun onPurchasesUpdated(purchases: ArrayList<Purchase>?) {
            this.purchases = purchases
        }
        override fun onPurchaseHistoryUpdated(purchases: ArrayList<PurchaseHistoryRecord>?) {
            history = purchases
        }
    }

    private val recorder = Recorder()

    private fun setUp(): BillingManager {
        val manager = BillingManager(RuntimeEnvironment.getApplication(), recorder)
        shadowOf(Looper.getMainLooper()).idle()
        return manager
    }

    /**
     * Clears the store after every test, so a recorded purchase cannot make a later test see
     * premium.
     */
    @After
    fun clearStore() = PurchaseStore.clear()

    @Test
    fun unpaidSetupLeavesPremiumNotPurchased() {
        val manager = setUp()
        // A size of 0 rather than null shows that the history callback did run, with an empty
        // list.
        assertEquals(0, recorder.history?.size)
        assertFalse(manager.hasPremiumPurchased())
    }

    @Test
    fun unpaidPurchaseFlowEndsWithoutPurchase() {
        val manager = setUp()
        manager.initiatePremiumPurchase(Robolectric.buildActivity(Activity::class.java).setup().get())
        shadowOf(Looper.getMainLooper()).idle()
        // Still null after the flow and a drained looper, so no purchase list was recorded.
        assertEquals(null, recorder.purchases)
        assertFalse(manager.hasPremiumPurchased())
    }

    @Test
    fun purchaseRecordedInTheStoreIsFoundInTheHistoryAndTheFlow() {
        // Recorded before setUp, so it is already in place when the history reaches the recorder.
        PurchaseStore.recordPurchase(BillingManager.premiumSku)
        val manager = setUp()
        assertEquals(BillingManager.premiumSku, recorder.history?.single()?.sku)
        assertTrue(manager.hasPremiumPurchased())

        manager.initiatePremiumPurchase(Robolectric.buildActivity(Activity::class.java).setup().get())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(BillingManager.premiumSku, recorder.purchases?.single()?.sku)
    }
}
