/*
 * Builds Handler-backed coroutine dispatchers, one for the main looper and others from a caller's
 * Handler, and creates Handlers that can skip sync barriers when asked.
 */
package app.dispatch

import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object HandlerDispatchers {
    @JvmField
    val main: HandlerDispatcher? = runCatching {
        HandlerDispatcherImpl(createHandler(Looper.getMainLooper(), async = true))
    }.getOrNull()

    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler {
        if (async) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                // On API 28 and above, the static Handler.createAsync is looked up and invoked by
                // reflection, with null as the receiver.
                val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)

                return method.invoke(null, looper) as Handler
            } else {
                try {
                    // Below API 28, this tries the three-argument constructor with async set to
                    // true; if that constructor is absent, control falls through to a plain
                    // Handler.
                    val constructor = Handler::class.java.getDeclaredConstructor(
                        Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType
                    )
                    return constructor.newInstance(looper, null, true)
                } catch (_: NoSuchMethodException) {
                }
            }
        }
        // Reached when async is false or when the async constructor was not found.
        return Handler(looper)
    }

    @Volatile
    private var choreographer: Choreographer? = null

    @JvmStatic
    fun from(handler: Handler, name: String? = null): HandlerDispatcher = HandlerDispatcherImpl(handler, name)

}
