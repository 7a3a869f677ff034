/*
 * Maps one message item to a Msg; a missing id, peer_id, from_id or date throws JSONException, and
 * a missing text becomes empty.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.messages.Msg
import org.json.JSONObject

object MsgApiParser {
    @Suppress("UNUSED_PARAMETER")
    fun parse(item: JSONObject, info: ProfilesSimpleInfo): Msg =
            Msg(item.getInt("id"), item.getInt("peer_id"), item.getInt("from_id"), item.getLong("date"), item.optString("text"))
}
