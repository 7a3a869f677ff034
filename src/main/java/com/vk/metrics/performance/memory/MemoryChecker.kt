/*
 * Samples heap use once per start. After a 45 second delay it takes the runtime's total minus free
 * memory, truncates it to whole megabytes, logs it and passes it to the memory tracker. stop does
 * nothing, so a sample that is already scheduled still runs.
 */
package com.vk.metrics.performance.memory

import android.app.ActivityManager
import android.content.Context
import core.metrics.performance.checker.common.PerformanceChecker
import com.vk.log.L
import com.vk.metrics.reporters.PerformanceReporter
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class MemoryChecker(context: Context): PerformanceChecker() {

    private val executor: ScheduledExecutorService by lazy { newExecutor() }
    private val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    private fun toMegabytes(value: Long): Int {
        // Divides by 1024 twice and truncates: 52,953,088 bytes is 50.5, reported as 50.
        return (value.toFloat() / 1024F / 1024F).toInt()
    }

    private fun usedMemoryBytes(): Long {
        return try {
            with(Runtime.getRuntime()) {
                totalMemory() - freeMemory()
            }
        } catch (e: Throwable) {
            // Any failure counts as 0 bytes, so 0 mb is reported.
            0L
        }
    }

    override fun start() {
        L.log("start memory checker")
        executor.schedule(Runnable {
            val usedMb = toMegabytes(usedMemoryBytes())
            L.log("application allocation $usedMb mb")
            PerformanceReporter.memoryTracker().reportAllocation(usedMb)
        }, 45000L, TimeUnit.MILLISECONDS)
    }

    override fun stop() {
        //do nothing
    }
}
