/*
 * Shows the user's call history in a list and lets them call someone back or save the other party
 * as a contact. Emissions from the view model's history flow and from the repository's contact
 * flow both rebuild the list adapter, so the names shown follow the latest contacts. Only the
 * history flow switches between the list and an empty-state layout. A redial tap goes to
 * redialCall, which rejoins a conference, starts a group call or starts a one-to-one call through
 * the call coordinator, using the server's push URL. An options-menu item clears history after
 * confirmation. The view binding is valid only between onCreateView and onDestroyView, and the
 * observers are tied to the view lifecycle to match.
 */
package org.caltevex.mygram.ui.callhistory

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.caltevex.mygram.R
import org.caltevex.mygram.data.local.KeychainManager
import org.caltevex.mygram.data.repository.UserRepository
import org.caltevex.mygram.databinding.FragmentCallHistoryBinding
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.service.CallCoordinator

import javax.inject.Inject

/**
 * Call History Fragment
 *
 * Shows recent calls with ability to re-call or add to contacts.
 */
@AndroidEntryPoint
class CallHistoryFragment : Hilt_CallHistoryFragment() {

    companion object {
        private const val TAG = "CallHistoryFragment"
    }

    /**
     * Holds the binding only while the view exists. The fragment instance can outlive its view, so
     * this is cleared in onDestroyView.
     */
    private var _binding: FragmentCallHistoryBinding? = null
    /**
     * The non-null accessor throws if it is used before onCreateView or after onDestroyView. Use
     * it only inside the view lifecycle.
     */
    private val binding get() = _binding!!

    private val viewModel: CallHistoryViewModel by viewModels()

    /**
     * Hilt injects these fields before the fragment is attached. They are used from click
     * handlers, the dialogs and the observers.
     */
    @Inject
    lateinit var callCoordinator: CallCoordinator

    @Inject
    lateinit var userRepository: UserRepository

    @Inject
    lateinit var cryptoManager: CryptoManager

    @Inject
    lateinit var keychainManager: KeychainManager

    /**
     * Created first in setupRecyclerView and then replaced on every history or contact emission.
     * Do not keep references to an older instance.
     */
    private lateinit var callHistoryAdapter: CallHistoryAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCallHistoryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: setupObservers replaces the adapter and reads the RecyclerView, so the
        // list must be configured first.
        setupToolbar()
        setupRecyclerView()
        setupObservers()
    }

    private fun setupToolbar() {
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.call_history_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val item = menu.findItem(R.id.menu_clear_history)
        // Visibility is decided from the current history snapshot each time the menu is prepared.
        // With an empty list the clear option is hidden.
        item?.isVisible = viewModel.callHistory.value.isNotEmpty()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_clear_history -> {
                showClearHistoryDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Clearing runs only when the positive button is pressed. Dismissing the dialog leaves the
     * history untouched.
     */
    private fun showClearHistoryDialog() {
        com.google.android.material.dialog.MaterialAlertDialogBuilder(requireContext())
            .setTitle("Очистить историю")
            .setMessage("Вы действительно хотите очистить историю?")
            .setPositiveButton("Да") { _, _ ->
                userRepository.clearCallHistory()
            }
            .setNegativeButton("Нет", null)
            .show()
    }

    private fun setupRecyclerView() {
        // Contacts are captured as a snapshot at creation time for name resolution. Later contact
        // changes reach the list only because the observers build a new adapter.
        callHistoryAdapter = CallHistoryAdapter(
            onRedialClick = { call ->
                redialCall(call)
            },
            onAddContactClick = { call ->
                showAddContactDialog(call)
            },
            contacts = userRepository.contacts.value  // Pass current contacts for name resolution
        )

        binding.recyclerViewCallHistory.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = callHistoryAdapter
        }
    }

    private fun setupObservers() {
        // Observe call history
        viewModel.callHistory.onEach { history ->
            // Recreate adapter with fresh contact list (for name resolution)
            callHistoryAdapter = CallHistoryAdapter(
                onRedialClick = { call -> redialCall(call) },
                onAddContactClick = { call -> showAddContactDialog(call) },
                contacts = userRepository.contacts.value  // Get current contacts
            )
            // The new adapter is attached before submitList so the list goes to the adapter the
            // RecyclerView actually shows.
            binding.recyclerViewCallHistory.adapter = callHistoryAdapter

            callHistoryAdapter.submitList(history)

            // This is the only place the empty state is toggled. A contact emission does not
            // change which layout is visible.
            if (history.isEmpty()) {
                binding.emptyStateLayout.visibility = View.VISIBLE
                binding.recyclerViewCallHistory.visibility = View.GONE
            } else {
                binding.emptyStateLayout.visibility = View.GONE
                binding.recyclerViewCallHistory.visibility = View.VISIBLE
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Observe contacts changes to update names in call history
        userRepository.contacts.onEach { contacts ->
            // Recreate adapter with the new contacts so names are updated
            callHistoryAdapter = CallHistoryAdapter(
                onRedialClick = { call -> redialCall(call) },
                onAddContactClick = { call -> showAddContactDialog(call) },
                contacts = contacts
            )
            // Resubmits the latest history snapshot so the list stays filled after the adapter
            // swap. Otherwise it would show no rows until the next history emission.
            binding.recyclerViewCallHistory.adapter = callHistoryAdapter
            callHistoryAdapter.submitList(viewModel.callHistory.value)
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Re-dial call (or rejoin conference)
     */
    private fun redialCall(call: org.caltevex.mygram.domain.model.CallHistoryItem) {
        // Without a server config there is no push URL to call through, so the redial is logged
        // and dropped.
        val config = userRepository.serverConfig.value
        if (config == null) {
            Log.e(TAG, "Server config missing")
            return
        }

        // Check if this is a conference call
        if (call.conferenceTitle != null) {
            // The conference check runs first, so an item with a conference title is rejoined even
            // if it also carries participants.
            Log.d(TAG, "📞 Rejoining conference: ${call.conferenceTitle}")

            // Use join conference method
            callCoordinator.joinConference(
                call.contactPublicKey,
                call.conferenceTitle,
                config.pushServerUrl
            )
            return
        }

        // Check if this is a multi-participant call from history
        val isGroupCall = call.isGroupCall && call.participants != null && call.participants.size >= 2

        if (isGroupCall) {
            // Get current user's public key
            val currentUserPublicKey = try {
                val keyPair = keychainManager.loadKeyPair()
                if (keyPair != null) {
                    cryptoManager.exportPublicKey(keyPair.public) ?: ""
                } else {
                    ""
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to get current user public key", e)
                ""
            }

            // Filter out current user from participants
            val otherParticipants = call.participants!!.filterNot { it.publicKey == currentUserPublicKey }

            // Starting a group call with no recipients is avoided; the call just returns.
            if (otherParticipants.isEmpty()) {
                Log.w(TAG, "No other participants to call (only self in group)")
                return
            }

            // Prefer current contact names, fall back to the stored participant names
            val recipients = otherParticipants.map { it.publicKey }
            // A contact is matched when its pushToken equals the participant's public key. Names
            // stay in the same order as recipients, so index i names recipient i.
            val recipientNames = otherParticipants.map { participant ->
                val updatedName = userRepository.contacts.value
                    .find { it.pushToken == participant.publicKey }?.name
                updatedName ?: participant.name
            }

            // Start group call
            callCoordinator.startGroupCall(recipients, recipientNames, config.pushServerUrl)
        } else {
            // Single participant call (simplified)
            val (recipientPublicKey, recipientName) = if (call.direction == org.caltevex.mygram.domain.model.CallDirection.INCOMING) {
                // For incoming calls: we must call the caller (initiatorPublicKey), not ourselves (contactPublicKey)
                val callerPublicKey = call.initiatorPublicKey ?: call.contactPublicKey

                // Look up contact for the CALLER's name (if it exists), fallback to call.contactName
                val callerName = userRepository.contacts.value
                    .find { it.pushToken == callerPublicKey }?.name
                    ?: call.contactName

                // If initiatorPublicKey is null, the stored contactPublicKey is called instead. A
                // contact whose pushToken matches the chosen key overrides the stored name.
                Pair(callerPublicKey, callerName)
            } else {
                // For outgoing calls: contactPublicKey is the recipient we called
                val contactName = userRepository.contacts.value
                    .find { it.pushToken == call.contactPublicKey }?.name
                    ?: call.contactName

                // For an outgoing call, the stored contact key was the callee, so it is used as
                // is. The name comes from the current contacts when one matches.
                Pair(call.contactPublicKey, contactName)
            }

            // Start single call
            callCoordinator.startOutgoingCall(recipientPublicKey, recipientName, config.pushServerUrl)
        }
    }

    /**
     * Show dialog to add the call's address to contacts
     */
    private fun showAddContactDialog(call: org.caltevex.mygram.domain.model.CallHistoryItem) {
        // Create custom layout for dialog
        val dialogLayout = android.widget.LinearLayout(requireContext()).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            // Padding and margin values here are plain pixel counts, so their on-screen size
            // varies with screen density.
            setPadding(32, 16, 32, 16)
        }

        // Name label
        val nameLabel = TextView(requireContext()).apply {
            text = "Имя"
            textSize = 14f
            setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), android.R.color.darker_gray))
            layoutParams = android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomMargin = 8
            }
        }
        dialogLayout.addView(nameLabel)

        // Name input
        val nameInput = EditText(requireContext()).apply {
            hint = "Введите имя"
            // Prefilled with the name stored on the call, so the user can save it unchanged.
            setText(call.contactName)
            layoutParams = android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
        dialogLayout.addView(nameInput)

        // Address label
        val addressLabel = TextView(requireContext()).apply {
            text = "Адрес:"
            textSize = 14f
            setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), android.R.color.darker_gray))
            layoutParams = android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = 16
                bottomMargin = 8
            }
        }
        dialogLayout.addView(addressLabel)

        // Public key (read-only)
        val phoneInput = EditText(requireContext()).apply {
            setText(call.contactPublicKey)
            // Disabled so the key cannot be edited. The save handler reads the key from the call,
            // not from this field.
            isEnabled = false
            setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), android.R.color.black))
            layoutParams = android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
        dialogLayout.addView(phoneInput)

        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Добавить контакт")
            .setView(dialogLayout)
            .setPositiveButton("Сохранить") { _, _ ->
                // Save with the name from the input field
                val name = nameInput.text.toString().trim()
                // A blank or whitespace-only name saves nothing, and the dialog still closes with
                // no message.
                if (name.isNotEmpty()) {
                    userRepository.addContact(name, call.contactPublicKey)
                }
            }
            .setNegativeButton("Отмена", null)
            .setCancelable(false) // User must press Save or Cancel
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy. Any binding access after this point throws.
        _binding = null
    }
}
