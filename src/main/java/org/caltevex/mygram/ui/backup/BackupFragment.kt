/*
 * Shows a backup screen with three collapsible sections (contacts, seed phrase and settings),
 * collects the user's choices and passwords, and passes them to the view model's createBackup. Two
 * view-model flows drive the screen. backupState toggles the progress bar and the create button,
 * and on success or error it also opens a share chooser or shows a toast. contacts feeds the
 * adapter. Both the contacts flow and the adapter's selection callback refresh the "selected of
 * total" label. The binding exists only between onCreateView and onDestroyView, so every view
 * access must fall inside that window.
 */
package org.caltevex.mygram.ui.backup

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.caltevex.mygram.R
import org.caltevex.mygram.databinding.FragmentBackupBinding

@AndroidEntryPoint
class BackupFragment : Hilt_BackupFragment() {
    private val viewModel: BackupViewModel by viewModels()
    private var _binding: FragmentBackupBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView. The collectors run in the view
     * lifecycle scope, so they stop before the binding is cleared.
     */
    private val binding get() = _binding!!

    /**
     * Created with the fragment rather than the view, so the same adapter instance is reattached
     * each time the view is recreated. The callback touches the binding through the label update.
     */
    private val contactAdapter = BackupContactAdapter {
        updateContactsSelectionLabel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        _binding = FragmentBackupBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupContactsSection()
        setupSeedPhraseSection()
        setupSettingsSection()
        setupPasswordSection()
        setupCreateButton()
        observeState()
        observeContacts()
    }

    private fun setupContactsSection() {
        binding.recyclerViewContacts.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = contactAdapter
            // Nested scrolling is turned off so the list moves with its enclosing layout instead
            // of handling the scroll gesture itself.
            isNestedScrollingEnabled = false
        }
        binding.headerContacts.setOnClickListener {
            // Expanded state is read from the current visibility rather than stored, so the first
            // tap always flips whatever the layout started with. A rotation of 90 marks an open
            // section and 0 a closed one; the other two sections use the same scheme.
            val isExpanded = binding.contactsContent.visibility == View.VISIBLE
            binding.contactsContent.visibility = if (isExpanded) View.GONE else View.VISIBLE
            binding.iconContactsExpand.rotation = if (isExpanded) 0f else 90f
        }
        binding.buttonSelectAllContacts.setOnClickListener {
            contactAdapter.selectAll()
        }
    }

    private fun setupSeedPhraseSection() {
        binding.headerSeedPhrase.setOnClickListener {
            val isExpanded = binding.seedPhraseContent.visibility == View.VISIBLE
            binding.seedPhraseContent.visibility = if (isExpanded) View.GONE else View.VISIBLE
            binding.iconSeedPhraseExpand.rotation = if (isExpanded) 0f else 90f
        }
    }

    private fun setupSettingsSection() {
        binding.headerSettings.setOnClickListener {
            val isExpanded = binding.settingsContent.visibility == View.VISIBLE
            binding.settingsContent.visibility = if (isExpanded) View.GONE else View.VISIBLE
            binding.iconSettingsExpand.rotation = if (isExpanded) 0f else 90f
        }
    }

    private fun setupPasswordSection() {
    }

    private fun setupCreateButton() {
        binding.buttonCreateBackup.setOnClickListener {
            // A null text becomes an empty string. The fragment does not compare the two fields
            // itself; it hands both to createBackup.
            val password = binding.editTextPassword.text?.toString() ?: ""
            val confirmPassword = binding.editTextConfirmPassword.text?.toString() ?: ""
            val ctx = requireContext()
            // The selected contacts are read from the adapter at the moment of the tap, not from
            // the view model's contact list.
            viewModel.createBackup(
                context = ctx,
                selectedContacts = contactAdapter.getSelectedContacts(),
                includeSeedPhrase = binding.checkboxSeedPhrase.isChecked,
                includeSettings = binding.checkboxSettings.isChecked,
                password = password,
                confirmPassword = confirmPassword
            )
        }
        binding.buttonBack.setOnClickListener {
            findNavController().popBackStack()
        }
    }

    private fun observeState() {
        viewModel.backupState.onEach { state ->
            when (state) {
                is BackupViewModel.BackupState.Idle -> {
                    binding.progressBar.visibility = View.GONE
                    binding.buttonCreateBackup.isEnabled = true
                }

                is BackupViewModel.BackupState.Loading -> {
                    binding.progressBar.visibility = View.VISIBLE
                    // Disabling the button while loading stops a second createBackup call during a
                    // run.
                    binding.buttonCreateBackup.isEnabled = false
                }

                is BackupViewModel.BackupState.Success -> {
                    binding.progressBar.visibility = View.GONE
                    binding.buttonCreateBackup.isEnabled = true
                    // Wraps the view model's intent in a chooser so the user picks the receiving
                    // app each time.
                    val chooser = Intent.createChooser(
                        state.shareIntent,
                        getString(R.string.backup_share_chooser_title)
                    )
                    startActivity(chooser)
                    viewModel.resetState()
                }

                is BackupViewModel.BackupState.Error -> {
                    binding.progressBar.visibility = View.GONE
                    binding.buttonCreateBackup.isEnabled = true
                    Toast.makeText(requireContext(), state.message, Toast.LENGTH_LONG).show()
                    viewModel.resetState()
                }

            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun observeContacts() {
        viewModel.contacts.onEach { list ->
            contactAdapter.submitList(list)
            updateContactsSelectionLabel()
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun updateContactsSelectionLabel() {
        // For example, 3 of 10 contacts selected formats the label string with the arguments 3 and
        // 10.
        val selected = contactAdapter.getSelectedCount()
        val total = contactAdapter.getTotalCount()
        binding.textContactsSelectionLabel.text =
            getString(R.string.backup_contacts_selected, selected, total)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the fragment does not keep the destroyed view hierarchy; any later use of the
        // binding getter throws.
        _binding = null
    }
}
