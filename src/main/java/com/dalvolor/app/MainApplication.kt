/*
 * Sets up React Native before any screen loads: it registers a custom font, replaces the network
 * client factory, sets the new-architecture release level, loads React Native, then forwards
 * lifecycle events to Expo modules. The React host is built lazily from the autolinked package
 * list the first time it is accessed.
 */
package com.dalvolor.app

import android.app.Application
import android.content.res.Configuration

import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.common.assets.ReactFontManager
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.modules.network.OkHttpClientProvider

import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoReactHostFactory

class MainApplication : Application(), ReactApplication {

  override val reactHost: ReactHost by lazy {
    ExpoReactHostFactory.getDefaultReactHost(
      applicationContext,
      PackageList(this).packages,
    )
  }

  override fun onCreate() {
    super.onCreate()
    ReactFontManager.getInstance().addCustomFont(this, "Figtree", R.font.xml_figtree)
    // Register PingingOkHttpClientFactory so network module clients send periodic pings.
    OkHttpClientProvider.setOkHttpClientFactory(PingingOkHttpClientFactory())
    DefaultNewArchitectureEntryPoint.releaseLevel =
        try {
          // "stable" uppercased parses to STABLE; the catch also falls back to STABLE for an
          // unrecognized name.
          ReleaseLevel.valueOf("stable".uppercase())
        } catch (e: IllegalArgumentException) {
          ReleaseLevel.STABLE
        }
    // Runs after the font, client factory and release level are set, so loading starts with that
    // configuration in place.
    loadReactNative(this)
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Forwards configuration changes to Expo modules after the framework handles them.
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }
}
