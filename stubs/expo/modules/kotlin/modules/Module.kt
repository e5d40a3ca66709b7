// Stand-in for Expo's module runtime (see ExpoReactHostFactory.kt): modules and their definition DSL.
package expo.modules.kotlin.modules

import android.app.Activity
import android.content.Intent
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise

abstract class Module {
  /** Set by the host before the definition is read. */
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinitionData

  fun sendEvent(name: String, body: Map<String, Any?>? = null) {
    appContext.eventListener?.invoke(name, body)
  }
}

data class OnActivityResultPayload(val requestCode: Int, val resultCode: Int, val data: Intent?)

fun ModuleDefinition(block: ModuleDefinitionData.() -> Unit) = ModuleDefinitionData().apply(block)

@Suppress("FunctionName")
class ModuleDefinitionData {
  var name = ""
    private set
  var onCreate: (() -> Unit)? = null
    private set
  var onDestroy: (() -> Unit)? = null
    private set
  var onActivityResult: ((Activity, OnActivityResultPayload) -> Unit)? = null
    private set
  val functions = HashMap<String, () -> Any?>()
  val asyncFunctions = HashMap<String, (Promise) -> Unit>()

  fun Name(name: String) {
    this.name = name
  }

  /** The events that JavaScript may listen to; sendEvent delivers them. */
  fun Events(vararg names: String) {}

  fun OnCreate(body: () -> Unit) {
    onCreate = body
  }

  fun OnDestroy(body: () -> Unit) {
    onDestroy = body
  }

  fun OnActivityResult(body: (Activity, OnActivityResultPayload) -> Unit) {
    onActivityResult = body
  }

  /**
   * Expo also accepts bodies with typed arguments, but this stub takes only bodies without
   * arguments, and AsyncFunction bodies get just the promise.
   */
  fun Function(name: String, body: () -> Any?) {
    functions[name] = body
  }

  fun AsyncFunction(name: String, body: (Promise) -> Unit) {
    asyncFunctions[name] = body
  }
}
