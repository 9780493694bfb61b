/*
 * Backs a screen that creates or edits a group conference, exposing the participant list, loading
 * flags, an error message and a save-success flag as state flows for the UI to observe.
 * Participants come from the server through loadParticipants, from setInitialParticipants, or from
 * contacts added and removed locally. Nothing reaches the server until createConference or
 * updateConference sends the current list. Both save paths first read the server config and stop
 * with an error message if it is absent. A contact's pushToken is stored as the participant's
 * publicKey, and all matching between contacts and participants uses that key.
 */
package org.caltevex.mygram.ui.conference

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.caltevex.mygram.data.remote.ApiService
import org.caltevex.mygram.data.repository.UserRepository
import org.caltevex.mygram.domain.model.Contact

@HiltViewModel
class EditConferenceViewModel @Inject constructor(
    private val apiService: ApiService,
    private val userRepository: UserRepository
) : ViewModel() {

    companion object {
        private const val TAG = "EditConferenceVM"
    }

    /**
     * Every change assigns a new list instead of mutating the old one, so collectors receive each
     * update.
     */
    private val _participants = MutableStateFlow<List<ParticipantItem>>(emptyList())
    val participants: StateFlow<List<ParticipantItem>> = _participants

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _isLoadingParticipants = MutableStateFlow(false)
    val isLoadingParticipants: StateFlow<Boolean> = _isLoadingParticipants

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    private val _saveSuccess = MutableStateFlow(false)
    val saveSuccess: StateFlow<Boolean> = _saveSuccess

    val contacts: StateFlow<List<Contact>> = userRepository.contacts

    fun loadParticipants(conferenceUuid: String) {
        // With no server config this returns silently, setting neither the loading flag nor an
        // error, unlike the save methods.
        val serverConfig = userRepository.serverConfig.value ?: return
        viewModelScope.launch {
            _isLoadingParticipants.value = true
            // On failure the error is only logged, so the previous list stays and nothing appears
            // in the error flow.
            apiService.getConferenceParticipants(conferenceUuid, serverConfig.pushServerUrl)
                .onSuccess { participants ->
                    _participants.value = participants.map {
                        ParticipantItem(it.publicKey, it.name)
                    }
                }
                .onFailure { error ->
                    Log.e(TAG, "❌ Failed to load participants", error)
                }
            _isLoadingParticipants.value = false
        }
    }

    /**
     * Replaces whatever is there; if a loadParticipants call finishes later, its server result
     * overwrites these items.
     */
    fun setInitialParticipants(items: List<ParticipantItem>) {
        _participants.value = items
    }

    fun addParticipant(contact: Contact) {
        val current = _participants.value.toMutableList()
        // Contacts are deduplicated by key, so adding a contact whose pushToken is already listed
        // changes nothing.
        if (current.none { it.publicKey == contact.pushToken }) {
            current.add(ParticipantItem(contact.pushToken, contact.name))
            _participants.value = current
        }
    }

    fun removeParticipant(publicKey: String) {
        _participants.value = _participants.value.filter { it.publicKey != publicKey }
    }

    fun getAvailableContacts(): List<Contact> {
        // Returns a snapshot, not a flow, so the caller must call it again after adding or
        // removing participants. For example, participant keys {a, b} and contacts a, b, c give
        // [c].
        val participantKeys = _participants.value.map { it.publicKey }.toSet()
        return userRepository.contacts.value.filter { it.pushToken !in participantKeys }
    }

    fun createConference(title: String?, expiresAt: String, scheduleType: String?, scheduleTime: String?, scheduleDayOfWeek: Int?) {
        val serverConfig = userRepository.serverConfig.value
        if (serverConfig == null) {
            _error.value = "Не настроен URL сервера"
            return
        }
        viewModelScope.launch {
            _isLoading.value = true
            // Clears any earlier error before the new attempt.
            _error.value = null

            val participantsList = _participants.value
            val pushTokens = participantsList.map { it.publicKey }
            val names = participantsList.map { it.name }
            // A schedule is sent only when the type is set, is not "none" and has a time. A
            // missing day becomes 0, so ("weekly", "10:00", null) yields ScheduleRequest("weekly",
            // "10:00", 0), while ("none", "10:00", 1) yields null.
            val scheduleRequest = if (scheduleType != null && scheduleType != "none" && scheduleTime != null) {
                ApiService.ScheduleRequest(scheduleType, scheduleTime, scheduleDayOfWeek ?: 0)
            } else null

            apiService.createConference(
                recipients = pushTokens,
                recipientNames = names,
                callerName = userRepository.currentUser.value?.name ?: "Owner",
                title = title,
                expiresAt = expiresAt,
                request = scheduleRequest,
                pushServerUrl = serverConfig.pushServerUrl
            ).onSuccess { conference ->
                Log.d(TAG, "✅ Conference created: ${conference.conferenceUuid}")
                _saveSuccess.value = true
            }.onFailure { e ->
                Log.e(TAG, "❌ Failed to create conference", e)
                // Falls back to a fixed message when the exception has no localized message.
                _error.value = e.localizedMessage ?: "Ошибка создания группы"
            }

            _isLoading.value = false
        }
    }

    fun updateConference(uuid: String, title: String?, expiresAt: String, scheduleType: String?, scheduleTime: String?, scheduleDayOfWeek: Int?) {
        val serverConfig = userRepository.serverConfig.value
        if (serverConfig == null) {
            _error.value = "Не настроен URL сервера"
            return
        }
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null

            // 1. Обновляем метаданные
            val metadataResult = apiService.updateConference(
                uuid = uuid,
                title = title,
                expiresAt = expiresAt,
                scheduleType = scheduleType,
                scheduleTime = scheduleTime,
                scheduleDayOfWeek = scheduleDayOfWeek,
                pushServerUrl = serverConfig.pushServerUrl
            )

            // 2. Обновляем участников
            val participantsList = _participants.value
            // This call runs even if the metadata update failed, so one part can be saved while
            // the other is not.
            val participantsResult = apiService.updateConferenceParticipants(
                uuid = uuid,
                participants = participantsList.map { it.publicKey },
                participantNames = participantsList.map { it.name },
                pushServerUrl = serverConfig.pushServerUrl
            )

            if (metadataResult.isSuccess && participantsResult.isSuccess) {
                Log.d(TAG, "✅ Conference updated: $uuid")
                _saveSuccess.value = true
            } else {
                // When both requests failed, the metadata error is the one reported.
                val error = metadataResult.exceptionOrNull() ?: participantsResult.exceptionOrNull()
                Log.e(TAG, "❌ Failed to update conference", error)
                _error.value = error?.localizedMessage ?: "Ошибка обновления группы"
            }

            // Reset after either outcome so the UI leaves its loading state.
            _isLoading.value = false
        }
    }
}
