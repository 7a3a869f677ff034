/*
 * Base for checkers that an owner starts and stops; subclasses schedule their work on executors
 * from newExecutor, so an idle checker keeps no thread alive.
 */
package core.metrics.performance.checker.common

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

abstract class PerformanceChecker {
    abstract fun start()
    abstract fun stop()

    /** One worker thread, which ends after a second idle; the next task starts a new one. */
    protected fun newExecutor(): ScheduledExecutorService =
            ScheduledThreadPoolExecutor(1).apply { setKeepAliveTime(1L, TimeUnit.SECONDS); allowCoreThreadTimeOut(true) }
}
