package com.garderex.batteryoptimization

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * Bridges PowerManager.isIgnoringBatteryOptimizations() and the
 * REQUEST_IGNORE_BATTERY_OPTIMIZATIONS intent to JS.
 *
 * Surface:
 *   isIgnoringBatteryOptimizations(): boolean
 *   requestIgnoreBatteryOptimizations(): Promise<boolean>  - opens system dialog,
 *                                                            resolves with the
 *                                                            updated state on
 *                                                            activity result
 *   openBatteryOptimizationSettings(): void  - opens the system battery
 *                                              optimization settings screen
 *
 * The activity-result callback re-reads PowerManager state rather than
 * relying on the dialog's resultCode.
 */
class BatteryOptimizationModule : Module() {
  /**
   * Pending promise from the most recent requestIgnoreBatteryOptimizations
   * call. Only one request may be outstanding at a time; the single
   * ON_ACTIVITY_RESULT listener registered at definition-time resolves it.
   */
  private var pendingPromise: Promise? = null

  private val context
    get() = appContext.reactContext ?: throw Exceptions.ReactContextLost()

  private fun isIgnoringNow(): Boolean {
    // Without a PowerManager this reports false, so a request would still open the dialog.
    val pm = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
      ?: return false
    return pm.isIgnoringBatteryOptimizations(context.packageName)
  }

  override fun definition() = ModuleDefinition {
    Name("GardeRexBatteryOptimization")

    Function("isIgnoringBatteryOptimizations") {
      isIgnoringNow()
    }

    // startActivityForResult opens the system "Ignore Battery Optimisations"
    // dialog; the ON_ACTIVITY_RESULT listener below resolves the pending
    // promise with isIgnoringNow() read at that moment.
    AsyncFunction("requestIgnoreBatteryOptimizations") { promise: Promise ->
      if (isIgnoringNow()) {
        promise.resolve(true)
        return@AsyncFunction
      }
      // A second call is rejected rather than replacing the stored promise, which would leave the
      // first one unresolved forever.
      if (pendingPromise != null) {
        promise.reject(
          "E_ALREADY_PENDING",
          "A battery-optimization request is already in flight",
          null,
        )
        return@AsyncFunction
      }
      val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
        // The request dialog has to name the app, so the intent carries a "package:" URI with this
        // package.
        data = Uri.parse("package:${context.packageName}")
      }
      try {
        // This is set before starting so the result listener finds it. On failure it is cleared so
        // later calls don't hit E_ALREADY_PENDING forever.
        pendingPromise = promise
        appContext.throwingActivity.startActivityForResult(intent, REQUEST_CODE)
      } catch (error: Throwable) {
        pendingPromise = null
        promise.reject("E_REQUEST_FAILED", error.message ?: "requestIgnoreBatteryOptimizations failed", error)
      }
    }

    Function("openBatteryOptimizationSettings") {
      val intent = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
      val activity: Activity? = appContext.currentActivity
      if (activity != null) {
        activity.startActivity(intent)
      } else {
        // Starting from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
      }
    }

    // Resolves the current pendingPromise (if any) when our request code
    // comes back.
    OnActivityResult { _, payload ->
      if (payload.requestCode == REQUEST_CODE) {
        pendingPromise?.resolve(isIgnoringNow())
        // Clearing it allows the next request. Results with other request codes leave the pending
        // promise untouched.
        pendingPromise = null
      }
    }
  }

  companion object {
    private const val REQUEST_CODE = 51030
  }
}
