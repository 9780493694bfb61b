/*
 * Lets the user pick a backup document, enter a password, decrypt it for a preview and then
 * confirm the restore. Clicks pass the chosen Uri and password to RestoreViewModel. One collector
 * of its restoreState flow drives the progress bar, which buttons are enabled, the preview card
 * and the toasts. The flow is pick file, then decrypt and preview, then restore, and the restore
 * button is enabled only in the Preview state. On Success the fragment resets the view model and
 * pops itself off the back stack.
 */
package org.caltevex.mygram.ui.backup

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.caltevex.mygram.R
import org.caltevex.mygram.data.backup.BackupManager
import org.caltevex.mygram.databinding.FragmentRestoreBinding

@AndroidEntryPoint
class RestoreFragment : Hilt_RestoreFragment() {

    private var _binding: FragmentRestoreBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!

    private val viewModel: RestoreViewModel by viewModels()

    /**
     * Set only by the picker callback and null until a document is chosen, which the decrypt
     * button checks before doing anything.
     */
    private var selectedFileUri: Uri? = null

    /**
     * Registered during initialization, before the fragment is created, as the Activity Result API
     * requires. A cancelled pick delivers a null uri and leaves the current selection untouched.
     */
    private val filePicker = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        uri?.let {
            selectedFileUri = it
            // Shows the last path segment as a label and falls back to the whole Uri string when
            // the Uri has no path.
            binding.textSelectedFile.text = it.lastPathSegment ?: it.toString()
            binding.textSelectedFile.visibility = View.VISIBLE
            // Clears any preview of the previously chosen file so an old preview is not shown next
            // to a new selection.
            viewModel.reset()
            binding.cardPreview.visibility = View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRestoreBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.buttonPickFile.setOnClickListener {
            filePicker.launch(arrayOf("application/octet-stream", "*/*"))
        }

        binding.buttonDecryptPreview.setOnClickListener {
            val uri = selectedFileUri
            if (uri == null) {
                Toast.makeText(requireContext(), getString(R.string.restore_no_file_selected), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // A null editable becomes an empty password instead of being rejected here, so any
            // password check is left to decryptAndPreview.
            val password = binding.editTextRestorePassword.text?.toString().orEmpty()
            viewModel.decryptAndPreview(requireContext(), uri, password)
        }

        binding.buttonRestore.setOnClickListener {
            viewModel.confirmRestore()
        }

        binding.buttonRestoreBack.setOnClickListener {
            findNavController().popBackStack()
        }

        observeState()
    }

    private fun observeState() {
        // Collected in the view lifecycle scope, so collection is cancelled when the view is
        // destroyed, before onDestroyView clears _binding.
        viewModel.restoreState
            .onEach { state ->
                when (state) {
                    is RestoreViewModel.RestoreState.Idle -> {
                        binding.progressBar.visibility = View.GONE
                        binding.buttonDecryptPreview.isEnabled = true
                        // Restore stays disabled here so that a restore can only follow a
                        // successful preview.
                        binding.buttonRestore.isEnabled = false
                        binding.cardPreview.visibility = View.GONE
                    }
                    is RestoreViewModel.RestoreState.LoadingPreview -> {
                        binding.progressBar.visibility = View.VISIBLE
                        binding.buttonDecryptPreview.isEnabled = false
                        binding.buttonRestore.isEnabled = false
                    }
                    is RestoreViewModel.RestoreState.Preview -> {
                        binding.progressBar.visibility = View.GONE
                        binding.buttonDecryptPreview.isEnabled = true
                        binding.buttonRestore.isEnabled = true
                        showPreview(state.preview)
                    }
                    is RestoreViewModel.RestoreState.Restoring -> {
                        binding.progressBar.visibility = View.VISIBLE
                        // Only the restore button is turned off, and the decrypt button keeps the
                        // value the previous state gave it.
                        binding.buttonRestore.isEnabled = false
                    }
                    is RestoreViewModel.RestoreState.Success -> {
                        binding.progressBar.visibility = View.GONE
                        // The buttons are left as they are because showRestoreSuccess leaves this
                        // screen.
                        showRestoreSuccess(state.result)
                    }
                    is RestoreViewModel.RestoreState.Error -> {
                        binding.progressBar.visibility = View.GONE
                        binding.buttonDecryptPreview.isEnabled = true
                        // The user can retry decryption, but restore stays off until a new preview
                        // succeeds.
                        binding.buttonRestore.isEnabled = false
                        Toast.makeText(requireContext(), state.message, Toast.LENGTH_LONG).show()
                    }
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun showPreview(preview: BackupManager.BackupPreview) {
        binding.cardPreview.visibility = View.VISIBLE
        // For example, 3 contacts with a seed phrase and no settings give three lines: the
        // contacts line, the seed line and the creation line.
        val lines = buildList {
            add(getString(R.string.restore_preview_contacts, preview.contactCount))
            if (preview.hasSeedPhrase) {
                add(getString(R.string.restore_preview_seed))
            }
            if (preview.hasSettings) {
                add(getString(R.string.restore_preview_settings))
            }
            add(getString(R.string.restore_preview_created, preview.createdAt))
        }
        binding.textPreviewContent.text = lines.joinToString("\n")
    }

    private fun showRestoreSuccess(result: BackupManager.RestoreResult) {
        val message = buildString {
            append(getString(R.string.restore_success))
            append('\n')
            append(getString(R.string.restore_result_contacts_imported, result.contactsImported))
            append('\n')
            // The skipped line appears only for a count above zero, so 5 imported and 0 skipped
            // yields just the success and imported lines, each ending in a newline.
            if (result.contactsSkipped > 0) {
                append(getString(R.string.restore_result_contacts_skipped, result.contactsSkipped))
                append('\n')
            }
            if (result.seedPhraseRestored) {
                append(getString(R.string.restore_result_seed_restored))
                append('\n')
            }
            if (result.settingsRestored) {
                append(getString(R.string.restore_result_settings_restored))
                append('\n')
            }
        }
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
        viewModel.reset()
        findNavController().popBackStack()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding because the fragment can outlive its view on the back stack and must
        // not keep destroyed views.
        _binding = null
    }
}
