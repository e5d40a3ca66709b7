// Stand-in for React Native's Android host (its runtime needs native libraries that don't load on the
// JVM): the activity, its delegate, the application and host interfaces, and the runtime's loader.
package com.facebook.react

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

interface ReactPackage

interface ReactApplication {
  val reactHost: ReactHost
}

/** The React instance of an application: started once, told of the activity's lifecycle. */
interface ReactHost {
  /** Null until the host has started. */
  val currentReactContext: Context?

  fun start()

  fun destroy()

  fun onHostResume(activity: Activity)

  fun onHostPause(activity: Activity)

  fun onHostDestroy(activity: Activity)

  fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)

  /** True when JavaScript takes the back press. */
  fun onBackPressed(): Boolean
}

object ReactNativeApplicationEntryPoint {
  /** Set once the native runtime is loaded; a host can't start before. */
  @Volatile var loaded = false
    private set

  @JvmStatic
  fun loadReactNative(context: Context) {
    // Only sets the flag here; React Native's loader also loads its native libraries.
    loaded = true
  }
}

open class ReactActivityDelegate(private val activity: Activity?, val mainComponentName: String?) {
  protected open val reactHost: ReactHost?
    get() = (activity?.application as? ReactApplication)?.reactHost

  open fun onCreate(savedInstanceState: Bundle?) {
    // Only starts the host here; React Native's delegate also loads mainComponentName into a root
    // view shown as the content view.
    reactHost?.start()
  }

  open fun onResume() {
    reactHost?.onHostResume(activity!!)
  }

  open fun onPause() {
    reactHost?.onHostPause(activity!!)
  }

  open fun onDestroy() {
    reactHost?.onHostDestroy(activity!!)
  }

  open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    reactHost?.onActivityResult(activity!!, requestCode, resultCode, data)
  }

  open fun onBackPressed(): Boolean = reactHost?.onBackPressed() ?: false
}

abstract class ReactActivity : Activity() {
  private lateinit var delegate: ReactActivityDelegate

  protected open fun createReactActivityDelegate(): ReactActivityDelegate = ReactActivityDelegate(this, null)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    delegate = createReactActivityDelegate()
    delegate.onCreate(savedInstanceState)
  }

  override fun onResume() {
    super.onResume()
    delegate.onResume()
  }

  override fun onPause() {
    super.onPause()
    delegate.onPause()
  }

  override fun onDestroy() {
    super.onDestroy()
    delegate.onDestroy()
  }

  @Deprecated("Deprecated in Java")
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    delegate.onActivityResult(requestCode, resultCode, data)
  }

  @Deprecated("Deprecated in Java")
  override fun onBackPressed() {
    if (!delegate.onBackPressed()) invokeDefaultOnBackPressed()
  }

  /** What a back press does when JavaScript does not take it. */
  @Suppress("DEPRECATION")
  open fun invokeDefaultOnBackPressed() {
    super.onBackPressed()
  }
}
