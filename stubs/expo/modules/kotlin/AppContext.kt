// Stand-in for Expo's module runtime (see ExpoReactHostFactory.kt): the context that modules see, and
// promises.
package expo.modules.kotlin

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import expo.modules.interfaces.permissions.Permissions
import expo.modules.interfaces.permissions.PermissionsResponse
import expo.modules.interfaces.permissions.PermissionsResponseListener
import expo.modules.interfaces.permissions.PermissionsStatus
import expo.modules.kotlin.exception.Exceptions

class AppContext(context: Context) {
  val reactContext: Context? = context

  /** The resumed activity of the host, if any. */
  var currentActivity: Activity? = null

  val throwingActivity: Activity
    get() = currentActivity ?: throw Exceptions.MissingActivity()

  /** No dialog is shown here: each permission is answered from its grant state. */
  val permissions: Permissions? = object : Permissions {
    // Expo asks the user for ungranted permissions; this stub only reads the current grant state,
    // so an ungranted permission always comes back as DENIED.
    override fun askForPermissions(responseListener: PermissionsResponseListener, vararg permissions: String) {
      responseListener.onResult(permissions.associateWith {
        val granted = context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
        PermissionsResponse(if (granted) PermissionsStatus.GRANTED else PermissionsStatus.DENIED)
      })
    }
  }

  /** Receives what modules send as events, as JavaScript would. */
  var eventListener: ((name: String, body: Map<String, Any?>?) -> Unit)? = null
}

interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String?, cause: Throwable?)
}

/** The host's promise: what it was settled with, for the caller to read. */
class PromiseImpl : Promise {
  var settled = false
    private set
  var value: Any? = null
    private set
  var code: String? = null
    private set

  override fun resolve(value: Any?) {
    settled = true
    this.value = value
  }

  override fun reject(code: String, message: String?, cause: Throwable?) {
    settled = true
    this.code = code
    value = message
  }
}
