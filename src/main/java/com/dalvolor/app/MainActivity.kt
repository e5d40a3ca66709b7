package com.dalvolor.app

import android.os.Bundle

import com.facebook.react.defaults.a_2
import com.facebook.react.defaults.b_2
import com.facebook.react.n_2
import com.facebook.react.r

import ed.d_2

import rb.o_2

class MainActivity : n_2() {

  override fun onCreate(savedInstanceState: Bundle?) {
    d_2.k(this)
    // Saved instance state is deliberately not restored.
    super.onCreate(null)
  }

  /**
   * Returns the name of the main component.
   */
  protected fun getMainComponentName(): String = "main"

  /**
   * Returns the activity delegate: a default delegate wrapped in [o_2].
   */
  override fun createReactActivityDelegate(): r =
      o_2(
          this,
          true,
          object :
              b_2(this, getMainComponentName(), a_2.a()) {})

  /**
   * On Android R and below, move the task to the background
   * instead of finishing the root activity.
   */
  override fun invokeDefaultOnBackPressed() {
    // Covers API 30 and below.
    if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.R) {
      if (!moveTaskToBack(false)) {
        // For non-root activities, use the default implementation to finish them.
        super.invokeDefaultOnBackPressed()
      }
      // Return so the default handler does not also run after the task moved back.
      return
    }

    // Use the default back button implementation on Android S and above.
    super.invokeDefaultOnBackPressed()
  }
}
