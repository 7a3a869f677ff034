/*
 * Drives ANR's checkers under Robolectric, holding or freeing the main thread through passTime,
 * and records ANR's reports and whatever reaches the default crash handler. setUp installs the
 * recording handler first and turns detailed mode on; ANR's own handler passes crashes on to the
 * recording one. tearDown pauses ANR and resets the shared flag.
 */
package com.vk.metrics.performance.anr

import android.os.Looper
import android.os.SystemClock
import com.vk.metrics.reporters.PerformanceReporter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ANRTest {
    /**
     * Copy-on-write lists allow appends from other threads while the test reads them.
     */
    private val reports = CopyOnWriteArrayList<Pair<Long, Throwable>>()
    private val crashes = CopyOnWriteArrayList<Throwable>()
    private lateinit var anr: ANR

    @Before
    fun setUp() {
        // A device always has a default handler; Robolectric has none.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        PerformanceReporter.detailedModeEnabled = true
        anr = ANR { duration, throwable -> reports.add(duration to throwable) }
    }

    @After
    fun tearDown() {
        anr.pause()
        PerformanceReporter.detailedModeEnabled = false
    }

    // The test runs on the main looper's thread, so it holds the main thread unless it idles the
    // looper. The checkers wait on Robolectric's clock, which moves only when the test moves it.
    private fun passTime(ms: Long, answer: Boolean) {
        // Works in 50 ms slices. Each slice sleeps in real time so the checker threads can run,
        // then either runs the due main-looper tasks while moving the clock 50 ms, or only moves
        // the clock. For example, 6000 ms is 120 slices.
        repeat((ms / 50).toInt()) {
            Thread.sleep(50)
            if (answer) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) else SystemClock.sleep(50)
        }
    }

    @Test
    fun heldMainThreadIsReportedOnceWithItsStack() {
        val checkers = anr.createCheckers()
        assertEquals(2, checkers.size)
        // Pausing and resuming before start must still leave the checkers reporting.
        anr.pause()
        anr.resume()
        checkers.forEach { it.start() }
        passTime(6000, answer = false)
        // Exactly one report, naming 400 ms, and its stack shows this method, which the held main
        // thread is running.
        val (duration, throwable) = reports.single()
        assertEquals(400L, duration)
        assertTrue(throwable is AnrException)
        assertTrue(throwable.stackTrace.any { it.methodName == "heldMainThreadIsReportedOnceWithItsStack" })

        // A report ends the 400 ms loop; only a restart by resume() reports at 400 ms again.
        anr.resume()
        passTime(5000, answer = false)
        assertEquals(400L, reports.last().first)
    }

    @Test
    fun stoppedCheckersReportNothing() {
        val checkers = anr.createCheckers()
        checkers.forEach { it.start() }
        passTime(4500, answer = true)
        checkers.forEach { it.stop() }
        // A further held second after stop gives no report.
        passTime(1000, answer = false)
        assertTrue(reports.isEmpty())
    }

    @Test
    fun answeringMainThreadIsNotReported() {
        anr.createCheckers().forEach { it.start() }
        passTime(6000, answer = true)
        assertTrue(reports.isEmpty())
    }

    @Test
    fun crashPausesCheckersAndReachesPreviousHandler() {
        val checkers = anr.createCheckers()
        val crash = RuntimeException("crash")
        // The installed handler is now ANR's: it passes the crash to the recording handler and
        // pauses the checkers, so 5 s of held main thread after start reports nothing.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        assertEquals(listOf(crash), crashes)
        checkers.forEach { it.start() }
        passTime(5000, answer = false)
        assertTrue(reports.isEmpty())

        PerformanceReporter.detailedModeEnabled = false
        // Without detailed mode, one checker is created instead of two.
        assertEquals(1, anr.createCheckers().size)
    }
}
