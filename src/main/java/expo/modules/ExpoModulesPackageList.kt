/*
 * Lists the Expo module classes for the host to instantiate. The host keys each class by its
 * definition's name in this order, so AppTest expects module names in the same order.
 */
package expo.modules

import com.garderex.activityrecognition.ActivityRecognitionModule
import com.garderex.apprestart.AppRestartModule
import com.garderex.autofill.AutofillModule
import com.garderex.batteryoptimization.BatteryOptimizationModule
import expo.modules.kotlin.modules.Module

/**
 * The app's Expo modules, as autolinking lists them.
 */
class ExpoModulesPackageList {
  fun getModulesList(): List<Class<out Module>> = listOf(
    ActivityRecognitionModule::class.java,
    AppRestartModule::class.java,
    AutofillModule::class.java,
    BatteryOptimizationModule::class.java,
  )
}
