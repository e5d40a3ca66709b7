/*
 * Gives the React host its package list, which here is only the Expo modules package, built anew
 * on every read.
 */
package com.facebook.react

import android.app.Application
import expo.modules.ExpoModulesPackage

/**
 * The app's React packages, as autolinking lists them.
 */
class PackageList(private val application: Application) {
  val packages: List<ReactPackage>
    get() = listOf(ExpoModulesPackage())
}
