// Stand-in for Google Fit's HistoryApi (the old GoogleApiClient API): reads the same history as
// HistoryClient.
package com.google.android.gms.fitness

import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.Status
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.result.DailyTotalResult

class HistoryApi internal constructor() {

    fun readDailyTotal(client: GoogleApiClient, dataType: DataType): PendingResult<DailyTotalResult> =
        PendingResult(DailyTotalResult(FitnessHistory.dailyTotal(dataType), Status.RESULT_SUCCESS))
}
