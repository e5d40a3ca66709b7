// Stand-in for Expo's module runtime errors (see ExpoReactHostFactory.kt).
package expo.modules.kotlin.exception

/**
 * Expo's versions are CodedExceptions; these aren't.
 */
object Exceptions {
  class ReactContextLost : IllegalStateException("The React context has been lost")

  class PermissionsModuleNotFound : IllegalStateException("The permissions module is not available")

  class MissingActivity : IllegalStateException("There is no current activity")
}
