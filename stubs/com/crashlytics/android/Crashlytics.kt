// Stand-in for the Crashlytics kit, which is not rebuilt here: it keeps in memory what it is given and
// sends nothing.
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit() {
    /**
     * Works without Fabric.with; real Crashlytics ignores calls before initialization.
     */
    companion object {
        var userId: String? = null
        var userName: String? = null
        val keys = mutableMapOf<String, String?>()
        val logs = mutableListOf<String>()
        val exceptions = mutableListOf<Throwable?>()

        fun b(id: String?) { userId = id }
        fun c(name: String?) { userName = name }
        fun a(message: String) { logs.add(message) }
        fun setString(key: String, value: String?) { keys[key] = value }
        fun logException(e: Throwable?) { exceptions.add(e) }
    }
}
