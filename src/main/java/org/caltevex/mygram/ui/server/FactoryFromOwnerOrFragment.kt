package org.caltevex.mygram.ui.server

import androidx.fragment.app.Fragment

/**
 * Reading the lazy owner here resolves it on first use; the fragment is consulted only when the
 * owner lacks a default factory.
 */
internal class FactoryFromOwnerOrFragment(private val fragment: Fragment, private val ownerProvider: Lazy<androidx.lifecycle.ViewModelStoreOwner>) : () -> androidx.lifecycle.ViewModelProvider.Factory {
    // Falls back to the fragment's own factory when the owner provides none.
    @Suppress("DEPRECATION")
    override fun invoke(): androidx.lifecycle.ViewModelProvider.Factory =
        (ownerProvider.value as? androidx.lifecycle.HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
}
