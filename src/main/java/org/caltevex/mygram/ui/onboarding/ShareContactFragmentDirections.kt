/*
 * Supplies the navigation directions out of the share-contact screen; the single action carries
 * only its action id and no arguments.
 */
package org.caltevex.mygram.ui.onboarding

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import org.caltevex.mygram.R

class ShareContactFragmentDirections private constructor() {
  companion object {
    fun actionShareContactToPermissionsRequest(): NavDirections = ActionOnlyNavDirections(R.id.action_share_contact_to_permissions_request)
  }
}
