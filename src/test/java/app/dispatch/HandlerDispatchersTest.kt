/*
 * Drives the main-looper dispatcher against Robolectric's paused main looper. A launched coroutine
 * runs only when the looper idles, and its one-second delay resumes only once virtual time reaches
 * 1 000 ms. A cancelled delay leaves nothing scheduled, the immediate variant runs in place, and
 * toString appends .immediate to the name.
 */
package app.dispatch

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HandlerDispatchersTest {
  private val looper = shadowOf(Looper.getMainLooper())

  @Test
  fun dispatchers() {
    val main = HandlerDispatchers.main!!
    val steps = mutableListOf<String>()
    val job = GlobalScope.launch(main) {
      steps += if (Looper.myLooper() == Looper.getMainLooper()) "main" else "elsewhere"
      delay(1_000)
      steps += "resumed"
    }
    // launch only posted the block, so nothing has run until the looper idles.
    assertEquals(listOf<String>(), steps)
    looper.idle()
    assertEquals(listOf("main"), steps)
    looper.idleFor(Duration.ofMillis(999))
    assertEquals(listOf("main"), steps)
    looper.idleFor(Duration.ofMillis(1))
    assertEquals(listOf("main", "resumed"), steps)
    assertTrue(job.isCompleted)

    val waiting = GlobalScope.launch(main, CoroutineStart.UNDISPATCHED) { delay(5_000) }
    // UNDISPATCHED runs up to delay at once, which queues the 5 000 ms resume without an idle.
    assertTrue(looper.nextScheduledTaskTime > Duration.ZERO)
    waiting.cancel()
    looper.idle()
    assertEquals(Duration.ZERO, looper.nextScheduledTaskTime)

    GlobalScope.launch(main.immediate) { steps += "in place" }
    assertEquals("in place", steps.last())
    assertEquals("name", HandlerDispatchers.from(Handler(Looper.getMainLooper()), "name").toString())
    assertEquals("name.immediate", HandlerDispatchers.from(Handler(Looper.getMainLooper()), "name").immediate.toString())
  }
}
