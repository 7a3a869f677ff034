/*
 * Loops over a JSONArray's objects by index, and reads an int that falls back to the default only
 * when the key is absent.
 */
package com.vk.core.extensions

import org.json.JSONArray
import org.json.JSONObject

inline fun JSONArray.forEach(action: (JSONObject) -> Unit) {
    for (i in 0 until length()) action(getJSONObject(i))
}

fun JSONObject.getIntOrDefault(name: String, default: Int): Int = if (has(name)) getInt(name) else default
