/*
 * Starts MemoryChecker and polls the shared MemoryTracker around the 45-second mark in real time:
 * at 44 s nothing is reported, and by 46 s a positive figure in MB is.
 */
package com.vk.metrics.performance.memory

import com.vk.metrics.reporters.PerformanceReporter
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MemoryCheckerTest {
    @Test
    fun reportsHeapInUse45SecondsAfterStart() {
        MemoryChecker(RuntimeEnvironment.getApplication()).start()
        Thread.sleep(44000)
        assertNull(PerformanceReporter.memoryTracker().lastAllocationMb)
        Thread.sleep(2000)
        assertTrue(PerformanceReporter.memoryTracker().lastAllocationMb!! > 0)
    }
}
