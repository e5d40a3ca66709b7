// Stand-in for expo-splash-screen (Gradle source): no splash screen is drawn here.
package expo.modules.splashscreen

import android.app.Activity

object SplashScreenManager {
  /**
   * Expo installs the splash screen here; this is empty.
   */
  @JvmStatic fun registerOnActivity(activity: Activity) {}
}
