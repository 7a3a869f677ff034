/*
 * Checks which message ids still exist on the server. It calls messages.getById in batches and
 * merges each batch's parsed flags into one SparseBooleanArray. The parser sets an id to true only
 * when its item lacks deleted=1. Ids the server omits or marks deleted are left out, so lookups on
 * them return the SparseBooleanArray default of false.
 */
package com.vk.im.engine.internal.api_commands.messages

import android.util.SparseBooleanArray
import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.api.sdk.internal.ApiCommand
import com.vk.core.extensions.forEach
import com.vk.core.extensions.getIntOrDefault
import com.vk.core.extensions.putAll
import com.vk.core.extensions.set
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.chunked
import org.json.JSONException
import org.json.JSONObject

/**
 * Data loader of boolean flags representing whether the messages exists on the server
 */
internal class MessagesExistsApiCmd(private val messageIds: IntCollection,
                                    private val useHttps: Boolean) : ApiCommand<SparseBooleanArray>() {
    override fun b(manager: VKApiManager): SparseBooleanArray {
        // Empty input returns an empty array without any request.
        if (messageIds.isEmpty()) return SparseBooleanArray(0)
        val result = SparseBooleanArray(messageIds.size())

        // For example, 250 ids give three requests of 100, 100 and 50 ids, each sent as a
        // comma-joined list.
        messageIds.chunked(100).forEach { list ->
            val call = MethodCall.Builder()
                    .apply {
                        method("messages.getById")
                        args("message_ids", list.join(","))
                        useHttps(useHttps)
                    }
                    .build()

            // Each chunk's flags are merged into the shared result, so the final array covers
            // every chunk.
            result.putAll(manager.b(call, ExistsResponseParser))
        }

        return result
    }

    private object ExistsResponseParser : VKApiResponseParser<SparseBooleanArray> {
        override fun a(s: String): SparseBooleanArray {
            try {
                val response = JSONObject(s).getJSONObject("response")
                val jsonMessages = response.getJSONArray("items")
                val exists = SparseBooleanArray(jsonMessages.length())
                jsonMessages.forEach {
                    val id = it.getInt("id")
                    // A missing "deleted" field counts as 0, so the message is treated as
                    // existing.
                    val isDeleted = it.getIntOrDefault("deleted", 0) == 1
                    if (!isDeleted) {
                        exists[id] = true
                    }
                }
                return exists
            } catch (ex: JSONException) {
                // Malformed JSON surfaces as VKApiIllegalResponseException rather than
                // JSONException.
                throw VKApiIllegalResponseException(ex)
            }
        }
    }
}
