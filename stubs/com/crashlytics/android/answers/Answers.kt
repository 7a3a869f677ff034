// Stand-in for the Answers analytics kit, which is not rebuilt here: it keeps the custom events it is
// given and sends nothing.
package com.crashlytics.android.answers

class CustomEvent(val name: String) {
    val attributes = mutableMapOf<String, Any>()

    /**
     * Unlike real Answers, there is no cap on attribute count or length.
     */
    fun putCustomAttribute(key: String, value: Number) = apply { attributes[key] = value }
    fun putCustomAttribute(key: String, value: String) = apply { attributes[key] = value }
}

class Answers private constructor() {
    val events = mutableListOf<CustomEvent>()

    fun logCustom(event: CustomEvent) { events.add(event) }

    companion object {
        private val instance = Answers()
        fun getInstance() = instance
    }
}
