/*
 * Calls the app restart, autofill and battery optimization modules through the host. Restart must
 * end the process, so exitStatus traps System.exit with a SecurityManager and returns the status.
 * The battery test plays the settings screen by feeding activity results back, and checks how the
 * module's single pending promise settles.
 */
package com.dalvolor.app

import android.app.Activity
import android.content.Intent
import android.os.PowerManager
import android.provider.Settings
import android.view.autofill.AutofillManager
import com.dalvolor.app.TestApp.app
import com.dalvolor.app.TestApp.host
import com.garderex.apprestart.PhoenixActivity
import expo.modules.kotlin.PromiseImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.security.Permission

/** The app restart, autofill and battery optimization modules, called as JavaScript does. */
@RunWith(RobolectricTestRunner::class)
class ModulesTest {
  /** Runs [block], trapping the process exit that it must end in; gives the exit status. */
  @Suppress("DEPRECATION", "removal")
  private fun exitStatus(block: () -> Unit): Int? {
    var status: Int? = null
    val previous = System.getSecurityManager()
    // Every permission check passes so the block runs normally, while an exit records its status
    // and throws instead of ending the JVM.
    System.setSecurityManager(object : SecurityManager() {
      override fun checkPermission(perm: Permission) {}

      override fun checkExit(code: Int) {
        status = code
        throw SecurityException("exit")
      }
    })
    try {
      block()
    } catch (e: Exception) {
      // Once an exit was recorded, the exception it raised is swallowed however it was wrapped;
      // with no exit, the failure is rethrown.
      if (status == null) throw e
    } finally {
      // Restored in finally so the trap never outlives the block.
      System.setSecurityManager(previous)
    }
    return status
  }

  @Test
  fun appRestart() {
    TestApp.launch()
    // restart starts PhoenixActivity in a new task, then exits with status 0.
    assertEquals(0, exitStatus { host.call("GardeRexAppRestart", "restart") })
    val phoenix = shadowOf(app).nextStartedActivity
    assertEquals(PhoenixActivity::class.java.name, phoenix.component!!.className)
    assertTrue(phoenix.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

    val controller = Robolectric.buildActivity(PhoenixActivity::class.java, phoenix)
    // Creating PhoenixActivity relaunches MainActivity over a cleared task, finishes itself and
    // also exits with 0.
    assertEquals(0, exitStatus { controller.create() })
    assertTrue(controller.get().isFinishing)
    val relaunch = shadowOf(app).nextStartedActivity
    assertEquals(MainActivity::class.java.name, relaunch.component!!.className)
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, relaunch.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
  }

  @Test
  fun autofill() {
    host.start()
    val call = { function: String -> host.call("GardeRexAutofill", function) }
    // Both functions give false with no activity or with autofill disabled, and true once
    // Robolectric's autofill manager is enabled.
    assertEquals(false, call("commitAutofillContext"))
    val activity = TestApp.launch()
    assertEquals(false, call("cancelAutofillContext"))
    shadowOf(activity.getSystemService(AutofillManager::class.java)).setEnabled(true)
    assertEquals(true, call("commitAutofillContext"))
    assertEquals(true, call("cancelAutofillContext"))
  }

  @Test
  fun batteryOptimization() {
    val power = shadowOf(app.getSystemService(PowerManager::class.java))
    val call = { function: String -> host.call("GardeRexBatteryOptimization", function) }
    host.start()
    // With no activity the request rejects, and settings open from the application context, which
    // Android requires to carry NEW_TASK.
    assertEquals("E_REQUEST_FAILED", (call("requestIgnoreBatteryOptimizations") as PromiseImpl).code)
    call("openBatteryOptimizationSettings")
    val fromContext = shadowOf(app).nextStartedActivity
    assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, fromContext.action)
    assertTrue(fromContext.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

    val activity = TestApp.launch()
    call("openBatteryOptimizationSettings")
    assertEquals(0, shadowOf(activity).nextStartedActivity.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    val request = call("requestIgnoreBatteryOptimizations") as PromiseImpl
    val started = shadowOf(activity).nextStartedActivityForResult
    assertEquals(51030, started.requestCode)
    assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started.intent.action)
    assertEquals("package:com.dalvolor.app", started.intent.dataString)
    // A second request while one is waiting is rejected, not queued.
    assertEquals("E_ALREADY_PENDING", (call("requestIgnoreBatteryOptimizations") as PromiseImpl).code)
    host.onActivityResult(activity, 1, Activity.RESULT_OK, null)
    // Request code 1 is not 51030, so this result is ignored and the first promise stays open.
    assertTrue(!request.settled)

    power.setIgnoringBatteryOptimizations(app.packageName, true)
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
    // Because the app is exempted before the matching result arrives, the pending promise resolves
    // true, and a later request resolves true at once.
    assertEquals(true, request.value)
    assertEquals(true, call("isIgnoringBatteryOptimizations"))
    assertEquals(true, (call("requestIgnoreBatteryOptimizations") as PromiseImpl).value)
  }
}
