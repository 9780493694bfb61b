/*
 * Backs a group-call picker by merging the repository's contacts, a set of selected contact ids
 * and a search query into one list of selectable items, plus a count of the selection. The UI sets
 * the query and toggles ids, and both exposed flows recompute on each change. They stop upstream
 * work five seconds after the last collector leaves. Starting a call reads current snapshots,
 * needs at least two matched contacts, and passes their push tokens and names to the call
 * coordinator.
 */
package org.caltevex.mygram.ui.groupcall

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.caltevex.mygram.data.repository.UserRepository
import org.caltevex.mygram.domain.model.Contact
import org.caltevex.mygram.service.CallCoordinator
import javax.inject.Inject

class GroupCallSelectionViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val callCoordinator: CallCoordinator
) : ViewModel() {

    /**
     * Ids may outlive their contacts; every read filters them against the current contact list.
     */
    private val _selectedContactIds = MutableStateFlow<Set<String>>(emptySet())
    private val _searchQuery = MutableStateFlow("")

    // Combine contacts with selection status and filtered by search query
    val contacts: StateFlow<List<ContactSelectionItem>> =
        combine(
            userRepository.getContacts(),
            _selectedContactIds,
            _searchQuery
        ) { allContacts, selectedIds, query ->
            val filteredContacts = if (query.isNotBlank()) {
                // A query of only spaces counts as blank, so the full list shows.
                allContacts.filter { it.name.contains(query, ignoreCase = true) }
            } else {
                allContacts
            }

            filteredContacts.map { contact ->
                ContactSelectionItem(
                    contact = contact,
                    isSelected = selectedIds.contains(contact.id)
                )
            }
        }.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000),
            emptyList()
        )

    // Selected contacts count
    val selectedCount: StateFlow<Int> =
        _selectedContactIds
            .map { it.size }
            .stateIn(
                viewModelScope,
                SharingStarted.WhileSubscribed(5000),
                0
            )

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun toggleContactSelection(contactId: String, isSelected: Boolean) {
        // Copy then reassign, since mutating the held set in place would not make the StateFlow
        // emit.
        val currentSelection = _selectedContactIds.value.toMutableSet()
        if (isSelected) {
            currentSelection.add(contactId)
        } else {
            currentSelection.remove(contactId)
        }
        _selectedContactIds.value = currentSelection
    }

    /**
     * Uses the whole contact snapshot, not the search-filtered list, so selected contacts hidden
     * by a query are still returned.
     */
    fun getSelectedContacts(): List<Contact> {
        return userRepository.getContacts().value.filter {
            _selectedContactIds.value.contains(it.id)
        }
    }

    fun initiateGroupCall() {
        viewModelScope.launch {
            // Without a server config the call is dropped after logging.
            val config = userRepository.getServerConfig().value ?: run {
                Log.e("GroupCallSelectionViewModel", "Server config missing")
                return@launch
            }

            val selectedContacts = userRepository.getContacts().value.filter {
                _selectedContactIds.value.contains(it.id)
            }

            // Counts matched contacts, not raw ids: three ids with one contact gone gives two,
            // which still proceeds.
            if (selectedContacts.size < 2) {
                Log.e("GroupCallSelectionViewModel", "Need at least 2 contacts for group call")
                return@launch
            }

            // Get push tokens from selected contacts
            val recipients = selectedContacts.map { it.pushToken }
            // Built from the same list as the tokens, so names and tokens line up by index.
            val recipientNames = selectedContacts.map { it.name }

            Log.d("GroupCallSelectionViewModel", "\uD83D\uDCDE Starting group call with ${recipients.size} participants")
            Log.d("GroupCallSelectionViewModel", "Recipients: ${recipientNames.joinToString(", ")}")

            // Start group call via coordinator
            callCoordinator.startGroupCall(
                recipients = recipients,
                recipientNames = recipientNames,
                pushServerUrl = config.pushServerUrl
            )
        }
    }
}
