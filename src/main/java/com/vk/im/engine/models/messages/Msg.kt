/*
 * Holds one parsed message; its server id can be read only through getServerId.
 */
package com.vk.im.engine.models.messages

class Msg(private val serverId: Int, val peerId: Int, val fromId: Int, val date: Long, val text: String) {
    fun getServerId() = serverId
}
