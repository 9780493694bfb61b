/*
 * Mirrors each emitted key-status value onto the key icon and the encryption warning banner.
 */
package org.caltevex.mygram.ui.chat

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ContactChatActivity.observeChatKeyStatus() {
    viewModel.chatKeyStatus.collectLatest { hasKey ->
        updateKeyStatusIcon(hasKey)
        updateEncryptionWarningBanner(hasKey)
    }
}
