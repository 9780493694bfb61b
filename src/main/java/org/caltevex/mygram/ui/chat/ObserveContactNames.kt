/*
 * Refreshes the shown contact name each time the contact list emits.
 */
package org.caltevex.mygram.ui.chat

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ContactChatActivity.observeContactNames() {
    userRepository.contacts.collectLatest {
        updateContactNameFromContacts()
    }
}
