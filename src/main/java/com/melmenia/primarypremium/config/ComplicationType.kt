/*
 * Names the three complication slots: a notification slot, then left and right.
 */
package com.melmenia.primarypremium.config

enum class ComplicationType {
    NOTIFICATION,
    LEFT,
    RIGHT
}
