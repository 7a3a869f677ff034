/*
 * Holds one parsed conversation; its peer id can be read only through getPeerId.
 */
package com.vk.im.engine.models.dialogs

class DialogApiModel(private val peerId: Int, val title: String, val unreadCount: Int, val lastMessageId: Int) {
    fun getPeerId() = peerId
}
