/*
 * On each contact-list emission, refreshes the activity's contact name, then its participants
 * list; the emitted list itself is never read.
 */
package org.caltevex.mygram.ui.call

import kotlinx.coroutines.flow.FlowCollector
import org.caltevex.mygram.domain.model.Contact

internal class ContactsUpdateCollector(private val activity: CallActivity) : FlowCollector<List<Contact>> {
    override suspend fun emit(value: List<Contact>) {
        activity.updateContactNameFromContacts()
        activity.updateParticipantsList()
    }
}
