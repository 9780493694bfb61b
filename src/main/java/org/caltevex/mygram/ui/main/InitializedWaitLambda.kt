/*
 * Waits for the user repository, then up to 15 seconds for the initial check, then sets up
 * navigation.
 */
package org.caltevex.mygram.ui.main

import kotlinx.coroutines.withTimeoutOrNull

internal class InitializedWaitLambda(
    private val activity: MainActivity
) {
    suspend operator fun invoke() {
        activity.userRepository.initialized.await()
        // A timeout yields null and is ignored, so navigation is still set up.
        withTimeoutOrNull(15000) { InitialCheckLambda(activity).invoke() }
        activity.setupNavigation()
    }
}
