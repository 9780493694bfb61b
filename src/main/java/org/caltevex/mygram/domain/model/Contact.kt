/*
 * Holds a contact keyed by its push token, with an unread count, server ids, archive flags and
 * naming fields.
 */
package org.caltevex.mygram.domain.model

import java.util.Date

data class Contact(
    val name: String,
    val pushToken: String,
    val unreadCount: Int = 0,
    val serverIds: List<String> = emptyList(),
    val lastMessageDate: Date? = null,
    val baseName: String = name,
    val alias: String? = null,
    val isManaged: Boolean = false,
    val isManual: Boolean = true,
    val isArchived: Boolean = false,
) {
    /**
     * id always equals pushToken, so two contacts with the same token share an id.
     */
    val id: String get() = pushToken
}
