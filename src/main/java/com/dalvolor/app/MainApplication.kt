package com.dalvolor.app

import android.app.Application
import android.content.res.Configuration

import com.facebook.react.I_2
import com.facebook.react.defaults.a_2
import com.facebook.react.g_2
import com.facebook.react.t_2
import com.facebook.react.w_2

import oe.k_2

import rb.h_2

class MainApplication : Application(), t_2 {

  override val reactHost: w_2 by k_2.a {
    h_2.b(
      applicationContext,
      g_2(this).a(),
    )
  }

  override fun onCreate() {
    super.onCreate()
    K6.a_2.c().d(this, "Figtree", R.font.xml_figtree)
    // Register PingingOkHttpClientFactory so network module clients send periodic pings.
    h7.g_2.g(PingingOkHttpClientFactory())
    a_2.e(
        try {
          // "stable".uppercase() gives STABLE. valueOf throws IllegalArgumentException for an
          // unknown name, so both branches yield STABLE.
          H6.d_2.valueOf("stable".uppercase())
        } catch (e: IllegalArgumentException) {
          H6.d_2.STABLE
        },
    )
    I_2.a(this)
    rb.a_2.b(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Forward the new configuration after the framework has applied it.
    rb.a_2.c(this, newConfig)
  }
}
