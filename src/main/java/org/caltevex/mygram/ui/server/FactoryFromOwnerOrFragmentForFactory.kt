package org.caltevex.mygram.ui.server

import androidx.fragment.app.Fragment

/**
 * Resolves the lazy owner on first use; an owner without HasDefaultViewModelProviderFactory falls
 * through to the fragment's factory.
 */
internal class FactoryFromOwnerOrFragmentForFactory(
    private val fragment: Fragment,
    private val ownerProvider: Lazy<androidx.lifecycle.ViewModelStoreOwner>,
) : () -> androidx.lifecycle.ViewModelProvider.Factory {
    // Falls back to the fragment's own factory when the owner provides none.
    @Suppress("DEPRECATION")
    override fun invoke(): androidx.lifecycle.ViewModelProvider.Factory =
        (ownerProvider.value as? androidx.lifecycle.HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
}
