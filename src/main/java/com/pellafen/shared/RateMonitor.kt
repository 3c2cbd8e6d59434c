package com.pellafen.shared

import android.content.Context

/**
 * Settings of the in-app review request. AdActivity.onCreate records each launch and asks
 * for a review once enough launches, days since install and custom events are reached.
 */
class RateMonitor(val context: Context) {
  var installDaysMillis: Long = 0L
  var remindIntervalMillis: Long = 0L
  // Required count of each custom event, keyed by event name; none by default.
  val customEventsCounts: Map<String, Short> = emptyMap()

  companion object {
    @JvmStatic
    var instance: RateMonitor? = null
  }
}
