/*
 * Gives tests the Robolectric application as MainApplication and its host as ExpoReactHost, both
 * read fresh on each access. launch starts whatever activity the manifest's launch intent names
 * and takes it through setup to resumed.
 */
package com.dalvolor.app

import android.app.Activity
import expo.modules.ExpoReactHost
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** The app as Android starts it from its manifest. */
object TestApp {
  val app get() = RuntimeEnvironment.getApplication() as MainApplication

  val host get() = app.reactHost as ExpoReactHost

  /** Opens the manifest's launcher activity and resumes it. */
  fun launch(): Activity {
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
    return Robolectric.buildActivity(type, intent).setup().get()
  }
}
