package com.dalvolor.app

import h7.f_2
import h7.g_2

import java.util.concurrent.TimeUnit

import pg.A_2

/**
 * Network module client factory whose clients send a ping every 10 seconds.
 *
 * Registered in [MainApplication.onCreate].
 */
class PingingOkHttpClientFactory : f_2 {
  /**
   * Each call builds a new client with a 10-second interval.
   */
  override fun createNewNetworkModuleClient(): A_2 =
      g_2.c()
          .O(10, TimeUnit.SECONDS)
          .R(true)
          .c()
}
