/*
 * Writes each message to logcat at debug level under the tag L.
 */
package com.vk.log

import android.util.Log

object L {
    fun log(message: String) {
        Log.d("L", message)
    }
}
