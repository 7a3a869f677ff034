package core.metrics.performance.checker.common

abstract class PerformanceChecker {
    abstract fun start()
    abstract fun stop()
}
