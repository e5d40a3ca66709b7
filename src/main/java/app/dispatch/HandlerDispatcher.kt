package app.dispatch

import bg.L0_2
import bg.Y_2

/**
 * Sealed, so only code in this package and module can subclass it.
 */
sealed class HandlerDispatcher : L0_2(), Y_2 {
    abstract fun immediate(): HandlerDispatcher
}
