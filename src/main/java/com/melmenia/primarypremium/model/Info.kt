package com.melmenia.primarypremium.model

/**
 * What the phone gathers to show and send to the watch.
 */
class Info {
    var fitData: FitData? = null
}
