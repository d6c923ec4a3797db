/*
 * Holder of a title, subtitle, image id, fixed value and id.
 */
package com.melmenia.primarypremium.model

class FitDataSource(var title: String?, var subtitle: String, var imageId: Int, val value: String, var id: Int) {
}
