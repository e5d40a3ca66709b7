/*
 * Sends boot, package-replaced and activity-transition broadcasts to the manifest's receivers with
 * a tracking mode stored in the app's SQLite storage. It then checks the resume notification,
 * whether the React host was started, and the restart outcome row with its source. Each case
 * rewrites the storage first, which also clears the previous outcome.
 */
package com.dalvolor.app

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import com.dalvolor.app.TestApp.app
import com.dalvolor.app.TestApp.host
import com.garderex.activityrecognition.ActivityTransitionReceiver
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Boot resume and the tracking watchdog, through the manifest's receivers. */
@RunWith(RobolectricTestRunner::class)
class BootReceiverTest {
  private val manager get() = app.getSystemService(NotificationManager::class.java)!!
  private val notifications get() = shadowOf(manager)

  /**
   * Creates the key-value table if needed and leaves one row, the tracking mode, so any earlier
   * outcome is gone.
   */
  private fun store(mode: String) = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("ExpoSQLiteStorage"), null).use {
    it.execSQL("CREATE TABLE IF NOT EXISTS storage (key TEXT PRIMARY KEY, value TEXT)")
    it.execSQL("DELETE FROM storage")
    it.execSQL("INSERT INTO storage VALUES ('__tracking_mode', ?)", arrayOf(mode))
  }

  /**
   * Flag 0 is OPEN_READWRITE, so the database must already exist; the result is null when no
   * outcome row was written.
   */
  private fun outcome(): JSONObject? = SQLiteDatabase.openDatabase(app.getDatabasePath("ExpoSQLiteStorage").path, null, 0).use { db ->
    db.rawQuery("SELECT value FROM storage WHERE key = '__tracking_restart_outcome'", null).use {
      if (it.moveToFirst()) JSONObject(it.getString(0)) else null
    }
  }

  private fun broadcast(intent: Intent) {
    // setPackage makes the broadcast reach the app's manifest receivers, and idling the main
    // looper runs them before the asserts.
    app.sendBroadcast(intent.setPackage(app.packageName))
    shadowOf(Looper.getMainLooper()).idle()
  }

  @Test
  fun boot() {
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    broadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
    assertEquals(0, notifications.size())

    for (action in listOf(Intent.ACTION_BOOT_COMPLETED, "android.intent.action.QUICKBOOT_POWERON", Intent.ACTION_MY_PACKAGE_REPLACED)) {
      // Destroying the host each round makes every action start it anew, as the non-null context
      // and the boot outcome show.
      host.destroy()
      manager.cancelAll()
      // The mode is stored quoted here and unquoted as commute below; both resume, and only
      // all_day gets the all-day text.
      store("\"all_day\"")
      broadcast(Intent(action))
      val posted = notifications.allNotifications.single()
      assertEquals("pan-plus.route-tracking.resume", posted.channelId)
      assertEquals("Ruta pausada", shadowOf(posted).contentTitle)
      assertEquals("Toca para reanudar tu rastreo de ruta de todo el día.", shadowOf(posted).contentText)
      assertNotNull(host.currentReactContext)
      assertEquals("boot", outcome()!!.getString("source"))
      assertTrue(outcome()!!.getBoolean("success"))
    }

    manager.cancelAll()
    store("commute")
    broadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
    assertEquals("Toca para reanudar tu rastreo de ruta.", shadowOf(notifications.allNotifications.single()).contentText)

    manager.cancelAll()
    BootReceiver().onReceive(app, Intent(Intent.ACTION_SCREEN_ON))
    store("off")
    broadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
    assertEquals(0, notifications.size())
    // With mode off there is no notification and no restart, and because store cleared the old
    // outcome, no outcome row either.
    assertNull(outcome())
  }

  @Test
  fun watchdog() {
    store("all_day")
    val moving = ActivityTransitionResult(listOf(
      ActivityTransitionEvent(DetectedActivity.WALKING, ActivityTransition.ACTIVITY_TRANSITION_ENTER, 0),
    ))
    val transition = Intent(ActivityTransitionReceiver.ACTION_TRANSITION).putExtra(ActivityTransitionResult.EXTRA, moving)

    broadcast(transition)
    assertNotNull(host.currentReactContext)
    assertEquals("motion", outcome()!!.getString("source"))

    // The host now has a context, so the second transition restarts nothing and writes no outcome
    // after store cleared the old one.
    store("all_day")
    broadcast(transition)
    assertNull(outcome())
  }
}
