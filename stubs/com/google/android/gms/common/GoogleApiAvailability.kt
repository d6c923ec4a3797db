// Stand-in for Google Play services' GoogleApiAvailability: the stand-in host is always present.
package com.google.android.gms.common

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface

class GoogleApiAvailability private constructor() {

    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS

    fun isUserResolvableError(errorCode: Int): Boolean =
        GoogleApiAvailabilityLight.getInstance().isUserResolvableError(errorCode)

    /** A plain dialog naming the error; cancelling it calls the listener. */
    fun getErrorDialog(
        activity: Activity,
        errorCode: Int,
        requestCode: Int,
        cancelListener: DialogInterface.OnCancelListener
    ): Dialog = AlertDialog.Builder(activity)
        .setMessage("Google Play services: " + GoogleApiAvailabilityLight.getInstance().getErrorString(errorCode))
        .setOnCancelListener(cancelListener)
        .create()

    companion object {
        private val instance = GoogleApiAvailability()

        @JvmStatic
        fun getInstance(): GoogleApiAvailability = instance
    }
}
