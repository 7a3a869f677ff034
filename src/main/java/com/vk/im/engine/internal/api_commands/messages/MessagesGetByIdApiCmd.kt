/*
 * Fetches full message models for a set of ids through messages.getById with extended=1 and a
 * language argument. It sends one request per chunk and merges the results into a SparseArray
 * keyed by server id. Each response's profile data is parsed first and passed to MsgApiParser for
 * every item. Messages therefore resolve against the profiles returned in the same chunk.
 */
package com.vk.im.engine.internal.api_commands.messages

import android.util.SparseArray
import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.api.sdk.internal.ApiCommand
import com.vk.core.extensions.emptySparseArray
import com.vk.core.extensions.forEach
import com.vk.core.extensions.putAll
import com.vk.core.extensions.set
import com.vk.im.engine.internal.api_parsers.MsgApiParser
import com.vk.im.engine.internal.api_parsers.ProfilesParser
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.chunked
import org.json.JSONException
import org.json.JSONObject

/**
 * Loads the messages found by the given ids; the ids are requested in chunks of at most 100.
 */
internal class MessagesGetByIdApiCmd(private val messageIds: IntCollection,
                                     private val useHttps: Boolean,
                                     private val language: String) : ApiCommand<SparseArray<Msg>>() {
    override fun b(manager: VKApiManager): SparseArray<Msg> {
        // No request is made for empty input.
        if (messageIds.isEmpty()) return emptySparseArray()

        // Capacity matches the requested count, but ids the server does not return are simply
        // absent from the result.
        val messages = SparseArray<Msg>(messageIds.size())

        messageIds.chunked(100).forEach { list ->
            val call = MethodCall.Builder()
                    .apply {
                        method("messages.getById")
                        args("message_ids", list.join(","))
                        args("extended", "1")
                        args("lang", language)
                        useHttps(useHttps)
                    }
                    .build()

            // Each chunk's parsed map is merged into the shared result in chunk order.
            messages.putAll(manager.b(call, MsgResponseParser))
        }

        return messages
    }

    private object MsgResponseParser : VKApiResponseParser<SparseArray<Msg>> {
        override fun a(s: String): SparseArray<Msg> {
            try {
                val response = JSONObject(s).getJSONObject("response")
                val jsonMessages = response.getJSONArray("items")
                // Profiles are parsed once per response, before the items, and shared by every
                // MsgApiParser.parse call in that chunk.
                val info = ProfilesParser.parse(response)

                val messages = SparseArray<Msg>(jsonMessages.length())
                jsonMessages.forEach {
                    val msg = MsgApiParser.parse(it, info)
                    // The key comes from the parsed message's server id, not from the requested id
                    // list.
                    messages[msg.getServerId()] = msg
                }
                return messages
            } catch (ex: JSONException) {
                // Any JSONException during parsing, including a missing "response" or "items"
                // field, is rethrown as VKApiIllegalResponseException.
                throw VKApiIllegalResponseException(ex)
            }
        }
    }
}
