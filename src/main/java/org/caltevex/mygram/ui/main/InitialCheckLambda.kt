/*
 * Suspends until the managed configuration's initial check completes.
 */
package org.caltevex.mygram.ui.main

internal class InitialCheckLambda(
    private val activity: MainActivity
) {
    suspend operator fun invoke() {
        activity.managedConfiguration.initialCheck.await()
    }
}
