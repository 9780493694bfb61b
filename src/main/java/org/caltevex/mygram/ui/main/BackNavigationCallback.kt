/*
 * Routes back presses: from any screen other than contacts it returns to contacts, and from
 * contacts it lets the press through.
 */
package org.caltevex.mygram.ui.main

import androidx.activity.OnBackPressedCallback
import androidx.navigation.NavController
import org.caltevex.mygram.R

class BackNavigationCallback(
    private val navController: NavController,
    private val activity: MainActivity
) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        val currentId = navController.currentDestination?.id
        if (currentId != null && currentId != R.id.navigation_contacts) {
            // popBackStack returns false when contacts is not on the back stack, so it is
            // navigated to instead.
            if (!navController.popBackStack(R.id.navigation_contacts, false)) {
                navController.navigate(R.id.navigation_contacts)
            }
        } else {
            // Disabled during the re-dispatch so this callback does not receive its own press
            // again, then re-enabled for the next one.
            isEnabled = false
            activity.onBackPressedDispatcher.onBackPressed()
            isEnabled = true
        }
    }
}
