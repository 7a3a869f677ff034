/*
 * Watches the main thread for stalls: each checker runs a background loop that posts itself to the
 * main looper and then waits for its threshold. If the tick counter has not moved in that time,
 * the main thread is taken as blocked. The main thread's stack is then put into an AnrException
 * and sent to the listener, and the shared paused flag stops every loop. createCheckers builds the
 * checkers and installs an uncaught handler that pauses before passing the crash on. resume clears
 * the flag and restarts each checker held in started.
 */
package com.vk.metrics.performance.anr

import android.os.ConditionVariable
import android.os.Debug
import android.os.Handler
import android.os.Looper
import core.metrics.performance.checker.common.ExceptionExt
import core.metrics.performance.checker.common.PerformanceChecker
import com.vk.log.L
import com.vk.metrics.reporters.PerformanceReporter
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

class ANR(
    private val listener: AnrCallback
) {

    fun interface AnrCallback {
        fun onAnrDetected(duration: Long, throwable: Throwable)
    }

    private inner class AnrUncaughtHandler(
        private val default: Thread.UncaughtExceptionHandler =
            Thread.getDefaultUncaughtExceptionHandler()
    ) : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, ex: Throwable) {
            pause()
            default.uncaughtException(thread, ex)
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    @Volatile
    private var paused = false
    private val started: MutableSet<PerformanceChecker> = CopyOnWriteArraySet()

    /**
     * Returns an empty list while a debugger is attached. Otherwise it returns a 5000 ms checker,
     * plus a 400 ms one in detailed mode.
     */
    fun createCheckers(): ArrayList<PerformanceChecker> {
        val checkers: ArrayList<PerformanceChecker> = ArrayList()
        if (isDebuggerAttached()) {
            return checkers
        }
        checkers.add(ANRChecker(STABLE_THRESHOLD_MS))
        if (PerformanceReporter.isDetailedModeEnabled()) {
            checkers.add(ANRChecker(DEBUGGING_THRESHOLD_MS))
        }
        // Wraps whichever default handler is current at this call, so a crash pauses detection
        // before the earlier handler runs.
        Thread.setDefaultUncaughtExceptionHandler(AnrUncaughtHandler())
        return checkers
    }

    fun resume() {
        paused = false
        // A report or pause() ends the loops, so each started checker starts again.
        started.forEach { it.stop(); it.start() }
    }

    fun pause() {
        paused = true
    }

    private inner class ANRChecker(private val thresholdMs: Long): PerformanceChecker(), Runnable {

        private val executor: ScheduledExecutorService by lazy { newExecutor() }
        private val tickCounter: AtomicLong = AtomicLong(0L)
        private val condition: ConditionVariable = ConditionVariable()
        private var scheduled: ScheduledFuture<*>? = null

        override fun start() {
            started.add(this)
            // startImpl runs after a 4 second delay; the future is kept so stop can cancel it.
            scheduled = executor.schedule(Runnable(this::startImpl), 4L, TimeUnit.SECONDS)
        }

        private fun startImpl() {
            // A counter above zero means the loop was already launched since the last stop, so a
            // second start does nothing.
            if (tickCounter.get() > 0 || paused) {
                return
            }
            L.log("start ANR checker on variance $thresholdMs ms")
            // Closed so that block() waits the full threshold unless stop opens it.
            condition.close()
            tickCounter.incrementAndGet()
            executor.execute {
                // Each pass waits up to thresholdMs. condition.open() in stop() is the only thing
                // that ends the wait early, and it ends the loop.
                while (!paused && !isDebuggerAttached()) {
                    // Post a tick to the main thread; if it was not consumed within the threshold, the main thread is blocked
                    val lastTick = tickCounter.get()
                    mainHandler.post(this)
                    if (condition.block(thresholdMs)) break
                    // Example with 5000 ms: lastTick is 3. If run() did not get to run on the main
                    // thread within 5 s, the counter is still 3 and a report follows. If it did
                    // run, the counter is 4 and the loop goes on.
                    if (!paused && lastTick == tickCounter.get()) {
                        buildMainThreadException()?.let { exception ->
                            listener.onAnrDetected(thresholdMs, exception)
                            // The flag is shared, so one report halts every checker until resume.
                            paused = true
                        }
                    }
                }
            }
        }

        override fun stop() {
            // Cancels a pending start, ends the loop, drops queued ticks and resets the counter so
            // startImpl can run again.
            started.remove(this)
            scheduled?.cancel(true)
            condition.open()
            mainHandler.removeCallbacksAndMessages(this)
            tickCounter.set(0L)
        }

        override fun run() {
            if (!paused) {
                val localTick = tickCounter.incrementAndGet()
                // Keeps the counter below Long.MAX_VALUE: a value that reaches it wraps to 0.
                tickCounter.set(localTick % Long.MAX_VALUE)
            }
        }
    }

    /**
     * Returns null if building the exception fails. If reading the main thread's stack fails, the
     * exception keeps its own trace.
     */
    private fun buildMainThreadException(): AnrException? {
        return try {
            val mainThread = Looper.getMainLooper().thread
            AnrException(ExceptionExt.createDetails()).apply {
                try {
                    stackTrace = mainThread.stackTrace
                } catch (e: Exception) {
                    // ignored
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        private const val STABLE_THRESHOLD_MS = 5000L
        private const val DEBUGGING_THRESHOLD_MS = 400L

        private fun isDebuggerAttached(): Boolean {
            return Debug.isDebuggerConnected()
        }
    }
}
