// Stand-in for Google Fit's HistoryClient: reads daily totals from, and inserts data into, the one
// in-process history.
package com.google.android.gms.fitness

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class HistoryClient internal constructor(context: Context, account: GoogleSignInAccount) {

    fun readDailyTotal(dataType: DataType): Task<DataSet> = Tasks.forResult(FitnessHistory.dailyTotal(dataType))

    fun insertData(dataSet: DataSet): Task<Void> {
        FitnessHistory.insert(dataSet)
        return Tasks.forResult(null)
    }
}
