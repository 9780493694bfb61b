/*
 * Shows the user's call history in a list with an empty-state view, and offers redialing, saving a
 * caller as a contact, and clearing the history from the toolbar menu. onViewCreated sets up the
 * menu, the list and two flow collectors in that order. The collectors watch the view model's call
 * history and the repository's contacts. Each emission builds a fresh CallHistoryAdapter, because
 * the adapter takes the contact list only when it is constructed. Redial and add-contact actions
 * reach the repository, keychain and call coordinator through the injected fields, and all view
 * access goes through the binding, which exists only between onCreateView and onDestroyView.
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
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.caltevex.mygram.R
import org.caltevex.mygram.data.local.KeychainManager
import org.caltevex.mygram.data.repository.UserRepository
import org.caltevex.mygram.databinding.FragmentCallsBinding
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.service.CallCoordinator

@AndroidEntryPoint
class CallsFragment : Hilt_CallsFragment() {

    private var _binding: FragmentCallsBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so only view-lifecycle code such
     * as the collectors below may touch it.
     */
    private val binding get() = _binding!!
    
    private val viewModel: CallHistoryViewModel by viewModels()
    /**
     * Replaced on every history or contacts emission, so only the instance held at a given moment
     * is attached to the RecyclerView.
     */
    private lateinit var callHistoryAdapter: CallHistoryAdapter

    @Inject
    lateinit var userRepository: UserRepository

    @Inject
    lateinit var callCoordinator: CallCoordinator

    @Inject
    lateinit var cryptoManager: CryptoManager

    @Inject
    lateinit var keychainManager: KeychainManager
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCallsBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    /**
     * setupRecyclerView runs before setupObservers because the collectors only swap the adapter
     * and rely on the LinearLayoutManager set there.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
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
    
    /**
     * Reads the current history snapshot only when the menu is prepared, so visibility reflects
     * the list at that moment rather than following later changes.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Show/hide clear option based on whether history exists
        menu.findItem(R.id.menu_clear_history)?.isVisible = 
            viewModel.callHistory.value.isNotEmpty()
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
     * The positive button only calls the repository; this dialog does not touch the list views
     * itself.
     */
    private fun showClearHistoryDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Очистить историю")
            .setMessage("Вы действительно хотите очистить историю?")
            .setPositiveButton("Да") { _, _ ->
                userRepository.clearCallHistory()
            }
            .setNegativeButton("Нет", null)
            .show()
    }
    
    private fun setupRecyclerView() {
        // Reads contacts.value at construction, which needs the injected repository, and this
        // adapter is replaced as soon as the collectors emit.
        callHistoryAdapter = CallHistoryAdapter(
            onRedialClick = { call -> redialCall(call) },
            onAddContactClick = { call -> showAddContactDialog(call) },
            contacts = userRepository.contacts.value
        )
        
        binding.recyclerViewCallHistory.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = callHistoryAdapter
        }
    }
    
    private fun setupObservers() {
        // Collected in the view lifecycle scope so collection stops with the view, before
        // onDestroyView nulls the binding that this block uses.
        viewModel.callHistory.onEach { callHistory ->
            callHistoryAdapter = CallHistoryAdapter(
                onRedialClick = { call -> redialCall(call) },
                onAddContactClick = { call -> showAddContactDialog(call) },
                contacts = userRepository.contacts.value
            )
            binding.recyclerViewCallHistory.adapter = callHistoryAdapter
            callHistoryAdapter.submitList(callHistory)
            
            // Show/hide empty state
            if (callHistory.isEmpty()) {
                binding.emptyStateLayout.visibility = View.VISIBLE
                binding.recyclerViewCallHistory.visibility = View.GONE
            } else {
                binding.emptyStateLayout.visibility = View.GONE
                binding.recyclerViewCallHistory.visibility = View.VISIBLE
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Update adapter when contacts change
        userRepository.contacts.onEach { contacts ->
            callHistoryAdapter = CallHistoryAdapter(
                onRedialClick = { call -> redialCall(call) },
                onAddContactClick = { call -> showAddContactDialog(call) },
                contacts = contacts
            )
            binding.recyclerViewCallHistory.adapter = callHistoryAdapter
            callHistoryAdapter.submitList(viewModel.callHistory.value)
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Returns without calling if no server config is loaded. Otherwise it starts a group call or a
     * one-to-one call with pushServerUrl from that config.
     */
    private fun redialCall(call: org.caltevex.mygram.domain.model.CallHistoryItem) {
        val config = userRepository.serverConfig.value ?: run {
            Log.e("CallsFragment", "Server config missing")
            return
        }

        val participants = call.participants

        // Check for group call
        if (call.isGroupCall && participants != null && participants.size >= 2) {
            var myPublicKey = ""
            // If loading or exporting the key fails, the error is logged and the filter uses the
            // fallback value instead of aborting the redial.
            try {
                // Load our own public key for filtering out ourselves
                val myKeyPair = keychainManager.loadKeyPair()
                myPublicKey = myKeyPair?.let { cryptoManager.exportPublicKey(it.public) } ?: ""
            } catch (e: Exception) {
                Log.e("CallsFragment", "Failed to get current user public key", e)
            }

            // Filter out ourselves (by public key, not by name!)
            val otherParticipants = participants.filter { it.publicKey != myPublicKey }

            if (otherParticipants.isEmpty()) {
                Log.w("CallsFragment", "No other participants to call (only self in group)")
                return
            }

            val publicKeys = otherParticipants.map { it.publicKey }
            // Use contact name if available, fallback to stored name
            val names = otherParticipants.map {
                userRepository.contacts.value.find { contact -> contact.pushToken == it.publicKey }?.name
                    ?: it.name
            }

            callCoordinator.startGroupCall(
                recipients = publicKeys,
                recipientNames = names,
                pushServerUrl = config.pushServerUrl
            )
        } else {
            // For incoming calls the initiator's key is preferred when present. Outgoing calls,
            // and incoming ones without an initiator key, use contactPublicKey.
            val targetPublicKey = if (call.direction == org.caltevex.mygram.domain.model.CallDirection.INCOMING) {
                call.initiatorPublicKey ?: call.contactPublicKey
            } else {
                call.contactPublicKey
            }

            // Check if we have a local contact with modified name
            val contact = userRepository.contacts.value.find { it.pushToken == targetPublicKey }
            val contactName = contact?.name ?: call.contactName

            callCoordinator.startOutgoingCall(
                recipientPublicKey = targetPublicKey,
                recipientName = contactName,
                pushServerUrl = config.pushServerUrl
            )
        }
    }

    /**
     * Builds the form in code: a vertical layout with a name label and field, then an address
     * label and a disabled field showing the key. setPadding and the margins are raw pixel values,
     * not dp.
     */
    private fun showAddContactDialog(call: org.caltevex.mygram.domain.model.CallHistoryItem) {
        val input = android.widget.LinearLayout(requireContext()).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(32, 16, 32, 16)
        }

        // Name label
        val nameLabel = TextView(requireContext()).apply {
            text = "Имя"
            textSize = 14f
            setTextColor(ContextCompat.getColor(requireContext(), android.R.color.darker_gray))
            layoutParams = android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = 8 }
        }
        input.addView(nameLabel)

        // Name field
        val nameEditText = EditText(requireContext()).apply {
            hint = "Введите имя"
            // Prefilled with the name stored in the history item, so saving unchanged keeps that
            // name.
            setText(call.contactName)
            layoutParams = android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
        input.addView(nameEditText)

        // Key label
        val keyLabel = TextView(requireContext()).apply {
            text = "Адрес:"
            textSize = 14f
            setTextColor(ContextCompat.getColor(requireContext(), android.R.color.darker_gray))
            layoutParams = android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = 16
                bottomMargin = 8
            }
        }
        input.addView(keyLabel)

        // Key field (disabled)
        val keyEditText = EditText(requireContext()).apply {
            setText(call.contactPublicKey)
            // Disabled so the key cannot be edited; the explicit black text color keeps it
            // readable while disabled.
            isEnabled = false
            setTextColor(ContextCompat.getColor(requireContext(), android.R.color.black))
            layoutParams = android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
        input.addView(keyEditText)

        // Not cancelable, so only Save or Cancel close it.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Добавить контакт")
            .setView(input)
            .setPositiveButton("Сохранить") { _, _ ->
                val name = nameEditText.text.toString().trim()
                // A blank or whitespace-only name saves nothing and closes silently. The saved key
                // is always contactPublicKey, not initiatorPublicKey.
                if (name.isNotEmpty()) {
                    userRepository.addContact(name, call.contactPublicKey)
                }
            }
            .setNegativeButton("Отмена", null)
            .setCancelable(false)
            .show()
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after the view is destroyed so the binding does not keep the old view hierarchy
        // alive while the fragment lives on.
        _binding = null
    }
}
