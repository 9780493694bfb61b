/*
 * Recomputes the empty state whenever the initial-load flag emits, without using its value.
 */
package org.caltevex.mygram.ui.chat

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ContactChatActivity.observeInitialLoadDone() {
    viewModel.isInitialLoadDone.collectLatest {
        updateEmptyState()
    }
}
