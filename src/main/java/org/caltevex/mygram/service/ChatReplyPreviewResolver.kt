/*
 * Looks up a contact name for a public key through the contact repository, using the stored source
 * server ID.
 */
package org.caltevex.mygram.service

internal class ChatReplyPreviewResolver(
    private val service: FcmService,
    private val sourceServerId: String
) {
    suspend fun resolve(pk: String): String? {
        return service.contactRepository.resolveContactName(
            sourceServerId,
            pk
        )
    }
}
