/*
 * Derives chat ids: one-on-one chats join both public keys in sorted order, conferences reuse
 * their UUID.
 */
package org.caltevex.mygram.ui.chat

object ChatIdHelper {

    fun generateChatIdForOneOnOne(myPublicKey: String, contactPublicKey: String): String {
        val sortedKeys = listOf(myPublicKey, contactPublicKey).sorted()
        return sortedKeys.joinToString(":")
    }


    fun generateChatIdForConference(conferenceUuid: String): String = conferenceUuid
}
