/*
 * Supplies the activity's default ViewModel factory each time it is invoked, in the no-argument
 * function form that lazy view model creation takes.
 */
package org.caltevex.mygram.ui.conference

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class DefaultFactoryProducer(
    private val activity: ComponentActivity
) : Function0<ViewModelProvider.Factory> {

    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
