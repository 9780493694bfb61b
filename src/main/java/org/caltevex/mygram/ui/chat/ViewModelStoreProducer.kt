/*
 * Wraps a ComponentActivity as a zero-argument function that returns the activity's ViewModelStore
 * whenever it is invoked.
 */
package org.caltevex.mygram.ui.chat

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * Producer for ViewModelStore.
 * Returns the activity's ViewModelStore.
 */
class ViewModelStoreProducer(
    private val activity: ComponentActivity
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        // The store is read from the activity on every call rather than cached.
        return activity.viewModelStore
    }
}
