// Stand-in for Google Fit's RecordingClient: subscribing succeeds; the stand-in host has no sensors, so
// nothing is recorded into the history by itself (HistoryClient.insertData stores data).
package com.google.android.gms.fitness

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class RecordingClient internal constructor(context: Context, account: GoogleSignInAccount) {

    fun subscribe(dataType: DataType): Task<Void> = Tasks.forResult(null)
}
