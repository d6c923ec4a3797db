/*
 * Lets the user assign complication providers to the watch face's left and right slots, shown as
 * two buttons, and only for premium owners. onCreate calls initViews, which reads the premium
 * flag, loads the add icons, resolves both slot ids, wires the buttons and then asks a
 * ProviderInfoRetriever for the current providers. Each answer flows through
 * updateComplicationViews into setVisibilityAndIcon. A tap on a slot opens the system provider
 * chooser for that slot, and onActivityResult saves the chosen provider and redraws the same slot.
 * The retriever is created in initViews and released in onDestroy.
 */
package com.melmenia.primarypremium.config.activitiy

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.wearable.activity.WearableActivity
import android.support.wearable.complications.ComplicationHelperActivity
import android.support.wearable.complications.ComplicationProviderInfo
import android.support.wearable.complications.ProviderInfoRetriever
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import ch.belvavio.core.utils.RepeatSafeToast
import com.melmenia.primarypremium.MyWatchFace
import com.melmenia.primarypremium.R
import com.melmenia.primarypremium.config.ComplicationType
import com.melmenia.primarypremium.config.getComplicationId
import com.melmenia.primarypremium.config.getComplicationIds
import com.melmenia.primarypremium.config.getSupportedComplicationTypes
import com.melmenia.primarypremium.config.isComplicationOn
import com.melmenia.primarypremium.config.saveComplicationStatus
import com.melmenia.primarypremium.utility.PreferencesManager
import java.util.concurrent.Executors

class ComSetupActivity : WearableActivity(), View.OnClickListener {
    private val TAG = this.javaClass.simpleName

    /**
     * Both drawables are loaded once in initViews. The inactive one is made translucent and is
     * shown on slots that a non-owner cannot configure.
     */
    private var mDefaultAddComplicationDrawable: Drawable? = null
    private var mDefaultAddComplicationInactiveDrawable: Drawable? = null
    private var mProviderInfoRetriever: ProviderInfoRetriever? = null
    private lateinit var mWatchFaceComponentName: ComponentName



    // Request code for launching the Complication Picker activity.
    private val COMPLICATION_CONFIG_REQUEST_CODE = 1201

    /**
     * Ids of the left and right complication locations of the watch face.
     */
    private var mLeftComplicationId: Int = 1
    private var mRightComplicationId:Int = 2



    // Id of the complication whose provider is being chosen.
    private var mSelectedComplicationId: Int = -1

    /**
     * Read once in initViews, so a change of premium status takes effect only when the activity is
     * created again.
     */
    var isOwned: Boolean = false


    private lateinit var appContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_complication)

        setAmbientEnabled()
        // appContext is the activity itself and must be set before initViews builds the component
        // name and shows toasts.
        appContext = this

        initViews()
    }

    private fun initViews() {
        isOwned = PreferencesManager.getPremiumStatus(this)

        mDefaultAddComplicationDrawable = getDrawable(R.drawable.add_complication)
        mDefaultAddComplicationInactiveDrawable = getDrawable(R.drawable.add_complication_inactive)
        // Drawable alpha ranges from 0 to 255, so 120 leaves the inactive icon a little under half
        // opaque.
        mDefaultAddComplicationInactiveDrawable?.alpha = 120

        mLeftComplicationId = getComplicationId(ComplicationType.LEFT)
        mRightComplicationId = getComplicationId(ComplicationType.RIGHT)

        // The same component name is given to both the provider chooser and the provider info
        // lookup, so both refer to MyWatchFace.
        mWatchFaceComponentName = ComponentName(appContext, MyWatchFace::class.java)

        findViewById<AppCompatImageButton>(R.id.left_complication).run {
            setOnClickListener(this@ComSetupActivity)
            setImageDrawable(mDefaultAddComplicationDrawable)
        }

        // The background stays hidden until setVisibilityAndIcon finds an active provider for this
        // slot.
        findViewById<AppCompatImageView>(R.id.left_complication_background).run {
            visibility = View.INVISIBLE
        }

        findViewById<AppCompatImageButton>(R.id.right_complication).run{
            setOnClickListener(this@ComSetupActivity)
            setImageDrawable(mDefaultAddComplicationDrawable)
        }

        findViewById<AppCompatImageView>(R.id.right_complication_background).run {
            visibility = View.INVISIBLE
        }

        // initialize complication provide info retriever
        mProviderInfoRetriever = ProviderInfoRetriever(
            applicationContext,
            Executors.newCachedThreadPool()
        )
        // init has to run before retrieveProviderInfo is called; release in onDestroy balances it.
        mProviderInfoRetriever!!.init()

        // Called last because it needs the retriever, the component name and both slot ids to be
        // set.
        retrieveInitialComplicationsData()
    }

    override fun onDestroy() {
        mProviderInfoRetriever?.release()
        super.onDestroy()
    }

    override fun onClick(view: View) {
        // The clicked view is compared with each slot button, looked up again by id; a click from
        // any other view does nothing.
        when (view) {
            findViewById<AppCompatImageButton>(R.id.left_complication) -> {
                lunchComplicationSelectionActivity(ComplicationType.LEFT)
            }
            findViewById<AppCompatImageButton>(R.id.right_complication) -> {
                lunchComplicationSelectionActivity(ComplicationType.RIGHT)
            }
        }
    }

    private fun lunchComplicationSelectionActivity(loc: ComplicationType) {
        // A non-owner only gets a toast, and the chooser is not opened.
        if(isOwned) {
            launchComplicationHelperActivity(loc)
        } else {
            RepeatSafeToast.show(
                appContext, getString(R.string.get_premium_for_complication)
            )
        }
    }

    private fun launchComplicationHelperActivity(complicationType: ComplicationType) {
        mSelectedComplicationId = getComplicationId(complicationType)

        // A negative id from getComplicationId means the watch face has no such slot, so only a
        // debug log is written.
        if (mSelectedComplicationId >= 0) {

            // Inside with, this is the array of supported types, spread into the chooser intent's
            // varargs.
            with(getSupportedComplicationTypes(complicationType)) {
                startActivityForResult(
                    ComplicationHelperActivity.createProviderChooserHelperIntent(
                        this@ComSetupActivity,
                        mWatchFaceComponentName,
                        mSelectedComplicationId, *this
                    ),
                    COMPLICATION_CONFIG_REQUEST_CODE
                )
            }

        } else {
            Log.d(TAG, "Complication not supported by watch face.")
        }
    }

    /**
     * Retrieves the provider info of all complications on start up and updates their views.
     */
    private fun retrieveInitialComplicationsData() {

        // Every id in this array is queried, and the callback below handles each answer by its id.
        val complicationId = getComplicationIds()

        // initViews creates the retriever just before calling this method, so in that order the
        // check always passes.
        if (mProviderInfoRetriever != null) {
            mProviderInfoRetriever!!.retrieveProviderInfo(
                object : ProviderInfoRetriever.OnProviderInfoReceivedCallback() {
                    override fun onProviderInfoReceived(
                        watchFaceComplicationId: Int,
                        complicationProviderInfo: ComplicationProviderInfo?
                    ) {
                        updateComplicationViews(watchFaceComplicationId, complicationProviderInfo)
                    }
                },
                mWatchFaceComponentName,
                *complicationId
            )
        }
    }

    /**
     * Updates the button and background of the complication with the given id.
     */

    private fun updateComplicationViews(
        watchFaceComplicationId: Int, complicationProviderInfo: ComplicationProviderInfo?
    ) {
        // Ids that match neither slot are ignored. If both slot ids were equal, only the left
        // branch would run.
        when (watchFaceComplicationId) {
            mLeftComplicationId -> {
                val complicationButton = findViewById<AppCompatImageButton>(R.id.left_complication)
                val complicationBg = findViewById<AppCompatImageView>(R.id.left_complication_background)

                setVisibilityAndIcon(
                    complicationButton,
                    complicationProviderInfo,
                    complicationBg,
                    watchFaceComplicationId
                )
            }
            mRightComplicationId -> {
                val complicationButton = findViewById<AppCompatImageButton>(R.id.right_complication)
                val complicationBg = findViewById<AppCompatImageView>(R.id.right_complication_background)
                setVisibilityAndIcon(
                    complicationButton,
                    complicationProviderInfo,
                    complicationBg,
                    watchFaceComplicationId
                )


            }
        }
    }


    private fun setVisibilityAndIcon(
        complicationButton: ImageView,
        complicationProviderInfo: ComplicationProviderInfo?,
        complicationBg: ImageView,
        watchFaceComplicationId: Int
    ) {

        // The provider icon is shown only when info is present and isComplicationOn reports the
        // slot as on; the early return skips the reset below.
        complicationProviderInfo?.let {
            if(isComplicationOn(watchFaceComplicationId, appContext)) {
                complicationButton.setImageIcon(it.providerIcon)
                complicationBg.visibility = View.VISIBLE
                return
            }
        }

        // Fallback for missing or switched-off providers. For a non-owner, slot id 2 gets the
        // faded icon while an id of 0 or less keeps the normal add icon. Owners always see the
        // normal add icon.
        if(!isOwned) {
            if (watchFaceComplicationId > 0) {
                complicationButton.setImageDrawable(mDefaultAddComplicationInactiveDrawable)
            } else {
                complicationButton.setImageDrawable(mDefaultAddComplicationDrawable)
            }
        } else {
            complicationButton.setImageDrawable(mDefaultAddComplicationDrawable)
        }

        // Every fallback case hides the background, matching the hidden state set in initViews.
        complicationBg.visibility = View.INVISIBLE

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled chooser, another request code or missing data leaves the saved status and
        // the views unchanged.
        if (requestCode == COMPLICATION_CONFIG_REQUEST_CODE && resultCode == RESULT_OK && data != null) {

            // getParcelableExtra returns null when the extra is absent; a null is still saved and
            // sends the slot through the fallback in setVisibilityAndIcon.
            val complicationProviderInfo =
                data.getParcelableExtra<ComplicationProviderInfo>(
                    "android.support.wearable.complications.EXTRA_PROVIDER_INFO"
                )

            // mSelectedComplicationId still holds the slot set in
            // launchComplicationHelperActivity, so the result is stored and drawn for that slot.
            if (mSelectedComplicationId >= 0) {
                saveComplicationStatus(appContext, mSelectedComplicationId, complicationProviderInfo)
                updateComplicationViews(mSelectedComplicationId, complicationProviderInfo)
            }


        }
    }



}
