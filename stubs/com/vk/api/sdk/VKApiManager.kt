// Stand-in for the API client and the messaging server behind it, which can't be had here. It is
// built from the server's data, a JSONObject with "messages", "conversations", "profiles" and
// "groups" arrays, and answers each call from that data as the server would.
package com.vk.api.sdk

import com.vk.api.internal.MethodCall
import org.json.JSONArray
import org.json.JSONObject

class VKApiManager(private val data: JSONObject) {

    /**
     * Passes error answers to the parser too; the real VK SDK raises VKApiExecutionException for
     * them instead.
     */
    fun <T> b(call: MethodCall, parser: VKApiResponseParser<T>): T = parser.a(answer(call).toString())

    private fun answer(call: MethodCall): JSONObject {
        val (source, idsArg, idOf) = when (call.method) {
            "messages.getById" -> Triple("messages", "message_ids") { item: JSONObject -> item.getInt("id") }
            "messages.getConversationsById" ->
                Triple("conversations", "peer_ids") { item: JSONObject -> item.getJSONObject("peer").getInt("id") }
            else -> return error(3, "Unknown method passed: ${call.method}")
        }
        val ids = call.args[idsArg].orEmpty().split(",").filter { it.isNotEmpty() }.map { it.toInt() }.toSet()
        // As the server does, a call takes at most 100 ids.
        if (ids.size > 100) return error(100, "One of the parameters specified was missing or invalid: $idsArg is too long")
        val held = data.optJSONArray(source) ?: JSONArray()
        val items = JSONArray()
        for (i in 0 until held.length()) {
            val item = held.getJSONObject(i)
            if (idOf(item) in ids) items.put(item)
        }
        val response = JSONObject().put("count", items.length()).put("items", items)
        if (call.args["extended"] == "1") {
            for (key in listOf("profiles", "groups")) response.put(key, data.optJSONArray(key) ?: JSONArray())
        }
        return JSONObject().put("response", response)
    }

    private fun error(code: Int, message: String): JSONObject =
            JSONObject().put("error", JSONObject().put("error_code", code).put("error_msg", message))
}
