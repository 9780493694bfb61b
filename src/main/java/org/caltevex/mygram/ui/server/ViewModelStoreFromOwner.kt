/*
 * Reads the ViewModelStore from the lazy owner, which is resolved on the first call rather than at
 * construction.
 */
package org.caltevex.mygram.ui.server

internal class ViewModelStoreFromOwner(
    private val ownerProvider: Lazy<androidx.lifecycle.ViewModelStoreOwner>,
) : () -> androidx.lifecycle.ViewModelStore {
    override fun invoke(): androidx.lifecycle.ViewModelStore = ownerProvider.value.viewModelStore
}
