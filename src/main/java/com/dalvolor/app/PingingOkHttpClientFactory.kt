package com.dalvolor.app

import com.facebook.react.modules.network.OkHttpClientFactory
import com.facebook.react.modules.network.OkHttpClientProvider

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

/**
 * Network module client factory whose clients send a ping every 10 seconds.
 *
 * Registered in [MainApplication.onCreate].
 */
class PingingOkHttpClientFactory : OkHttpClientFactory {
  /**
   * Each call builds a new client with a 10-second interval.
   */
  override fun createNewNetworkModuleClient(): OkHttpClient =
      OkHttpClientProvider.createClientBuilder()
          .pingInterval(10, TimeUnit.SECONDS)
          .retryOnConnectionFailure(true)
          .build()
}
