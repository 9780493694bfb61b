/*
 * Shows the participants of one conference in a list and, when the caller marks the user as owner,
 * lets them remove a participant after a confirmation dialog. newInstance packs the conference id
 * and owner flag into arguments, onCreate reads them back, and onViewCreated builds the adapter
 * and starts the load. Loading and removal both run in lifecycleScope, take the push server URL
 * from the repository's server config, and pass it to the API. Removal sends the whole remaining
 * list of public keys and names, then replaces the adapter's list only once the server accepts it.
 */
package org.caltevex.mygram.ui.conference

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.caltevex.mygram.R
import org.caltevex.mygram.data.remote.ApiService
import org.caltevex.mygram.data.repository.UserRepository
import org.caltevex.mygram.domain.model.ConferenceParticipant

@AndroidEntryPoint
class ConferenceParticipantsFragment : Hilt_ConferenceParticipantsFragment() {

    @Inject lateinit var apiService: ApiService
    @Inject lateinit var userRepository: UserRepository

    /**
     * Set from arguments in onCreate; each API call in this class addresses the conference by this
     * id.
     */
    private lateinit var conferenceUuid: String
    /**
     * Passed to the adapter when the view is built, so it must be read in onCreate first; defaults
     * to false when the argument is absent.
     */
    private var isOwner: Boolean = false
    private lateinit var participantsAdapter: ConferenceParticipantChatAdapter

    companion object {
        const val TAG = "ConferenceParticipantsFragment"
        private const val ARG_CONFERENCE_UUID = "conference_uuid"
        private const val ARG_IS_OWNER = "is_owner"

        /**
         * Use this factory rather than the constructor, since onCreate expects the conference id
         * in arguments.
         */
        fun newInstance(conferenceUuid: String, isOwner: Boolean): ConferenceParticipantsFragment {
            return ConferenceParticipantsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CONFERENCE_UUID, conferenceUuid)
                    putBoolean(ARG_IS_OWNER, isOwner)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an id the fragment dismisses itself and returns before reading the owner flag.
        conferenceUuid = arguments?.getString(ARG_CONFERENCE_UUID) ?: run { dismiss(); return }
        isOwner = arguments?.getBoolean(ARG_IS_OWNER, false) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_conference_participants, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewParticipants)
        // Tapping remove on a row goes to the confirmation dialog first, not straight to the API.
        participantsAdapter = ConferenceParticipantChatAdapter(isOwner) { participant ->
            confirmRemove(participant)
        }
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = participantsAdapter

        loadParticipants()
    }

    private fun loadParticipants() {
        lifecycleScope.launch {
            try {
                // A null server config ends the load after a short message, leaving the list
                // empty.
                val serverConfig = userRepository.getServerConfig().value ?: run {
                    Toast.makeText(context, "\u041d\u0435\u0442 \u043a\u043e\u043d\u0444\u0438\u0433\u0443\u0440\u0430\u0446\u0438\u0438 \u0441\u0435\u0440\u0432\u0435\u0440\u0430", Toast.LENGTH_SHORT).show()
                    return@launch
                }

                val result = apiService.getConferenceParticipants(conferenceUuid, serverConfig.pushServerUrl)
                // On success the fetched list replaces whatever the adapter holds; on failure the
                // error's message is shown in a toast.
                result.onSuccess { participantsAdapter.submitList(it) }
                      .onFailure { Toast.makeText(context, "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0437\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044c \u0443\u0447\u0430\u0441\u0442\u043d\u0438\u043a\u043e\u0432: ${it.message}", Toast.LENGTH_SHORT).show() }
            } catch (e: Exception) {
                // Catches exceptions thrown outside the result's success and failure branches and
                // shows their message.
                Toast.makeText(context, "\u041e\u0448\u0438\u0431\u043a\u0430: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Only the positive button leads to removeParticipant; the negative one just closes the
     * dialog.
     */
    private fun confirmRemove(participant: ConferenceParticipant) {
        AlertDialog.Builder(requireContext())
            .setTitle("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0443\u0447\u0430\u0441\u0442\u043d\u0438\u043a\u0430?")
            .setMessage("\u0412\u044b \u0445\u043e\u0442\u0438\u0442\u0435 \u0443\u0434\u0430\u043b\u0438\u0442\u044c \u00ab${participant.name}\u00bb \u0438\u0437 \u0433\u0440\u0443\u043f\u043f\u044b?")
            .setPositiveButton("\u0423\u0434\u0430\u043b\u0438\u0442\u044c") { _, _ -> removeParticipant(participant) }
            .setNegativeButton("\u041e\u0442\u043c\u0435\u043d\u0430", null)
            .show()
    }

    private fun removeParticipant(participant: ConferenceParticipant) {
        lifecycleScope.launch {
            try {
                // Unlike loading, a missing server config here ends silently with no message.
                val serverConfig = userRepository.getServerConfig().value ?: return@launch
                // Copies the displayed list and drops the first entry equal to the participant; if
                // none matches, the unchanged list is sent.
                val updatedParticipants = participantsAdapter.currentList.toMutableList().apply { remove(participant) }
                // Keys and names are built as two parallel lists from the same copy, so index i in
                // each describes one participant.
                val publicKeys = updatedParticipants.map { it.publicKey }
                val names = updatedParticipants.map { it.name }

                // The server receives the full remaining membership rather than the removed entry
                // alone.
                apiService.updateConferenceParticipants(conferenceUuid, publicKeys, names, serverConfig.pushServerUrl)
                    .onSuccess {
                        withContext(Dispatchers.Main) {
                            participantsAdapter.submitList(updatedParticipants.toList())
                            Toast.makeText(context, "\u0423\u0447\u0430\u0441\u0442\u043d\u0438\u043a \u0443\u0434\u0430\u043b\u0451\u043d", Toast.LENGTH_SHORT).show()
                        }
                    }
                    .onFailure {
                        withContext(Dispatchers.Main) {
                            Toast.makeText(context, "\u041e\u0448\u0438\u0431\u043a\u0430: ${it.message}", Toast.LENGTH_SHORT).show()
                        }
                    }
            } catch (e: Exception) {
                // Any exception while building the lists or calling the API ends here, with its
                // message shown on the main thread.
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "\u041e\u0448\u0438\u0431\u043a\u0430: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
