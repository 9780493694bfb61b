/*
 * Returns a fixed label for the user's own key, otherwise the repository's contact name.
 */
package org.caltevex.mygram.ui.chat

internal class SendMessageNameResolver(private val viewModel: ChatViewModel) {
    suspend fun resolve(pk: String): String {
        return if (pk == viewModel.myPublicKey) "Вы" else viewModel.contactRepository.resolveContactName("default", pk)
    }
}
