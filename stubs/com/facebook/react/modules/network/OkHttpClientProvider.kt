// Stand-in for React Native's networking client provider (see ReactNative.kt).
package com.facebook.react.modules.network

import okhttp3.OkHttpClient

interface OkHttpClientFactory {
  fun createNewNetworkModuleClient(): OkHttpClient
}

object OkHttpClientProvider {
  @Volatile private var factory: OkHttpClientFactory? = null

  @JvmStatic
  fun setOkHttpClientFactory(factory: OkHttpClientFactory) {
    this.factory = factory
  }

  /**
   * Bare builder here; React Native's also sets cookie jar and timeouts.
   */
  @JvmStatic fun createClientBuilder(): OkHttpClient.Builder = OkHttpClient.Builder()

  /** How the networking asks for a client: the registered factory's, else a plain builder's. */
  @JvmStatic
  fun createClient(): OkHttpClient = factory?.createNewNetworkModuleClient() ?: createClientBuilder().build()
}
