// Stand-in for Expo's permissions interfaces (see ExpoReactHostFactory.kt).
package expo.modules.interfaces.permissions

/**
 * Unlike Expo, this stub has no UNDETERMINED.
 */
enum class PermissionsStatus { GRANTED, DENIED }

data class PermissionsResponse(val status: PermissionsStatus)

fun interface PermissionsResponseListener {
  fun onResult(result: Map<String, PermissionsResponse>)
}

interface Permissions {
  fun askForPermissions(responseListener: PermissionsResponseListener, vararg permissions: String)
}
