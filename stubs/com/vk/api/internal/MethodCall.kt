// Stand-in for the API client's method call, whose client is not available here: a method name with
// its arguments.
package com.vk.api.internal

class MethodCall private constructor(val method: String, val args: Map<String, String>, val useHttps: Boolean) {

    class Builder {
        private var name = ""
        private val values = mutableMapOf<String, String>()
        private var https = false

        fun method(name: String) = apply { this.name = name }
        fun args(key: String, value: String) = apply { values[key] = value }
        fun useHttps(useHttps: Boolean) = apply { https = useHttps }
        fun build() = MethodCall(name, values.toMap(), https)
    }
}
