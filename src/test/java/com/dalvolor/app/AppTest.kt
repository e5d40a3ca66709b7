/*
 * Checks the app as Robolectric starts it. The Figtree family comes from its XML font resource,
 * and app.reactHost gives one host with no context yet. The launcher activity becomes current on a
 * host with the four modules in list order, and it finishes on back. Each network client is a new
 * object.
 */
package com.dalvolor.app

import android.graphics.Typeface
import com.dalvolor.app.TestApp.app
import com.dalvolor.app.TestApp.host
import com.facebook.react.common.assets.ReactFontManager
import com.facebook.react.modules.network.OkHttpClientProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
  @Test
  fun appStart() {
    val figtree = ReactFontManager.getInstance().getTypeface("Figtree", Typeface.NORMAL)
    assertEquals("res/font/xml_figtree.xml", shadowOf(figtree).fontDescription.familyName)
    assertSame(host, app.reactHost)
    assertNull(host.currentReactContext)
  }

  @Test
  fun mainScreen() {
    val activity = TestApp.launch()
    assertTrue(activity is MainActivity)
    assertSame(activity, host.appContext!!.currentActivity)
    assertEquals(
      listOf("GardeRexActivityRecognition", "GardeRexAppRestart", "GardeRexAutofill", "GardeRexBatteryOptimization"),
      host.modules.keys.toList(),
    )
    val answer = host.call("GardeRexBatteryOptimization", "isIgnoringBatteryOptimizations")
    println("Started ${activity.javaClass.name} with modules ${host.modules.keys}; isIgnoringBatteryOptimizations() = $answer")
    // Robolectric's power manager reports no exemption by default, so the module answers false.
    assertEquals(false, answer)

    @Suppress("DEPRECATION") activity.onBackPressed()
    assertTrue(activity.isFinishing)
  }

  @Test
  fun networkClients() {
    val first = OkHttpClientProvider.createClient()
    assertNotSame(first, OkHttpClientProvider.createClient())
    // A bare OkHttp builder has a ping interval of 0, so 10 000 ms shows that the clients come
    // from a factory set on the provider.
    assertEquals(10_000, first.pingIntervalMillis)
    assertTrue(first.retryOnConnectionFailure)
  }
}
