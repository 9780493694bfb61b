package org.caltevex.mygram.ui.chat

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Producer for CreationExtras.
 * Uses the provided extras or falls back to activity's default.
 */
class CreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {

    /**
     * A null producer, or none supplied, falls back to the activity defaults; a supplied
     * producer's result is used as is.
     */
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
