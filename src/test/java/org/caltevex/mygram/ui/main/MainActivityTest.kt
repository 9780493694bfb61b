/*
 * Checks where a fresh install starts. The software keystore is installed first, then MainActivity
 * is launched. The test polls until its nav controller has a back stack entry, and expects the
 * first destination to be server setup.
 */
package org.caltevex.mygram.ui.main

import android.os.Looper
import androidx.navigation.findNavController
import org.caltevex.mygram.R
import org.caltevex.mygram.stub.keystore.SoftwareAndroidKeyStore
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app as it starts: MyGramApplication and its Hilt component, then MainActivity. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    companion object {
        @BeforeClass @JvmStatic fun keystore() = SoftwareAndroidKeyStore.install()
    }

    @Test
    fun freshInstallStartsOnTheServerSetupScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 30_000
        val navController = activity.findNavController(R.id.nav_host_fragment_activity_main)
        // The loop idles the main looper every 20 ms and stops at the 30 s deadline; the assertion
        // below then reports whatever destination was reached.
        while (navController.currentBackStackEntry == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(R.id.serverSetupFragment, navController.currentDestination?.id)
    }
}
