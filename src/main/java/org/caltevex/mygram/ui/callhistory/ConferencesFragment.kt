/*
 * Shows the user's conferences as collapsible per-server sections, with swipe-to-refresh, retry,
 * empty-state, error-state and failed-server banners, and turns taps on items into joins, chats,
 * shares, edits, deletions and deactivations. The view model owns all data: its flows are
 * collected for the lifetime of the view and drive the adapter and the visibility of the layouts,
 * while user actions either call view-model methods or start other screens. Edits made in the edit
 * screen come back through an activity-result launcher that triggers a reload. Joining first asks
 * the view model for the conference's server URL, falls back to the repository's push server URL,
 * and then hands off to the call coordinator.
 */
package org.caltevex.mygram.ui.callhistory

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.caltevex.mygram.R
import org.caltevex.mygram.data.repository.UserRepository
import org.caltevex.mygram.databinding.FragmentConferencesBinding
import org.caltevex.mygram.domain.model.ConferenceInfo
import org.caltevex.mygram.service.CallCoordinator
import org.caltevex.mygram.ui.conference.ConferenceChatActivity
import org.caltevex.mygram.ui.conference.EditConferenceActivity

@AndroidEntryPoint
class ConferencesFragment : Hilt_ConferencesFragment() {

    private var _binding: FragmentConferencesBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because the backing field is null.
     */
    private val binding get() = _binding!!
    
    private val viewModel: ConferencesViewModel by viewModels()
    private lateinit var groupedAdapter: ConferencesGroupedAdapter

    @Inject
    lateinit var userRepository: UserRepository
    
    @Inject
    lateinit var callCoordinator: CallCoordinator

    /**
     * Registered as a field initializer so it exists before the fragment is started, which the
     * result API requires; only a RESULT_OK result reloads, so a cancelled edit leaves the list as
     * it is.
     */
    private val editConferenceLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            viewModel.loadConferences()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentConferencesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)

        setupRecyclerView()
        setupObservers()

        binding.swipeRefreshLayout.setOnRefreshListener {
            viewModel.loadConferences()
        }

        binding.buttonRetry.setOnClickListener {
            viewModel.loadConferences()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume also picks up changes made in screens that return without a
        // result, such as the chat or the call.
        viewModel.loadConferences()
        // Force menu update
        requireActivity().invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The options menu reuses the contacts menu, so its add item opens this tab's own bottom
        // sheet below.
        inflater.inflate(R.menu.contacts_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_add_contact -> {
                showAddContactMenu()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun showAddContactMenu() {
        val bottomSheetDialog = BottomSheetDialog(requireContext())
        val sheetView = layoutInflater.inflate(R.layout.bottom_sheet_add_menu, null)

        bottomSheetDialog.setContentView(sheetView)

        sheetView.findViewById<View>(R.id.action_group_call).setOnClickListener {
            bottomSheetDialog.dismiss()
            findNavController().navigate(R.id.navigation_group_call_selection)
        }

        sheetView.findViewById<View>(R.id.action_scan_qr).setOnClickListener {
            bottomSheetDialog.dismiss()
            // QR scanning is only offered on the Contacts tab
            Toast.makeText(context, "Перейдите на вкладку Контакты для сканирования", Toast.LENGTH_SHORT).show()
        }

        bottomSheetDialog.show()
    }

    private fun setupRecyclerView() {
        // Must run before setupObservers, because the section collector calls groupedAdapter as
        // soon as the first value arrives.
        groupedAdapter = ConferencesGroupedAdapter(
            onJoinClick = { joinConference(it) },
            onChatClick = { openConferenceChat(it) },
            onActionClick = { conference, actionId ->
                handleAction(conference, actionId)
            },
            onHeaderClick = { serverId -> viewModel.toggleSection(serverId) }
        )

        binding.recyclerViewConferences.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = groupedAdapter
        }
    }

    private fun setupObservers() {
        viewModel.serverSections.onEach { serverSections ->
            groupedAdapter.submitSections(serverSections)
            
            // `all` is true for an empty list, so having no sections at all also shows the empty
            // state, just like sections that contain no conferences.
            if (serverSections.all { it.conferences.isEmpty() }) {
                binding.emptyStateLayout.isVisible = true
                binding.recyclerViewConferences.isVisible = false
            } else {
                binding.emptyStateLayout.isVisible = false
                binding.recyclerViewConferences.isVisible = true
            }
            // Any new section list clears a previous error, so a successful reload hides the error
            // layout without a separate reset.
            binding.errorStateLayout.isVisible = false
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.isLoading.onEach { isLoading ->
            binding.swipeRefreshLayout.isRefreshing = isLoading
            if (isLoading) {
                binding.errorStateLayout.isVisible = false
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // A null error changes nothing here; the error layout is hidden again by the section and
        // loading collectors.
        viewModel.error.onEach { error ->
            if (error != null) {
                binding.textViewError.text = error
                binding.errorStateLayout.isVisible = true
                binding.recyclerViewConferences.isVisible = false
                binding.emptyStateLayout.isVisible = false
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.failedServers.onEach { failedNames ->
            if (failedNames.isEmpty()) {
                binding.textViewFailedServers.isVisible = false
            } else {
                // Failed server names are joined with a comma and a space, so the failures A and B
                // render as "A, B" after the warning prefix.
                binding.textViewFailedServers.text = "⚠ Не удалось загрузить группы с: ${failedNames.joinToString(", ")}"
                binding.textViewFailedServers.isVisible = true
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun joinConference(conference: ConferenceInfo) {
        // Runs in the fragment's lifecycle scope rather than the view's, so a join already started
        // is not cancelled when only the view is destroyed.
        lifecycleScope.launch {
            // Let the ViewModel resolve the conference's server URL
            // If null, use current server from UserRepository
            var serverUrl = viewModel.resolveServerUrl(conference)
            if (serverUrl == null) {
                // Fallback when the view model cannot resolve a server for this conference; if
                // neither source gives a URL, the join is abandoned with a toast.
                serverUrl = userRepository.serverConfig.value?.pushServerUrl
            }
            if (serverUrl == null) {
                Toast.makeText(context, "Server config missing", Toast.LENGTH_SHORT).show()
                return@launch
            }

            // A null title is replaced by a fixed default label, so the coordinator always
            // receives a non-null name.
            callCoordinator.joinConference(
                conference.uuid,
                conference.title ?: "Группа",
                serverUrl
            )
        }
    }
    
    private fun handleAction(conference: ConferenceInfo, actionId: Int) {
        // Each id in 100–106 maps to exactly one handler, and any other id is ignored without
        // feedback.
        when (actionId) {
            100 -> joinConference(conference)
            101 -> shareConference(conference)
            102 -> showEditParticipantsDialog(conference)
            103 -> confirmDelete(conference)
            104 -> openEditConference(conference)
            105 -> confirmDeactivate(conference)
            106 -> openConferenceChat(conference)
        }
    }

    private fun openConferenceChat(conference: ConferenceInfo) {
        startActivity(ConferenceChatActivity.createIntent(requireContext(), conference))
    }

    private fun openEditConference(conference: ConferenceInfo) {
        // The conference is passed under the extra_conference key, which is what the edit screen
        // has to read it back from.
        val intent = Intent(requireContext(), EditConferenceActivity::class.java).apply {
            putExtra("extra_conference", conference)
        }
        editConferenceLauncher.launch(intent)
    }

    private fun confirmDeactivate(conference: ConferenceInfo) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Деактивировать группу?")
            .setMessage("Группа будет деактивирована и участники не смогут к ней подключиться.")
            .setPositiveButton("Деактивировать") { _, _ ->
                viewModel.deactivateConference(conference)
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    private fun showEditParticipantsDialog(conference: ConferenceInfo) {
        // The block suspends while the fragment is below STARTED, so dialogs are only shown while
        // it is visible.
        lifecycleScope.launchWhenStarted {
            // Fetch current participants first
            val progressDialog = MaterialAlertDialogBuilder(requireContext())
                .setTitle("Загрузка...")
                .setCancelable(false)
                .show()

            // The loading dialog is not cancelable, so the user waits until this suspend call
            // returns.
            val currentParticipants = viewModel.getParticipants(conference)
            progressDialog.dismiss()

            // A null result from the view model means the load failed, and no dialog opens.
            if (currentParticipants == null) {
                Toast.makeText(context, "Не удалось загрузить участников", Toast.LENGTH_SHORT).show()
                return@launchWhenStarted
            }

            val contacts = userRepository.contacts.value
            if (contacts.isEmpty()) {
                Toast.makeText(context, "Нет контактов для добавления", Toast.LENGTH_SHORT).show()
                return@launchWhenStarted
            }
            
            // Map contacts to boolean array for checked items
            val currentKeys = currentParticipants.map { it.publicKey }.toSet()
            // Participants are matched by comparing their publicKey with each contact's pushToken;
            // for example, contacts [A with token X, B with token Y] and participants {Y} give
            // [false, true], and participants who are not contacts are not listed at all.
            val checkedItems = BooleanArray(contacts.size) { i -> 
                currentKeys.contains(contacts[i].pushToken) 
            }
            val contactNames = contacts.map { it.name }.toTypedArray()

            // The click listener writes into checkedItems in place, so the Save handler reads the
            // final state of every checkbox from the same array.
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Участники")
                .setMultiChoiceItems(contactNames, checkedItems) { _, which, isChecked ->
                    checkedItems[which] = isChecked
                }
                .setPositiveButton("Сохранить") { _, _ ->
                    val selectedKeys = mutableListOf<String>()
                    val selectedNames = mutableListOf<String>()
                    
                    // Keys and names are collected in the same pass, so both lists keep contact
                    // order and index i of one matches index i of the other.
                    for (i in checkedItems.indices) {
                        if (checkedItems[i]) {
                            selectedKeys.add(contacts[i].pushToken)
                            selectedNames.add(contacts[i].name)
                        }
                    }
                    
                    // The whole selection is sent, not a difference, so unchecking a contact
                    // removes it from the list that is passed on.
                    viewModel.updateParticipants(conference, selectedKeys, selectedNames)
                }
                .setNegativeButton("Отмена", null)
                .show()
        }
    }

    private fun shareConference(conference: ConferenceInfo) {
        val shareText = buildString {
            append("Присоединяйтесь к группе")
            if (!conference.title.isNullOrEmpty()) {
                append(" \"${conference.title}\"")
            }
            append("\n\n")
            append("ID: ${conference.uuid}\n")
            
            // The expiry value is read as UTC with second precision; because parse(String) reads
            // only a leading match, trailing text after the seconds does not make parsing fail.
            val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
            inputFormat.timeZone = TimeZone.getTimeZone("UTC")
            // An unparseable expiry date is simply left out of the text
            val date = try {
                inputFormat.parse(conference.expiresAt)
            } catch (e: Exception) {
                null
            }
            if (date != null) {
                // No time zone is set on this format, so the expiry time is shown in the device's
                // default zone, converted from the UTC value parsed above.
                val outputFormat = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
                append("Действует до: ${outputFormat.format(date)}")
            }
        }

        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, shareText)
            type = "text/plain"
        }
        // A chooser is used so the user picks the target app each time instead of a remembered
        // default.
        val shareIntent = Intent.createChooser(sendIntent, "Поделиться группой")
        startActivity(shareIntent)
    }

    private fun confirmDelete(conference: ConferenceInfo) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Удалить группу?")
            .setMessage("Вы уверены, что хотите удалить эту группу?")
            .setPositiveButton("Удалить") { _, _ ->
                viewModel.deleteConference(conference)
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here prevents the fragment from holding destroyed views while it
        // sits on the back stack.
        _binding = null
    }
}
