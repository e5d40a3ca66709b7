package com.garderex.activityrecognition

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity

/**
 * Receives activity-transition updates and forwards them to the JS side via
 * the currently bound expo module.
 *
 * If no module is bound when the receiver fires, the event is dropped
 * silently.
 */
class ActivityTransitionReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    // Broadcasts with any other action are ignored, so this receiver can share its filter without
    // misreading unrelated intents.
    if (intent.action != ACTION_TRANSITION) return
    if (!ActivityTransitionResult.hasResult(intent)) return

    val result = ActivityTransitionResult.extractResult(intent) ?: return
    // Read once so every event in this batch goes to the same module even if it is unbound
    // mid-loop; when null, events are dropped but the stale-session repair below still runs.
    val module = boundModule

    for (event in result.transitionEvents) {
      // Only forward ENTER events.
      if (event.transitionType != ActivityTransition.ACTIVITY_TRANSITION_ENTER) continue

      // Types missing from rawTypeName become "unknown" here but still count as "moving" below.
      val activityName = rawTypeName(event.activityType)
      // Collapse every activity other than still into "moving".
      val activity = if (event.activityType == DetectedActivity.STILL) "still" else "moving"

      // On a motion signal, repair the tracking session if it has gone stale.
      if (activity == "moving") {
        // A failing repair is only logged, so the remaining events are still emitted.
        try {
          com.garderex.trackingwatchdog.TrackingRestartHelper.checkAndRepairIfStale(
            context.applicationContext,
            "motion",
          )
        } catch (e: Exception) {
          android.util.Log.w(TAG, "checkAndRepairIfStale failed: ${e.message}")
        }
      }

      // elapsedRealtimeNanos → wall-clock ms so the JS side has a unix
      // timestamp to attach to the synthetic location point.
      val transitionTsUnixMs =
        event.elapsedRealTimeNanos / 1_000_000.0 +
            (System.currentTimeMillis() - SystemClock.elapsedRealtime())

      // The event's time since boot plus the wall-clock time at boot, e.g. 5_000_000_000 ns is
      // 5_000 ms, plus boot at 1_000_000 ms gives 1_005_000.
      module?.emitTransition(activity, activityName, transitionTsUnixMs)
    }
  }

  /**
   * Maps the DetectedActivity int constant to a readable string.
   */
  private fun rawTypeName(type: Int): String = when (type) {
    DetectedActivity.IN_VEHICLE -> "in_vehicle"
    DetectedActivity.ON_BICYCLE -> "on_bicycle"
    DetectedActivity.WALKING -> "walking"
    DetectedActivity.RUNNING -> "running"
    DetectedActivity.STILL -> "still"
    else -> "unknown"
  }

  companion object {
    const val ACTION_TRANSITION = "com.garderex.activityrecognition.ACTION_TRANSITION"
    private const val TAG = "GardeRexActivityTransition"

    /**
     * Module that transitions are forwarded to; null when none is bound.
     */
    @Volatile var boundModule: ActivityRecognitionModule? = null
  }
}
