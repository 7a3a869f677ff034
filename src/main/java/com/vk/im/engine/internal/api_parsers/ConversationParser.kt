/*
 * Turns one conversation item of an API response into a DialogApiModel, naming it from the
 * ProfilesSimpleInfo parsed from that same response.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.core.extensions.getIntOrDefault
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.DialogApiModel
import org.json.JSONObject

object ConversationParser {
    /**
     * A chat is titled by its settings; any other dialog by its user's or group's name (a group's
     * peer id is its negated id).
     */
    fun parse(item: JSONObject, info: ProfilesSimpleInfo): DialogApiModel {
        val peerId = item.getJSONObject("peer").getInt("id")
        val title = item.optJSONObject("chat_settings")?.getString("title")
                ?: info.users[peerId] ?: info.groups[-peerId] ?: ""
        // A missing unread_count counts as 0, but a missing last_message_id throws JSONException.
        return DialogApiModel(peerId, title, item.getIntOrDefault("unread_count", 0), item.getInt("last_message_id"))
    }
}
