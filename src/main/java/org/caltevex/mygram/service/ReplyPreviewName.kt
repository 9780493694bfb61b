/*
 * Looks up a contact's display name by public key on the "default" server.
 */
package org.caltevex.mygram.service

internal suspend fun ChatService.replyPreviewName(pk: String): String =
        contactRepository.resolveContactName("default", pk)
