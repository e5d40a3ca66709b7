package com.garderex.autofill

import android.os.Build
import android.view.autofill.AutofillManager
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * Native AutofillManager bindings for JS.
 *
 *   commitAutofillContext()  : commits the current autofill session.
 *   cancelAutofillContext()  : cancels the current autofill session.
 *
 * Both return false on Android < 8.0 (autofill API landed in O), when
 * there is no current activity, or when autofill is not enabled.
 */
class AutofillModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("GardeRexAutofill")

    Function("commitAutofillContext") {
      // This check must come before any AutofillManager use because that API only exists from
      // Android 8.0.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return@Function false
      // Uses the current activity rather than the app context because the session belongs to the
      // foreground window.
      val ctx = appContext.currentActivity ?: return@Function false
      val mgr = ctx.getSystemService(AutofillManager::class.java) ?: return@Function false
      if (!mgr.isEnabled) return@Function false
      // true only means commit was requested, not that any data was saved.
      mgr.commit()
      true
    }

    Function("cancelAutofillContext") {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return@Function false
      val ctx = appContext.currentActivity ?: return@Function false
      val mgr = ctx.getSystemService(AutofillManager::class.java) ?: return@Function false
      if (!mgr.isEnabled) return@Function false
      mgr.cancel()
      true
    }
  }
}
