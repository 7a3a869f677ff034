// Stand-in for the API client's response parser type: turns the server's text into a result.
package com.vk.api.sdk

interface VKApiResponseParser<T> {
    fun a(s: String): T
}
