/*
 * Event name mappers: one returns names unchanged, the other turns dots into underscores and
 * lowercases them.
 */
package com.vk.metrics.formatter

object EventNameFormatters {

    val fabricFormatter: (String) -> String = { event -> event }
    val statlogFormatter: (String) -> String = { event -> event.replace(".", "_").toLowerCase() }
}
