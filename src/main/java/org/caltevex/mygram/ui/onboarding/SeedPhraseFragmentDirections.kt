/*
 * Supplies the navigation action from the seed phrase screen to name input, which carries no
 * arguments.
 */
package org.caltevex.mygram.ui.onboarding

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import org.caltevex.mygram.R

/**
 * The private constructor leaves the companion function as the only entry point.
 */
public class SeedPhraseFragmentDirections private constructor() {
  public companion object {
    public fun actionSeedPhraseToNameInput(): NavDirections =
        ActionOnlyNavDirections(R.id.action_seed_phrase_to_name_input)
  }
}
