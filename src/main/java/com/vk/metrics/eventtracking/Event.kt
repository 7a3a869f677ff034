/*
 * Carries one event to Tracker.track; params defaults to an empty map and both crash flags to
 * false, so Event(name) is a plain event whose text is just its name.
 */
package com.vk.metrics.eventtracking

/**
 * A named event with its params. A crash key is stored as a key, a crash log is written to the crash
 * log; both store the text of [toString].
 */
class Event(private val name: String,
            private val params: Map<String, Any> = emptyMap(),
            private val crashKey: Boolean = false,
            private val crashLog: Boolean = false) {
    fun name() = name
    fun params() = params
    fun isCrashKey() = crashKey
    fun isCrashLog() = crashLog

    // The name followed by the params, such as "open_chat {peer_id=5}", or the name alone.
    override fun toString() = if (params.isEmpty()) name else "$name $params"
}
