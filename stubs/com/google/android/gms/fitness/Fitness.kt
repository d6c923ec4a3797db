// Stand-in for Google Fit's Fitness entry point: clients for the new API, APIs for GoogleApiClient.
package com.google.android.gms.fitness

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Api

object Fitness {

    @JvmField
    val HISTORY_API = Api("Fitness.HISTORY_API")

    @JvmField
    val RECORDING_API = Api("Fitness.RECORDING_API")

    @JvmField
    val HistoryApi = com.google.android.gms.fitness.HistoryApi()

    @JvmStatic
    fun getHistoryClient(context: Context, account: GoogleSignInAccount): HistoryClient = HistoryClient(context, account)

    @JvmStatic
    fun getRecordingClient(context: Context, account: GoogleSignInAccount): RecordingClient = RecordingClient(context, account)
}
