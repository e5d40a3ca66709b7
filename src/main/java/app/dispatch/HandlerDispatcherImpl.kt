/*
 * Adapts an Android Handler to a coroutine dispatcher: dispatch posts blocks to the handler, and
 * delays and timeouts become delayed posts that cancellation or disposal removes again. Each
 * instance is paired with an immediate variant on the same handler and name, and that variant
 * skips the post when the caller already runs on the handler's looper.
 */
package app.dispatch

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.DisposableHandle
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

/**
 * Runs coroutines on [handler]. The immediate one runs a block in place when already on the
 * handler's looper.
 */
internal class HandlerDispatcherImpl private constructor(
    private val handler: Handler,
    private val name: String?,
    private val invokeImmediately: Boolean
) : HandlerDispatcher() {
    constructor(handler: Handler, name: String? = null) : this(handler, name, false)

    /**
     * An immediate instance returns itself, so asking it for immediate again never builds a third
     * object.
     */
    override val immediate: HandlerDispatcherImpl =
        if (invokeImmediately) this else HandlerDispatcherImpl(handler, name, true)

    /**
     * Looper.myLooper() is null on a thread with no looper, and that case also counts as needing
     * dispatch.
     */
    override fun isDispatchNeeded(context: CoroutineContext): Boolean =
        !invokeImmediately || Looper.myLooper() != handler.looper

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        val block = Runnable { continuation.resume(Unit) }
        handler.postDelayed(block, timeMillis.coerceAtMost(MAX_DELAY))
        continuation.invokeOnCancellation { handler.removeCallbacks(block) }
    }

    override fun invokeOnTimeout(timeMillis: Long, block: Runnable, context: CoroutineContext): DisposableHandle {
        handler.postDelayed(block, timeMillis.coerceAtMost(MAX_DELAY))
        return DisposableHandle { handler.removeCallbacks(block) }
    }

    override fun toString(): String {
        val label = name ?: handler.toString()
        return if (invokeImmediately) "$label.immediate" else label
    }

    private companion object {
        // A longer delay would overflow the handler's uptime arithmetic.
        const val MAX_DELAY = Long.MAX_VALUE / 2
    }
}
