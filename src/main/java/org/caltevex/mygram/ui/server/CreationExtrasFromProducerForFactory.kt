/*
 * Yields the CreationExtras for creating a ViewModel: the given producer wins, then the owner's
 * default extras if it offers them, then CreationExtras.Empty.
 */
package org.caltevex.mygram.ui.server

internal class CreationExtrasFromProducerForFactory(
    private val producer: (() -> androidx.lifecycle.viewmodel.CreationExtras)?,
    private val ownerProvider: Lazy<androidx.lifecycle.ViewModelStoreOwner>,
) : () -> androidx.lifecycle.viewmodel.CreationExtras {
    /**
     * An owner that does not implement HasDefaultViewModelProviderFactory falls through to Empty.
     */
    override fun invoke(): androidx.lifecycle.viewmodel.CreationExtras =
        producer?.invoke()
            ?: (ownerProvider.value as? androidx.lifecycle.HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: androidx.lifecycle.viewmodel.CreationExtras.Empty
}
