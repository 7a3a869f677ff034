/*
 * Runs the messages API commands through the VKApiManager stub, which answers from canned data and
 * refuses calls of over 100 ids, so the larger requests check that a command splits and merges
 * them. server adds one user, 10 Ann Lee, and one group, 30 News, to whatever items a test gives.
 */
package com.vk.im.engine.internal.api_commands.messages

import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.im.engine.utils.collection.IntCollection
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessagesApiCmdTest {

    /**
     * Peer 10, sender 20 and a date of 1700000000 plus the id let a test tell which item was
     * parsed.
     */
    private fun message(id: Int) = JSONObject()
            .put("id", id).put("peer_id", 10).put("from_id", 20).put("date", 1700000000L + id).put("text", "hi $id")

    private fun server(messages: List<JSONObject> = emptyList(), conversations: List<JSONObject> = emptyList()) =
            VKApiManager(JSONObject()
                    .put("messages", JSONArray(messages))
                    .put("conversations", JSONArray(conversations))
                    .put("profiles", JSONArray().put(JSONObject().put("id", 10).put("first_name", "Ann").put("last_name", "Lee")))
                    .put("groups", JSONArray().put(JSONObject().put("id", 30).put("name", "News"))))

    @Test
    fun existsMarksLiveIdsOnly() {
        // 1..240 are held, every tenth one deleted; 241..250 are unknown.
        val held = (1..240).map { id -> message(id).apply { if (id % 10 == 0) put("deleted", 1) else if (id % 3 == 0) put("deleted", 0) } }
        val result = MessagesExistsApiCmd(IntCollection((1..250).toList()), true).b(server(held))
        (1..250).forEach { assertEquals("id $it", it <= 240 && it % 10 != 0, result.get(it)) }
        assertEquals(0, MessagesExistsApiCmd(IntCollection(emptyList()), true).b(server(held)).size())
    }

    @Test(expected = VKApiIllegalResponseException::class)
    fun existsRejectsMalformedItem() {
        // A non-numeric deleted value must surface as VKApiIllegalResponseException.
        MessagesExistsApiCmd(IntCollection(listOf(1)), true).b(server(listOf(message(1).put("deleted", "yes"))))
    }

    @Test
    fun getByIdKeysMessagesByServerIdAcrossChunks() {
        // The 151 ids in descending order need two calls; 999 is not held, which leaves 150
        // messages keyed by server id.
        val result = MessagesGetByIdApiCmd(IntCollection((150 downTo 1).toList() + 999), true, "en").b(server((1..150).map(::message)))
        assertEquals(150, result.size())
        val msg = result.get(120)
        assertEquals(120, msg.getServerId())
        assertEquals(listOf(10, 20, 1700000120L, "hi 120"), listOf(msg.peerId, msg.fromId, msg.date, msg.text))
    }

    @Test
    fun conversationsKeyedByPeerWithTitlesAndInfo() {
        fun conversation(peerId: Int) = JSONObject()
                .put("peer", JSONObject().put("id", peerId)).put("unread_count", 2).put("last_message_id", 7)
        // The chat is titled from chat_settings, peer 10 from profile 10 and -30 from group 30;
        // conversation 11 was not requested, so it is not returned.
        val chat = conversation(2000000001).put("chat_settings", JSONObject().put("title", "Team"))
        val response = MessagesGetConversationsByIdApiCmd(IntCollection(listOf(2000000001, 10, -30)), true, "en")
                .b(server(conversations = listOf(chat, conversation(10), conversation(-30), conversation(11))))
        val dialogs = response.dialogs
        assertEquals(3, dialogs.size())
        assertEquals(listOf("Team", "Ann Lee", "News"), listOf(2000000001, 10, -30).map { dialogs.get(it).title })
        assertEquals(listOf(2, 7), listOf(dialogs.get(10).unreadCount, dialogs.get(10).lastMessageId))
        assertEquals(mapOf(10 to "Ann Lee"), response.info.users)
        assertEquals(mapOf(30 to "News"), response.info.groups)
    }
}
