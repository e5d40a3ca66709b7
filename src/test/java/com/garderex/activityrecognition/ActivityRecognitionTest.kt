/*
 * Exercises the activity recognition module through the host and the Play services client:
 * permission status and requests, starting and stopping transition updates, and the receiver that
 * turns a device result into onActivityTransition events. The client's static registrations map
 * holds what the device would hold, and sending to the registered PendingIntent plays a transition
 * result.
 */
package com.garderex.activityrecognition

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import com.dalvolor.app.TestApp
import com.dalvolor.app.TestApp.app
import com.dalvolor.app.TestApp.host
import com.google.android.gms.location.ActivityRecognitionClient
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import expo.modules.kotlin.PromiseImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActivityRecognitionTest {
  private val registrations = ActivityRecognitionClient.registrations

  @Before
  fun openApp() {
    // The map is static and outlives a test, so each test starts with no registrations.
    registrations.clear()
    TestApp.launch()
  }

  private fun call(function: String) = host.call("GardeRexActivityRecognition", function)

  private fun callAsync(function: String) = call(function) as PromiseImpl

  @Test
  fun module() {
    assertEquals("denied", call("getPermissionStatus"))
    assertEquals("denied", callAsync("requestPermission").value)
    assertEquals("E_PERMISSION_DENIED", callAsync("startTransitionUpdates").code)
    // Stopping fails too, because the client checks the permission for removal as well.
    assertEquals("E_STOP_FAILED", callAsync("stopTransitionUpdates").code)
    assertTrue(registrations.isEmpty())

    shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
    assertEquals("granted", call("getPermissionStatus"))
    assertEquals("granted", callAsync("requestPermission").value)
    val started = callAsync("startTransitionUpdates")
    assertTrue(started.settled && started.code == null)
    val transitions = registrations.values.single().transitions
    assertEquals(
      listOf(DetectedActivity.STILL, DetectedActivity.WALKING, DetectedActivity.RUNNING, DetectedActivity.ON_BICYCLE, DetectedActivity.IN_VEHICLE),
      transitions.map { it.activityType },
    )
    assertTrue(transitions.all { it.transitionType == ActivityTransition.ACTIVITY_TRANSITION_ENTER })
    assertEquals(null, callAsync("stopTransitionUpdates").code)
    assertTrue(registrations.isEmpty())
  }

  @Test
  fun receiver() {
    shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
    callAsync("startTransitionUpdates")
    val events = mutableListOf<Map<String, Any?>?>()
    // Records only the onActivityTransition bodies sent through the app context.
    host.appContext!!.eventListener = { name, body -> if (name == "onActivityTransition") events += body }
    val result = ActivityTransitionResult(listOf(
      ActivityTransitionEvent(DetectedActivity.STILL, ActivityTransition.ACTIVITY_TRANSITION_ENTER, 5_000_000_000),
      ActivityTransitionEvent(DetectedActivity.WALKING, ActivityTransition.ACTIVITY_TRANSITION_EXIT, 6_000_000_000),
      ActivityTransitionEvent(DetectedActivity.IN_VEHICLE, ActivityTransition.ACTIVITY_TRANSITION_ENTER, 7_000_000_000),
    ))
    // Plays the device by sending the result to the one PendingIntent the module registered.
    val device = { registrations.keys.single().send(app, 0, Intent().putExtra(ActivityTransitionResult.EXTRA, result)) }

    device()
    shadowOf(Looper.getMainLooper()).idle()
    // The WALKING exit yields no event; STILL is reported as still and IN_VEHICLE as moving, each
    // with its raw type.
    assertEquals(listOf("still" to "still", "moving" to "in_vehicle"), events.map { it!!["activity"] to it["rawType"] })
    val bootMs = System.currentTimeMillis() - SystemClock.elapsedRealtime()
    // elapsedRealtime counts from boot, so now minus it gives boot in wall time. The 5 s event
    // must land near boot plus 5 000 ms, e.g. boot at 40 000 gives 45 000, within 1 000 ms.
    assertEquals(5_000.0 + bootMs, events[0]!!["atMs"] as Double, 1_000.0)

    host.destroy()
    device()
    shadowOf(Looper.getMainLooper()).idle()
    // With the host destroyed, the receiver's result adds no event, so the count stays at two.
    assertEquals(2, events.size)
  }
}
