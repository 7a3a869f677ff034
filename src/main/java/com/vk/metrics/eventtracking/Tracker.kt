/*
 * Events arrive as Event objects through track; initialize takes a callback, and its application,
 * params and exception may be null.
 */
package com.vk.metrics.eventtracking

import android.app.Application
import android.os.Bundle

/**
 * A destination for events, user data and exceptions.
 */
interface Tracker {
    fun initialize(application: Application?, isDebug: Boolean, params: Bundle?, onInit: () -> Unit)
    fun setUserData(params: Bundle)
    fun track(event: Event)
    fun logException(e: Throwable?)
    fun getId(): String
}
