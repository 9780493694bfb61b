/*
 * Forwards a conference message's fields, in the same order, to the service's conference
 * notification routine without changing them.
 */
package org.caltevex.mygram.service

/**
 * Show notification for conference message.
 */
internal fun FcmService.showConferenceMessage(
    conferenceUuid: String,
    conferenceTitle: String,
    senderName: String,
    content: String,
    messageType: String
) {
    showConferenceMessageNotification(conferenceUuid, conferenceTitle, senderName, content, messageType)
}
