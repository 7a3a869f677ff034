/*
 * Describes the main thread at the moment of the call, for example main thread "main" is BLOCKED.
 */
package core.metrics.performance.checker.common

import android.os.Looper

object ExceptionExt {
    /**
     * One line on the main thread at this moment: its name and state.
     */
    fun createDetails(): String {
        val main = Looper.getMainLooper().thread
        return "main thread \"${main.name}\" is ${main.state}"
    }
}
