/*
 * Sends app analytics to Fabric. Initialization registers Crashlytics with Fabric, and user data
 * from a Bundle is attached to Crashlytics under fixed keys. Each tracked Event is routed by its
 * crash flags to Crashlytics, to an Answers custom event, or to both. Exceptions go to
 * Crashlytics.logException unless the optional ExceptionFilter rejects them.
 */
package b.h.q.e

import android.app.Application
import android.os.Bundle
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.vk.metrics.eventtracking.Event
import com.vk.metrics.eventtracking.Tracker
import io.fabric.sdk.android.Fabric

class FabricTracker(private val filter: FabricTracker.ExceptionFilter?) : Tracker {

    override fun initialize(application: Application?, isDebug: Boolean, params: Bundle?, onInit: () -> Unit) {
        Fabric.with(application, Crashlytics())
        onInit()
    }

    override fun setUserData(params: Bundle) {
        // Bundle.getInt returns 0 when the key holds a non-Int value, so a wrongly typed id is
        // sent as "0".
        if (params.containsKey("USER_ID")) Crashlytics.b(params.getInt("USER_ID").toString())
        if (params.containsKey("USER_NAME")) Crashlytics.c(params.getString("USER_NAME"))
        // The value is stored under the lowercased key "app_version".
        if (params.containsKey("APP_VERSION")) Crashlytics.setString("APP_VERSION".toLowerCase(), params.getString("APP_VERSION"))
    }

    override fun track(event: Event) {
        // A crash-key event with a non-empty name is stored as a Crashlytics key/value and returns
        // early, so it never reaches Answers; an empty name falls through to the normal path.
        if (event.isCrashKey()) {
            if (event.name().isNotEmpty()) {
                Crashlytics.setString(event.name(), event.toString())
                return
            }
        }

        // Crash-log events are still sent to Answers below.
        if (event.isCrashLog()) {
            Crashlytics.a(event.toString())
        }

        Answers.getInstance().logCustom(event.toCustomEvent())
    }

    override fun logException(e: Throwable?) {
        // Without a filter, every exception is reported.
        if (filter == null || filter.shouldReport(e)) {
            Crashlytics.logException(e)
        }
    }

    override fun getId(): String {
        return "FabricTracker"
    }

    interface ExceptionFilter {
        fun shouldReport(throwable: Throwable?): Boolean
    }

}

/**
 * Numeric params keep their numeric type, and anything else is sent as its string form.
 */
private fun Event.toCustomEvent(): CustomEvent {
    val event = CustomEvent(name())

    params().forEach { (key, value) ->
        if (value is Number) {
            event.putCustomAttribute(key, value)
        } else {
            event.putCustomAttribute(key, value.toString())
        }
    }
    return event
}
