// Stand-in for Expo's React host (Expo's runtime is Gradle and NDK source): the host that holds the
// Expo modules of the app's list, the activity delegate wrapper and the lifecycle dispatcher.
package expo.modules

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.ReactPackage
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.PromiseImpl
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData
import expo.modules.kotlin.modules.OnActivityResultPayload

object ExpoReactHostFactory {
  @JvmStatic
  fun getDefaultReactHost(context: Context, packageList: List<ReactPackage>): ReactHost =
    ExpoReactHost(context, packageList)
}

/** Hands the app's Expo modules to the host. */
class ExpoModulesPackage : ReactPackage {
  val modules: List<Class<out Module>>
    get() = ExpoModulesPackageList().getModulesList()
}

class ExpoReactHost(private val context: Context, private val packages: List<ReactPackage>) : ReactHost {
  var appContext: AppContext? = null
    private set

  /** The definitions of the created modules, by module name. */
  val modules = LinkedHashMap<String, ModuleDefinitionData>()

  override val currentReactContext: Context?
    get() = appContext?.reactContext

  override fun start() {
    check(ReactNativeApplicationEntryPoint.loaded) { "React Native is not loaded" }
    if (appContext != null) return
    val app = AppContext(context)
    appContext = app
    for (type in packages.filterIsInstance<ExpoModulesPackage>().flatMap { it.modules }) {
      val module = type.getDeclaredConstructor().newInstance()
      module.appContext = app
      val definition = module.definition()
      modules[definition.name] = definition
      definition.onCreate?.invoke()
    }
  }

  override fun destroy() {
    modules.values.forEach { it.onDestroy?.invoke() }
    modules.clear()
    appContext = null
  }

  override fun onHostResume(activity: Activity) {
    appContext?.currentActivity = activity
  }

  override fun onHostPause(activity: Activity) {}

  override fun onHostDestroy(activity: Activity) {
    if (appContext?.currentActivity == activity) appContext?.currentActivity = null
  }

  override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    val payload = OnActivityResultPayload(requestCode, resultCode, data)
    modules.values.forEach { it.onActivityResult?.invoke(activity, payload) }
  }

  /**
   * Always false here, so back always goes to the default; React Native's host, once running,
   * sends it to JavaScript and returns true.
   */
  override fun onBackPressed(): Boolean = false

  /**
   * Calls a module's function as JavaScript does: gives a Function's value, or the promise that an
   * AsyncFunction settles (an exception it throws rejects it).
   */
  fun call(module: String, function: String): Any? {
    val definition = modules[module] ?: throw IllegalArgumentException("No native module $module")
    definition.functions[function]?.let { return it() }
    val body = definition.asyncFunctions[function]
      ?: throw IllegalArgumentException("No function $function in $module")
    return PromiseImpl().also { promise ->
      try {
        body(promise)
      } catch (e: Exception) {
        promise.reject("ERR_UNEXPECTED", e.message, e)
      }
    }
  }
}

class ReactActivityDelegateWrapper(
  activity: Activity,
  val isNewArchitectureEnabled: Boolean,
  private val delegate: ReactActivityDelegate,
) : ReactActivityDelegate(activity, delegate.mainComponentName) {
  /**
   * Only forwards here; Expo's wrapper also calls its packages' activity lifecycle listeners.
   */
  override fun onCreate(savedInstanceState: android.os.Bundle?) = delegate.onCreate(savedInstanceState)

  override fun onResume() = delegate.onResume()

  override fun onPause() = delegate.onPause()

  override fun onDestroy() = delegate.onDestroy()

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
    delegate.onActivityResult(requestCode, resultCode, data)

  override fun onBackPressed() = delegate.onBackPressed()
}

/** The app's packages register no application listeners, so there is nothing to tell. */
object ApplicationLifecycleDispatcher {
  @JvmStatic fun onApplicationCreate(application: Application) {}

  @JvmStatic fun onConfigurationChanged(application: Application, newConfig: Configuration) {}
}
