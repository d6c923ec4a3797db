/*
 * Top-level mutable state shared across the watch face: the screen center and scale used for
 * layout, plus battery, notification and fitness readings, each holding its default until
 * assigned.
 */
package com.melmenia.primarypremium.utility

var mCenterX                = 0F
var mCenterY                = 0F
var mScaleFactor            = 1F
var mWearBatteryLevel       = 100
var mPhoneBatteryLevel      = 100
var totalNotificationCount  = "0"
var steps                   = 0
var calorie                 = 0F
var distance                = 0F
var phoneSteps              = 0
var phoneCalorie            = 0F
var phoneDistance           = 0F
