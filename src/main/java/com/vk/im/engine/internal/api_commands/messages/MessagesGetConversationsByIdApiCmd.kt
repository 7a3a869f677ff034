/*
 * Loads conversations for the given peer ids with one messages.getConversationsById call that
 * requests extended data, the CONVERSATIONS field set and a language. The parser reads profiles
 * from the response first and builds a DialogApiModel for each item using them. It returns the
 * dialogs keyed by peer id together with the profile info, wrapped in Response.
 */
package com.vk.im.engine.internal.api_commands.messages

import android.util.SparseArray
import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.api.sdk.internal.ApiCommand
import com.vk.im.engine.internal.api_parsers.ConversationParser
import com.vk.im.engine.internal.api_parsers.ProfilesParser
import com.vk.im.engine.internal.fields.ApiFields
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.DialogApiModel
import com.vk.im.engine.utils.collection.IntCollection
import org.json.JSONException
import org.json.JSONObject

/**
 * Loader for [DialogApiModel] by peerIds.
 *
 * @property peerIds peer ids
 */
internal class MessagesGetConversationsByIdApiCmd(private val peerIds: IntCollection,
                                                private val useHttps: Boolean,
                                                private val language: String) : ApiCommand<MessagesGetConversationsByIdApiCmd.Response>() {
    override fun b(manager: VKApiManager): Response {
        val call = MethodCall.Builder()
                .apply {
                    method("messages.getConversationsById")
                    // All peer ids go in one comma-joined argument without chunking; for example,
                    // ids 1, 2 and 3 become "1,2,3".
                    args("peer_ids", peerIds.join(","))
                    args("extended", "1")
                    args("fields", ApiFields.CONVERSATIONS.asString())
                    args("lang", language)
                    useHttps(useHttps)
                }
                .build()

        // A fresh parser is created for each call; it holds no state between calls.
        return manager.b(call, ConversationsResponseParser())
    }

    private class ConversationsResponseParser : VKApiResponseParser<Response> {

        private fun parseResponse(s: String): Response {
            val response = JSONObject(s).getJSONObject("response")
            val jsonDialogs = response.getJSONArray("items")

            // The same profile info is used for every conversation and is also returned to the
            // caller.
            val info: ProfilesSimpleInfo = ProfilesParser.parse(response)

            // Items are converted in array order, from index to JSON object to DialogApiModel.
            val dialogList = (0 until jsonDialogs.length())
                    .map { jsonDialogs.getJSONObject(it) }
                    .map { ConversationParser.parse(it, info) }
            // If two items share a peer id, the later put overwrites the earlier one.
            val dialogs = SparseArray<DialogApiModel>(dialogList.size)
            dialogList.forEach {
                dialogs.put(it.getPeerId(), it)
            }

            return Response(dialogs, info)
        }

        /**
         * Only a JSONException is converted to VKApiIllegalResponseException; other exceptions
         * from ConversationParser or ProfilesParser propagate unchanged.
         */
        override fun a(s: String): Response {
            try {
                return parseResponse(s)
            } catch (ex: JSONException) {
                throw VKApiIllegalResponseException(ex)
            }
        }
    }

    /**
     * The constructor is internal, so only this module creates Response instances, while callers
     * outside it can still read both fields.
     */
    data class Response internal constructor(
            val dialogs: SparseArray<DialogApiModel>,
            val info: ProfilesSimpleInfo
    )
}
