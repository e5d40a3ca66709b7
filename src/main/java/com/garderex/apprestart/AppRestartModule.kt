package com.garderex.apprestart

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * Exposes `restart()` to JS. The native side launches PhoenixActivity, which
 * starts the app's launch activity again, and immediately exits the process.
 */
class AppRestartModule : Module() {
    override fun definition() = ModuleDefinition {
        Name("GardeRexAppRestart")

        Function("restart") {
            // With no React context this throws instead of restarting; trigger exits the process,
            // so no value returns to JS.
            PhoenixActivity.trigger(appContext.reactContext ?: throw expo.modules.kotlin.exception.Exceptions.ReactContextLost())
        }
    }
}
