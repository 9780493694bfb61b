/*
 * Shows the progress bar while loading is true; otherwise hides it so it takes no layout space.
 */
package org.caltevex.mygram.ui.chat

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ContactChatActivity.observeLoading() {
    viewModel.isLoading.collectLatest { isLoading ->
        binding.progressBar.visibility = if (isLoading) android.view.View.VISIBLE else android.view.View.GONE
    }
}
