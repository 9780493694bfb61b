/*
 * Forwards each call to the given producer and returns the store owner it makes.
 */
package org.caltevex.mygram.ui.server

internal class StoreOwnerFromProducer(
    private val producer: () -> androidx.lifecycle.ViewModelStoreOwner,
) : () -> androidx.lifecycle.ViewModelStoreOwner {
    override fun invoke() = producer()
}
