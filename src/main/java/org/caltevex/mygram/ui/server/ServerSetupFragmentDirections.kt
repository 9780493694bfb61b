/*
 * Navigation directions from the server setup screen; its one action leads to the seed phrase
 * screen and takes no arguments.
 */
package org.caltevex.mygram.ui.server

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import org.caltevex.mygram.R

class ServerSetupFragmentDirections private constructor() {
    companion object {
        fun actionServerSetupToSeedPhrase(): NavDirections =
                ActionOnlyNavDirections(R.id.action_server_setup_to_seed_phrase)
    }
}
