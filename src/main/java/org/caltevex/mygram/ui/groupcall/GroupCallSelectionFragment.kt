/*
 * A screen for picking contacts for a group call or a conference. Search text and checkbox toggles
 * go to the view model. Its contacts and selectedCount flows drive the list, the empty state and
 * which buttons are enabled. A microphone-permission event from the injected call coordinator
 * opens a rationale dialog, and its positive button launches the runtime permission request. The
 * result either retries the coordinator's pending call or clears the pending calls, and offers app
 * settings when the system will no longer show the prompt.
 */
package org.caltevex.mygram.ui.groupcall

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.caltevex.mygram.databinding.FragmentGroupCallSelectionBinding
import org.caltevex.mygram.service.CallCoordinator
import org.caltevex.mygram.service.MicrophonePermissionEvent
import org.caltevex.mygram.ui.conference.EditConferenceActivity

@AndroidEntryPoint
class GroupCallSelectionFragment : Hilt_GroupCallSelectionFragment() {

    companion object {
        private const val TAG = "GroupCallSelectionFragment"
    }

    private var _binding: FragmentGroupCallSelectionBinding? = null
    /**
     * Throws if read outside the window from onCreateView to onDestroyView. Every flow collector
     * below runs in the view lifecycle's scope, so it stops with the view instead of reaching the
     * nulled binding.
     */
    private val binding get() = _binding!!
    private lateinit var adapter: GroupCallSelectionAdapter

    @Inject lateinit var callCoordinator: CallCoordinator

    private val viewModel: GroupCallSelectionViewModel by viewModels()

    /**
     * Registered as a property initializer so registration happens while the fragment is being
     * created, which registerForActivityResult requires before the fragment reaches STARTED.
     */
    private val requestMicrophonePermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                Log.d(TAG, "🎤 Microphone permission granted, retrying call")
                callCoordinator.retryPendingCall()
            } else {
                Log.w(TAG, "🎤 Microphone permission denied")
                // After a denial, a false rationale flag means the system will not show the prompt
                // again, so only the settings route is left.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    showMicrophonePermissionPermanentlyDeniedDialog()
                } else {
                    // Dropping the pending call here means a later grant cannot start a call the
                    // user already refused.
                    callCoordinator.clearPendingCalls()
                    Toast.makeText(
                        requireContext(),
                        "Для звонков необходим доступ к микрофону",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentGroupCallSelectionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupSearch()
        setupRecyclerView()
        setupObservers()
        setupCallButton()
        setupConferenceButton()
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationOnClickListener {
            findNavController().navigateUp()
        }
    }

    private fun setupSearch() {
        binding.editTextSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The query is re-sent on every keystroke, and a null sequence becomes an empty
                // query.
                viewModel.setSearchQuery(s?.toString() ?: "")
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun setupRecyclerView() {
        // The adapter reports the contact id and its new checked state, and the view model keeps
        // the selection.
        adapter = GroupCallSelectionAdapter { contactId, isSelected ->
            viewModel.toggleContactSelection(contactId, isSelected)
        }
        binding.recyclerViewContacts.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerViewContacts.adapter = adapter
    }

    private fun setupObservers() {
        // Each emission replaces the whole list, and the same emission decides whether the empty
        // state or the list is visible.
        viewModel.contacts.onEach { contacts ->
            adapter.submitList(contacts)
            // Показываем пустое состояние если нет контактов
            if (contacts.isEmpty()) {
                binding.emptyStateLayout.visibility = View.VISIBLE
                binding.recyclerViewContacts.visibility = View.GONE
            } else {
                binding.emptyStateLayout.visibility = View.GONE
                binding.recyclerViewContacts.visibility = View.VISIBLE
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.selectedCount.onEach { count ->
            binding.textViewSelectedCount.text = "Выбрано: $count"
            // A group call needs at least two people. For example, a count of 1 enables only the
            // conference button.
            binding.buttonCall.isEnabled = count >= 2
            // Кнопка конференции активна, если выбрано хотя бы 1
            binding.buttonCreateConference.isEnabled = count >= 1 
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        callCoordinator.microphonePermissionEvent.onEach { event ->
            Log.d(TAG, "🎤 Received microphone permission event: $event")
            handleMicrophonePermissionEvent(event)
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun handleMicrophonePermissionEvent(event: MicrophonePermissionEvent) {
        // Other event types reach this handler but do nothing on this screen.
        if (event is MicrophonePermissionEvent.RequiredForGroupCall) {
            showMicrophonePermissionRationaleDialog("Для совершения группового звонка необходим доступ к микрофону.")
        }
    }

    /**
     * Not cancelable, so the dialog ends only through a button. Each button either requests the
     * permission or clears the pending calls, so no pending call is left waiting without an
     * answer.
     */
    private fun showMicrophonePermissionRationaleDialog(message: String) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Требуется доступ к микрофону")
            .setMessage("$message\n\nБез доступа к микрофону звонки невозможны.")
            .setPositiveButton("Разрешить") { _, _ ->
                requestMicrophonePermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            }
            .setNegativeButton("Отмена") { _, _ ->
                callCoordinator.clearPendingCalls()
            }
            .setCancelable(false)
            .show()
    }

    private fun showMicrophonePermissionPermanentlyDeniedDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Микрофон заблокирован")
            .setMessage("Вы отклонили доступ к микрофону. Для совершения звонков необходимо разрешить доступ в настройках приложения.")
            .setPositiveButton("Настройки") { _, _ ->
                openAppSettings()
                // Cleared even when going to settings, so the call is not retried by itself on
                // return. The user has to start it again.
                callCoordinator.clearPendingCalls()
            }
            .setNegativeButton("Отмена") { _, _ ->
                callCoordinator.clearPendingCalls()
            }
            .setCancelable(false)
            .show()
    }

    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // A package-scheme URI with this app's package name opens this app's own details page.
        intent.data = Uri.fromParts("package", requireContext().packageName, null)
        startActivity(intent)
    }

    private fun setupCallButton() {
        binding.buttonCall.setOnClickListener {
            viewModel.initiateGroupCall()
            // Leaves the screen right after asking the view model to start the call. If the
            // permission event arrives later, this fragment's collectors may already have stopped
            // with its view.
            findNavController().navigateUp()
        }
    }

    private fun setupConferenceButton() {
        binding.buttonCreateConference.setOnClickListener {
            val selectedContacts = viewModel.getSelectedContacts()
            // The button is disabled at a count of zero, and this check also skips the launch if
            // the selection is empty when read.
            if (selectedContacts.isNotEmpty()) {
                val intent = Intent(requireContext(), EditConferenceActivity::class.java).apply {
                    // Both lists are mapped from the same selection in the same order, so the key
                    // at index i belongs to the name at index i.
                    val keys = selectedContacts.map { it.pushToken }
                    val names = selectedContacts.map { it.name }
                    putStringArrayListExtra("extra_initial_participant_keys", ArrayList(keys))
                    putStringArrayListExtra("extra_initial_participant_names", ArrayList(names))
                }
                // The initial participants travel as two parallel string lists under the extra
                // keys shown.
                startActivity(intent)
                findNavController().navigateUp()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, for example on the back stack, so the binding is
        // dropped here to release the destroyed view hierarchy.
        _binding = null
    }
}
