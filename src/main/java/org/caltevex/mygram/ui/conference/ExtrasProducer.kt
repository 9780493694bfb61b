/*
 * Yields the creation extras for view model setup. If a producer was passed, its result is used;
 * otherwise the activity's default extras are returned. Either way, they are read on each
 * invocation.
 */
package org.caltevex.mygram.ui.conference

import androidx.activity.ComponentActivity

internal class ExtrasProducer(
    private val extrasProducer: (() -> androidx.lifecycle.viewmodel.CreationExtras)?,
    private val activity: ComponentActivity
) : Function0<androidx.lifecycle.viewmodel.CreationExtras> {

    override fun invoke(): androidx.lifecycle.viewmodel.CreationExtras {
        return extrasProducer.let {
            if (it != null) {
                it()
            } else {
                activity.defaultViewModelCreationExtras
            }
        }
    }
}
