package com.melmenia.primarypremium

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.io.File
import java.time.Duration
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What the device does around the app in tests and the start example: answers permission
 * requests and the screens an activity starts for a result, sets the GPS position, hosts the
 * watch face and takes screenshots.
 */
object Host {
    val context: Context get() = RuntimeEnvironment.getApplication()
    private lateinit var workers: ExecutorService

    /**
     * A device's process start initialises WorkManager through its provider; Robolectric starts
     * no providers, and WorkManager's singleton would keep the previous test's application.
     */
    fun startWorkManager() {
        workers = Executors.newFixedThreadPool(2)
        val configuration = Configuration.Builder().setExecutor(workers).build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, configuration, WorkManagerTaskExecutor(configuration.taskExecutor)))
    }

    /**
     * At a test's end: work still to start, or a worker still running, would reach into the next
     * test under another application.
     */
    fun stopWorkManager() {
        WorkManager.getInstance(context).cancelAllWork().result.get()
        workers.shutdown()
        check(workers.awaitTermination(10, TimeUnit.SECONDS)) { "a worker is still running" }
    }

    fun idle(duration: Duration = Duration.ZERO) {
        shadowOf(Looper.getMainLooper()).idleFor(duration)
    }

    /** Idles the main looper until the condition holds, while background callbacks arrive. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(20)
            idle()
        }
    }

    /** The user answers the activity's last permission request. */
    fun answerPermissions(activity: Activity, allow: Boolean = true) {
        val request = shadowOf(activity).lastRequestedPermission ?: return
        val results = IntArray(request.requestedPermissions.size) { if (allow) 0 else -1 }
        if (allow) shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
        idle()
    }

    /** Runs the screen the activity started for a result and hands its result back. */
    fun answerStartedScreen(activity: Activity) {
        val started = shadowOf(activity).nextStartedActivityForResult ?: return
        @Suppress("UNCHECKED_CAST")
        val screenClass = Class.forName(started.intent.component!!.className) as Class<Activity>
        val screen = Robolectric.buildActivity(screenClass, started.intent).setup().get()
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        idle()
    }

    fun setDeviceLocation(lat: Double, lon: Double) {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lon
            time = System.currentTimeMillis()
        }
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
    }

    fun screenshot(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    fun save(bitmap: Bitmap, name: String): File {
        val file = File("target/screens/$name.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}

/** The watch face as the system runs it, on a square surface. */
class FaceHost(size: Int = 454) {
    val service: MyWatchFace = Robolectric.setupService(MyWatchFace::class.java)
    val engine: MyWatchFace.Engine = service.onCreateEngine()
    private val holder = BitmapSurfaceHolder(size)

    init {
        engine.onCreate(holder)
        engine.onSurfaceChanged(holder, 0, size, size)
        engine.onVisibilityChanged(true)
    }

    fun draw(): Bitmap {
        holder.bitmap.eraseColor(0)
        engine.onDraw(Canvas(holder.bitmap), holder.surfaceFrame)
        return holder.bitmap.copy(Bitmap.Config.ARGB_8888, false)
    }

    fun tap(x: Int, y: Int) = engine.onTapCommand(android.support.wearable.watchface.CanvasWatchFaceService.TAP_TYPE_TAP, x, y, 0L)

    fun nextScreen() = tap(holder.bitmap.width - 10, holder.bitmap.height / 2)

    fun previousScreen() = tap(10, holder.bitmap.height / 2)
}

/** A surface that is a bitmap. */
class BitmapSurfaceHolder(size: Int) : SurfaceHolder {
    val bitmap: Bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    override fun addCallback(callback: SurfaceHolder.Callback?) {}
    override fun removeCallback(callback: SurfaceHolder.Callback?) {}
    override fun isCreating() = false
    @Deprecated("") override fun setType(type: Int) {}
    override fun setFixedSize(width: Int, height: Int) {}
    override fun setSizeFromLayout() {}
    override fun setFormat(format: Int) {}
    override fun setKeepScreenOn(screenOn: Boolean) {}
    override fun lockCanvas(): Canvas = Canvas(bitmap)
    override fun lockCanvas(dirty: Rect?): Canvas = Canvas(bitmap)
    override fun unlockCanvasAndPost(canvas: Canvas?) {}
    override fun getSurfaceFrame() = Rect(0, 0, bitmap.width, bitmap.height)
    override fun getSurface(): Surface? = null
}
