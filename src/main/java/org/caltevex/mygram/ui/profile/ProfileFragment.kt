/*
 * Profile screen that shows and edits the user's name, and shows the invite link and QR code,
 * public key, push token and a maskable seed phrase. It also offers copy, share, backup, restore
 * and logout. Each view model flow is collected on the view lifecycle and written straight into
 * its view; buttons call the view model or navigate. Logout takes two steps: the dialog sets
 * loggingOut and calls logout, and the currentUser collector restarts MainActivity when it then
 * sees a null user.
 */
package org.caltevex.mygram.ui.profile

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.caltevex.mygram.R
import org.caltevex.mygram.ui.main.MainActivity

@AndroidEntryPoint
class ProfileFragment : Hilt_ProfileFragment() {

    private val viewModel: ProfileViewModel by viewModels()

    /**
     * Kept in a plain field, not in saved state, so a new fragment instance starts with the phrase
     * masked.
     */
    private var seedVisible = false
    /**
     * Lets the currentUser collector tell a null user caused by logout from a null user seen at
     * any other time.
     */
    private var loggingOut = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val editTextName = view.requireViewById<EditText>(R.id.editTextName)
        val imageViewQrCode = view.requireViewById<ImageView>(R.id.imageViewQrCode)
        val textViewShareData = view.requireViewById<TextView>(R.id.textViewShareData)
        val textViewSeedPhrase = view.requireViewById<TextView>(R.id.textViewSeedPhrase)
        val buttonToggleSeed = view.requireViewById<Button>(R.id.buttonToggleSeedVisibility)
        val textViewPublicKey = view.requireViewById<TextView>(R.id.textViewPublicKey)
        val textViewPushToken = view.requireViewById<TextView>(R.id.textViewPushToken)
        val textViewWaitingForToken = view.requireViewById<TextView>(R.id.textViewWaitingForToken)

        viewModel.currentUser.onEach { user ->
            // The typed name is kept while editing; only a different saved name replaces it.
            if (user != null && editTextName.text.toString() != user.name) editTextName.setText(user.name)
            // Logout ends with the profile cleared; the app then starts over with onboarding.
            if (user == null && loggingOut) {
                // NEW_TASK with CLEAR_TASK removes the current task's activities before
                // MainActivity starts, so back cannot return to this profile.
                startActivity(Intent(requireContext(), MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                })
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        // A null bitmap leaves the previous image in place.
        viewModel.qrCodeBitmap.onEach { it?.let(imageViewQrCode::setImageBitmap) }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.inviteLink.onEach { textViewShareData.text = it.orEmpty() }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.publicKeyBase64.onEach { textViewPublicKey.text = it.orEmpty() }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.pushToken.onEach { token ->
            textViewPushToken.text = token.orEmpty()
            // The waiting label shows exactly while no token is known.
            textViewWaitingForToken.visibility = if (token == null) View.VISIBLE else View.GONE
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        // The emitted value is ignored. showSeed rereads seedPhrase.value, so a new phrase appears
        // only if seedVisible is on; otherwise the mask stays.
        viewModel.seedPhrase.onEach { showSeed(textViewSeedPhrase, buttonToggleSeed) }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        view.requireViewById<Button>(R.id.buttonSave).setOnClickListener {
            // Trimmed first, so "  Anna " saves as "Anna" and a blank entry only shows the toast.
            val name = editTextName.text.toString().trim()
            if (name.isEmpty()) {
                Toast.makeText(requireContext(), "Введите имя", Toast.LENGTH_SHORT).show()
            } else {
                viewModel.updateUserName(name)
            }
        }
        view.requireViewById<Button>(R.id.buttonShare).setOnClickListener {
            // With no invite link yet, the click does nothing.
            val link = viewModel.getInviteLink() ?: return@setOnClickListener
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
            startActivity(Intent.createChooser(send, getString(R.string.share_chooser_title)))
        }
        view.requireViewById<Button>(R.id.buttonCopyLink).setOnClickListener {
            val link = viewModel.getInviteLink() ?: return@setOnClickListener
            copy("Invite link", link, R.string.msg_link_copied)
        }
        buttonToggleSeed.setOnClickListener {
            seedVisible = !seedVisible
            showSeed(textViewSeedPhrase, buttonToggleSeed)
        }
        view.requireViewById<Button>(R.id.buttonCopySeedPhrase).setOnClickListener {
            // Copies the phrase whether or not it is currently shown; a null phrase copies
            // nothing.
            val phrase = viewModel.seedPhrase.value ?: return@setOnClickListener
            copy("Seed Phrase", phrase, R.string.msg_seed_copied)
        }
        view.requireViewById<Button>(R.id.buttonCreateBackup).setOnClickListener {
            findNavController().navigate(R.id.navigation_backup)
        }
        view.requireViewById<Button>(R.id.buttonRestoreBackup).setOnClickListener {
            findNavController().navigate(R.id.navigation_restore)
        }
        view.requireViewById<Button>(R.id.buttonLogout).setOnClickListener {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.logout_dialog_title)
                .setMessage(R.string.logout_dialog_message)
                .setPositiveButton(R.string.logout_dialog_confirm) { _, _ ->
                    loggingOut = true
                    // Logout runs after loggingOut is set, so the null user it leads to triggers
                    // the restart rather than being ignored.
                    viewModel.logout()
                }
                .setNegativeButton(R.string.logout_dialog_cancel, null)
                .show()
        }
    }

    override fun onResume() {
        super.onResume()
        // The token may arrive while the screen is away.
        viewModel.refreshPushToken()
    }

    private fun showSeed(textView: TextView, toggle: Button) {
        // The mask has a fixed length and so reveals nothing about the phrase; a visible but null
        // phrase shows as empty text.
        textView.text = if (seedVisible) viewModel.seedPhrase.value.orEmpty() else "••••••••••••"
        toggle.text = if (seedVisible) "Скрыть" else "Показать"
    }

    private fun copy(label: String, text: String, messageRes: Int) {
        // The clipboard entry carries the given label, and the toast text comes from the passed
        // string resource.
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
        Toast.makeText(requireContext(), messageRes, Toast.LENGTH_SHORT).show()
    }
}
