/*
 * Binds the chat screen to its view model by launching ten coroutines in the given scope, each
 * collecting one flow with collectLatest and pushing values into views, the adapter or helper
 * methods. The collectors run independently with no ordering between them, and all stop when the
 * scope is cancelled. Only the recording timer reads from voiceRecorderService instead of the view
 * model.
 */
package org.caltevex.mygram.ui.chat

import android.widget.TextView
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.caltevex.mygram.R

internal fun ContactChatActivity.setupObserversBlock(scope: CoroutineScope) {
    scope.launch {
        viewModel.contact.collectLatest { contact ->
            contactNameText.text = contact?.name ?: contactPhone
            contactPhotoView.loadContactPhoto(contact, this@setupObserversBlock)
        }
    }
    scope.launch {
        // The typing flag chooses the online or offline label, colour and status dot together.
        viewModel.isTyping.collectLatest { isTyping ->
            if (isTyping) {
                statusText.text = getString(R.string.online)
                statusText.setTextColor(getColor(R.color.online))
                updateStatusDot(true)
            } else {
                statusText.text = getString(R.string.offline)
                statusText.setTextColor(getColor(R.color.text_secondary))
                updateStatusDot(false)
            }
        }
    }
    scope.launch {
        viewModel.chatAppearance.collectLatest { appearance ->
            chatAdapter.updateAppearance(appearance)
        }
    }
    scope.launch {
        viewModel.messages.collectLatest { messages ->
            val items = messages.map { ChatItem.Message(it) }
            // Scrolling runs in the commit callback, so it happens after the new list has been
            // applied.
            chatAdapter.submitList(items) {
                wechatScrollToBottom(immediate = true)
            }
        }
    }
    scope.launch {
        viewModel.scrollToBottom.collectLatest { wechatScrollToBottom() }
    }
    scope.launch {
        viewModel.error.collectLatest { error ->
            Toast.makeText(this@setupObserversBlock, error, Toast.LENGTH_LONG).show()
        }
    }
    scope.launch {
        viewModel.replyToMessageId.collectLatest { replyToId ->
            updateReplyPreview(replyToId)
        }
    }
    scope.launch {
        viewModel.editingMessageId.collectLatest { editingId ->
            updateEditingMode(editingId)
        }
    }
    scope.launch {
        // The timer view is looked up on each emission, and the safe call skips it when absent.
        voiceRecorderService.recordingDuration.collectLatest { duration ->
            findViewById<TextView>(R.id.recordingTimer)?.text = formatVoiceDuration(duration)
        }
    }
    scope.launch {
        viewModel.pendingForward.collectLatest { pendingForward ->
            if (pendingForward?.forwardedBasename != null) {
                showForwardedMediaPreview(pendingForward)

            }
        }
    }
}
