@file:JvmName("InfoPermissionFragmentKt")

package com.melmenia.primarypremium.intro.fragments

/**
 * A top-level const, compiled as a static field of InfoPermissionFragmentKt.
 */
const val TOTAL_PERMISSION_COUNT = 3
