package com.melmenia.primarypremium.utility

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Paint
import ch.belvavio.core.billing.BillingManager
import ch.belvavio.core.utils.RepeatSafeToast
import ch.belvavio.core.utils.TextUtils
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseStore
import com.melmenia.primarypremium.Host
import com.melmenia.primarypremium.R
import com.melmenia.primarypremium.firebase.NotificationHelper
import com.melmenia.primarypremium.model.BatteryStat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UtilityRulesTest {

    @Test
    fun updateCheckerAllowsTheFirstUpdateThenWaitsForTheInterval() {
        val checker = UpdateChecker(1)
        assertTrue(checker.canUpdate())
        checker.hasUpdated()
        assertFalse(checker.canUpdate())
        Thread.sleep(1100)
        assertTrue(checker.canUpdate())
    }

    @Test
    fun batteryStatsKeepTheLast24HoursAndTheirTimeDifferences() {
        val battery = BatteryUtility(Host.context)
        assertEquals(0, battery.getBatteryStats().size)
        val start = 1_600_000_000_000L
        val day = 24 * 3600_000L
        battery.saveBatteryStats(BatteryStat(start, 90))
        battery.saveBatteryStats(BatteryStat(start + 600_000, 89))
        battery.saveBatteryStats(BatteryStat(start + 600_000 + day, 40))

        // The first stat is 24 h 10 min older than the last one and goes; the second, exactly 24 h older, stays.
        val stats = battery.getBatteryStats()
        assertEquals(listOf(89, 40), stats.map { it.batteryPercentage })
        assertEquals(listOf(600_000L, day), stats.map { it.timeDiffrance })
    }

    @Test
    fun textIsShortenedWithATrailingDotUntilItFits() {
        val paint = Paint().apply { textSize = 30f }
        val fits = TextUtils.getTextWidth("Hello World", paint).toFloat()
        assertEquals("Hello World", TextUtils.shortenTextToFitWidth("Hello World", fits, paint))
        val width = TextUtils.getTextWidth("Hello W.", paint).toFloat()
        assertEquals("Hello W.", TextUtils.shortenTextToFitWidth("Hello World", width, paint))
    }

    @Test
    fun repeatSafeToastSuppressesTheSameMessageFor3AndAHalfSeconds() {
        RepeatSafeToast.show(Host.context, "first")
        val shownAt = System.currentTimeMillis()
        RepeatSafeToast.show(Host.context, "first")
        RepeatSafeToast.show(Host.context, "second")
        RepeatSafeToast.show(Host.context, R.string.app_name)
        RepeatSafeToast.show(Host.context, R.string.app_name)
        assertEquals(3, ShadowToast.shownToastCount())
        assertTrue(ShadowToast.showedToast("first") && ShadowToast.showedToast("second"))

        Thread.sleep(2000)
        RepeatSafeToast.show(Host.context, "first")
        assertEquals(3, ShadowToast.shownToastCount())
        Thread.sleep(maxOf(0L, shownAt + 3600 - System.currentTimeMillis()))
        RepeatSafeToast.show(Host.context, "first")
        assertEquals(4, ShadowToast.shownToastCount())
        assertEquals("first", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pushWithIdZeroPostsUnderARandomIdOnTheNewWatchfaceChannel() {
        val manager = Host.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val helper = NotificationHelper(Host.context)
        helper.createChannels()
        helper.createChannels()
        assertEquals(listOf("new_watchface"), manager.notificationChannels.map { it.id })
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel("new_watchface").importance)
        assertEquals(Notification.VISIBILITY_PUBLIC, manager.getNotificationChannel("new_watchface").lockscreenVisibility)

        val notification = helper.getSyncNotification("New dial", "Have a look", "https://example.com")
        helper.push(7, notification)
        assertEquals(listOf(7), manager.activeNotifications.map { it.id })
        repeat(5) { helper.push(0, notification) }
        val randomIds = manager.activeNotifications.map { it.id }.filter { it != 7 }
        assertTrue(randomIds.toString(), randomIds.size > 1 && randomIds.all { it in 0..999 })
    }

    private class BillingRecorder : BillingManager.BillingUpdatesListener {
        var updates = 0
        override fun onSetupFinished() {}
        override fun onPurchasesUpdated(purchases: ArrayList<Purchase>?) {
            updates++
        }
        override fun onPurchaseHistoryUpdated(purchases: ArrayList<PurchaseHistoryRecord>?) {}
    }

    @Test
    fun premiumIsKeptOnANullHistoryAndClearedByACancelledPurchase() {
        PurchaseStore.recordPurchase(BillingManager.premiumSku)
        val recorder = BillingRecorder()
        val manager = BillingManager(Host.context, recorder)
        Host.idle()
        assertTrue(manager.hasPremiumPurchased())

        manager.onPurchasesHistoryUpdated(null)
        assertTrue(manager.hasPremiumPurchased())

        PurchaseStore.clear()
        manager.initiatePremiumPurchase(Robolectric.buildActivity(Activity::class.java).setup().get())
        Host.idle()
        assertFalse(manager.hasPremiumPurchased())
        assertEquals(0, recorder.updates)
    }

    @Test
    fun purchaseAfterTheConnectionClosedReconnectsFirst() {
        PurchaseStore.clear()
        val recorder = BillingRecorder()
        val manager = BillingManager(Host.context, recorder)
        Host.idle()
        PurchaseStore.recordPurchase(BillingManager.premiumSku)
        manager.closeConnection()

        manager.initiatePremiumPurchase(Robolectric.buildActivity(Activity::class.java).setup().get())
        Host.idle()
        assertEquals(1, recorder.updates)
        assertTrue(manager.hasPremiumPurchased())
        PurchaseStore.clear()
    }
}
