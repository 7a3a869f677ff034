/*
 * Checks that one event name passes through the two formatters differently: fabric leaves it
 * unchanged, while statlog rewrites it.
 */
package com.vk.metrics.formatter

import org.junit.Assert.assertEquals
import org.junit.Test

class EventNameFormattersTest {
    @Test
    fun fabricKeepsNameStatlogUnderscoresAndLowercases() {
        assertEquals("App.Start", EventNameFormatters.fabricFormatter("App.Start"))
        // For this input the dot becomes an underscore and both capitals become lowercase.
        assertEquals("app_start", EventNameFormatters.statlogFormatter("App.Start"))
    }
}
