/*
 * Shares a mode flag and one MemoryTracker across threads; the volatile fields make a write on one
 * thread visible to reads on the others.
 */
package com.vk.metrics.reporters

object PerformanceReporter {
    /** Turned on by the app for the finer checks; off by default. */
    @Volatile
    var detailedModeEnabled = false

    private val memoryTracker = MemoryTracker()

    fun isDetailedModeEnabled() = detailedModeEnabled

    fun memoryTracker() = memoryTracker

    class MemoryTracker {
        /** The last allocation reported, in MB. */
        @Volatile
        var lastAllocationMb: Int? = null
            private set

        /**
         * Each report overwrites the last, so only the latest figure is kept.
         */
        fun reportAllocation(mb: Int) {
            lastAllocationMb = mb
        }
    }
}
