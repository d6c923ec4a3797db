// Stand-in for Google Fit's DailyTotalResult: a daily total read through the old client API.
package com.google.android.gms.fitness.result

import com.google.android.gms.common.api.Result
import com.google.android.gms.common.api.Status
import com.google.android.gms.fitness.data.DataSet

class DailyTotalResult internal constructor(val total: DataSet?, private val resultStatus: Status) : Result {

    override fun getStatus(): Status = resultStatus
}
