// Stand-in for Google Play services' activity recognition (a service on the device). The client keeps
// the registrations that the device would hold; a result travels in an Intent extra, so a caller playing
// the device can send one to the registered PendingIntent.
package com.google.android.gms.location

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.google.android.gms.tasks.Task
import java.io.Serializable

object ActivityRecognition {
  @JvmStatic fun getClient(context: Context) = ActivityRecognitionClient(context)
}

class ActivityRecognitionClient(private val context: Context) {
  fun requestActivityTransitionUpdates(request: ActivityTransitionRequest, pendingIntent: PendingIntent) =
    whenPermitted { registrations[pendingIntent] = request }

  fun removeActivityTransitionUpdates(pendingIntent: PendingIntent) =
    whenPermitted { registrations.remove(pendingIntent) }

  /** Like the device, both calls need the ACTIVITY_RECOGNITION permission. */
  private fun whenPermitted(change: () -> Unit): Task<Void?> {
    val permission = context.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION)
    if (permission != PackageManager.PERMISSION_GRANTED) {
      return Task.forException(SecurityException("ACTIVITY_RECOGNITION is not granted"))
    }
    change()
    return Task.forResult(null)
  }

  companion object {
    /** Each registered PendingIntent with its request. */
    val registrations = LinkedHashMap<PendingIntent, ActivityTransitionRequest>()
  }
}

class ActivityTransition private constructor(val activityType: Int, val transitionType: Int) {
  class Builder {
    /**
     * Defaults to STILL and ENTER here; Play services' builder has no defaults, and its build()
     * fails when either is unset.
     */
    private var activityType = DetectedActivity.STILL
    private var transitionType = ACTIVITY_TRANSITION_ENTER

    fun setActivityType(activityType: Int) = apply { this.activityType = activityType }

    fun setActivityTransition(transitionType: Int) = apply { this.transitionType = transitionType }

    fun build() = ActivityTransition(activityType, transitionType)
  }

  companion object {
    const val ACTIVITY_TRANSITION_ENTER = 0
    const val ACTIVITY_TRANSITION_EXIT = 1
  }
}

class ActivityTransitionRequest(val transitions: List<ActivityTransition>)

class ActivityTransitionEvent(val activityType: Int, val transitionType: Int, val elapsedRealTimeNanos: Long) :
  Serializable

/**
 * Serializable here so that an Intent extra can carry it; Play services' result is a Parcelable.
 */
class ActivityTransitionResult(val transitionEvents: List<ActivityTransitionEvent>) : Serializable {
  companion object {
    const val EXTRA = "com.google.android.gms.location.ActivityTransitionResult"

    @JvmStatic fun hasResult(intent: Intent?) = intent?.hasExtra(EXTRA) == true

    @Suppress("DEPRECATION")
    @JvmStatic fun extractResult(intent: Intent) = intent.getSerializableExtra(EXTRA) as? ActivityTransitionResult
  }
}

object DetectedActivity {
  const val IN_VEHICLE = 0
  const val ON_BICYCLE = 1
  const val STILL = 3
  const val WALKING = 7
  const val RUNNING = 8
}
