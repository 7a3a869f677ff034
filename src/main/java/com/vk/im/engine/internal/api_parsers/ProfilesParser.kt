/*
 * Builds the id-to-name maps that the conversation and message parsers receive along with each
 * item.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.core.extensions.forEach
import com.vk.im.engine.models.ProfilesSimpleInfo
import org.json.JSONObject

object ProfilesParser {
    /**
     * Reads the response's "profiles" and "groups" arrays; either may be absent.
     */
    fun parse(response: JSONObject): ProfilesSimpleInfo {
        val users = HashMap<Int, String>()
        val groups = HashMap<Int, String>()
        response.optJSONArray("profiles")?.forEach {
            // For example, first_name Ann and last_name Lee give "Ann Lee"; a repeated id keeps
            // its last entry.
            users[it.getInt("id")] = it.getString("first_name") + " " + it.getString("last_name")
        }
        response.optJSONArray("groups")?.forEach { groups[it.getInt("id")] = it.getString("name") }
        return ProfilesSimpleInfo(users, groups)
    }
}
