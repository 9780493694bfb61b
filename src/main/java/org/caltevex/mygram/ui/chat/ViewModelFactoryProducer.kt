package org.caltevex.mygram.ui.chat

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * Producer for ViewModel Factory.
 * Returns the default ViewModelProvider.Factory for the activity.
 */
class ViewModelFactoryProducer(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {

    /**
     * Invoked on each lookup rather than once, so the factory always reflects the activity's
     * current default.
     */
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
