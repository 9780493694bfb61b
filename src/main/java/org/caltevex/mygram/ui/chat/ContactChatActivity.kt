/*
 * Runs a one-to-one chat screen for a contact identified by a key passed in the launching Intent.
 * onCreate reads the extras and finishes at once if the key is empty; otherwise it wires the
 * toolbar, call bar, message list, input listeners and lifecycle-bound collectors, then hands a
 * Contact to ChatViewModel. onResume marks the chat as open, starts EventBus collection and asks
 * the view model to mark messages read and reload history; onPause clears the open-chat mark and
 * releases both audio players. Text, picked files, camera captures and voice notes are all sent
 * through the view model, and camera and microphone access go through activity-result launchers
 * that continue the interrupted action once permission is granted. A bar at the top switches
 * between a minimized-call mode and a voice-message player mode, driven by CallStateManager.shared
 * and VoiceMessagePlayer, while voice recording moves the bottom area from the input row to the
 * recording layout, then to the preview layout, and back.
 */
package org.caltevex.mygram.ui.chat

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.RenderEffect
import android.graphics.Shader
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.color.MaterialColors
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.caltevex.mygram.R
import org.caltevex.mygram.data.repository.ContactRepository
import org.caltevex.mygram.data.repository.UserRepository
import org.caltevex.mygram.databinding.ActivityContactChatBinding
import org.caltevex.mygram.domain.model.Contact
import org.caltevex.mygram.service.CallCoordinator
import org.caltevex.mygram.service.ChatStateManager
import org.caltevex.mygram.service.EventBus
import org.caltevex.mygram.service.VoiceRecorderService
import org.caltevex.mygram.service.VoiceRecording
import org.caltevex.mygram.ui.call.CallActivity
import org.caltevex.mygram.ui.call.CallStateManager

@AndroidEntryPoint
class ContactChatActivity : Hilt_ContactChatActivity() {

    /**
     * Holds the Intent extra keys and factory methods that launchers of this screen should use, so
     * the keys read in onCreate always match the keys written here.
     */
    companion object {
        private const val TAG = "ContactChatActivity"
        const val EXTRA_CONTACT_NAME = "contact_name"
        const val EXTRA_CONTACT_PUBLIC_KEY = "contact_public_key"

        /**
         * Stores the contact's pushToken under EXTRA_CONTACT_PUBLIC_KEY. The screen uses that
         * token as the contact's key everywhere, including when it matches saved contacts by
         * pushToken in updateAddContactButton.
         */
        fun createIntent(context: Context, contact: Contact): Intent {
            return Intent(context, ContactChatActivity::class.java).apply {
                putExtra(EXTRA_CONTACT_NAME, contact.name)
                putExtra(EXTRA_CONTACT_PUBLIC_KEY, contact.pushToken)
            }
        }

        /**
         * For callers that hold only a name and a key. An empty key makes onCreate show an error
         * toast and finish right away.
         */
        fun createIntent(context: Context, contactName: String, contactPublicKey: String): Intent {
            return Intent(context, ContactChatActivity::class.java).apply {
                putExtra(EXTRA_CONTACT_NAME, contactName)
                putExtra(EXTRA_CONTACT_PUBLIC_KEY, contactPublicKey)
            }
        }
    }

    /**
     * Both are assigned during onCreate. The insets listener from setupKeyboardHandler reads
     * chatAdapter.itemCount, so setupRecyclerView must have run before insets are first delivered.
     */
    internal lateinit var binding: ActivityContactChatBinding
    internal lateinit var chatAdapter: ContactChatAdapter

    /**
     * Scoped to this activity through viewModels(), so chat state survives configuration changes
     * while the activity is recreated around it.
     */
    internal val viewModel: ChatViewModel by viewModels()
    @Inject lateinit var callCoordinator: CallCoordinator

    /**
     * Starts as the Intent name or the placeholder, and is then replaced by resolveContactName, by
     * updateContactNameFromContacts and by saveContact. The toolbar title is rewritten each time
     * it changes.
     */
    private var contactName: String = ""
    /**
     * Only empty before onCreate reads the extra. Every later use (open-chat mark, key setup,
     * calls, contact lookup) relies on onCreate having finished the activity when the key was
     * missing.
     */
    internal var contactPublicKey: String = ""

    /**
     * Shared process-wide, so the call bar here reflects a call started or minimized from any
     * screen.
     */
    internal val callStateManager = CallStateManager.shared
    /**
     * Mirrors of the latest values collected in setupCallBar. updateCallBarMode and
     * updateCallBarVisibility read them synchronously instead of the flows.
     */
    internal var isCallActive = false
    internal var isCallMinimized = false

    @Inject
    lateinit var eventBus: EventBus

    @Inject
    lateinit var chatStateManager: ChatStateManager

    @Inject
    lateinit var voiceMessagePlayer: VoiceMessagePlayer

    @Inject
    lateinit var userRepository: UserRepository

    @Inject
    lateinit var contactRepository: ContactRepository

    /**
     * Refreshes the key status only when the key screen returns RESULT_OK together with a true
     * key_changed flag. Any other result leaves the icon as it was.
     */
    private val keySetupLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A null data Intent and a missing extra both collapse to false.
            val keyChanged = result.data?.getBooleanExtra("key_changed", false) ?: false
            if (keyChanged) {
                // Key was updated, refresh the status icon
                viewModel.refreshKeyStatus()
            }
        }
    }

    /**
     * GetContent returns null when the user backs out of the picker, so nothing is sent in that
     * case.
     */
    private val filePickerLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        uri?.let {
            Log.d(TAG, "📎 File selected: $it")
            viewModel.sendFile(it)
        }
    }
    /**
     * The camera contracts report only success, so the Uri handed to the camera is kept here for
     * the callback to send.
     */
    private var cameraPhotoUri: Uri? = null
    private val cameraPhotoLauncher = registerForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success ->
        if (success) {
            cameraPhotoUri?.let { uri ->
                Log.d(TAG, "📸 Camera photo captured: $uri")
                viewModel.sendFile(uri)
            }
        }
        // Cleared whether or not capture succeeded, so a later result can never resend an old Uri.
        cameraPhotoUri = null
    }
    /**
     * Same role as cameraPhotoUri, for CaptureVideo.
     */
    private var cameraVideoUri: Uri? = null
    private val cameraVideoLauncher = registerForActivityResult(
        ActivityResultContracts.CaptureVideo()
    ) { success ->
        if (success) {
            cameraVideoUri?.let { uri ->
                Log.d(TAG, "🎥 Camera video captured: $uri")
                viewModel.sendFile(uri)
            }
        }
        cameraVideoUri = null
    }
    /**
     * Holds the photo or video launch that was interrupted by the permission dialog. It is run and
     * cleared when permission is granted.
     */
    private var pendingCameraAction: (() -> Unit)? = null
    /**
     * One permission launcher serves both camera paths; the stored closure decides whether a photo
     * or a video is taken.
     */
    private val cameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            pendingCameraAction?.invoke()
            pendingCameraAction = null
        } else {
            Toast.makeText(this, "Для съёмки нужен доступ к камере", Toast.LENGTH_SHORT).show()
        }
    }

    @Inject
    lateinit var voiceRecorderService: VoiceRecorderService

    /**
     * On grant, recording starts immediately so the user does not have to tap the voice button a
     * second time.
     */
    private val micPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            startVoiceRecording()
        } else {
            Toast.makeText(this, "Для записи голосового сообщения нужен микрофон", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Assigned only from the OnPreparedListener in toggleVoicePreview. Null means no preview
     * player has been prepared yet or it has been released, and toggleVoicePreview then builds a
     * new one.
     */
    private var previewMediaPlayer: MediaPlayer? = null
    /**
     * Holds the recording shown in the preview layout from stopVoiceRecording until it is
     * discarded or sent. It survives onPause, so the preview can still be played or sent after
     * returning.
     */
    private var pendingVoiceRecording: VoiceRecording? = null
    /**
     * Guards against launching a second collector. repeatOnLifecycle already restarts
     * collectChatEvents on every resume, so onResume only needs to launch this job once.
     */
    private var chatEventsJob: Job? = null

    /**
     * Resolves the contact, returns early on a missing key, builds the UI, and only then
     * initializes the view model with a Contact made from the resolved name and key.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityContactChatBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The placeholder literal here is the same one showAddContactDialog compares against to
        // leave the name field blank.
        contactName = intent.getStringExtra(EXTRA_CONTACT_NAME) ?: "Неизвестный"
        contactPublicKey = intent.getStringExtra(EXTRA_CONTACT_PUBLIC_KEY) ?: ""

        // The return is needed because finish() does not stop onCreate. A finish from onCreate
        // also skips onStart and onResume, so the empty key never reaches chatStateManager.
        if (contactPublicKey.isEmpty()) {
            Toast.makeText(this, "Ошибка: контакт не найден", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Update contact name from stored contacts if available
        contactName = userRepository.resolveContactName(contactPublicKey, contactName)

        // setupToolbar needs the resolved contactName for its title, and updateAddContactButton
        // reads a snapshot of the saved contacts at this moment.
        setupKeyboardHandler()
        setupToolbar()
        updateAddContactButton()
        setupCallBar()
        setupRecyclerView()
        setupListeners()
        setupObservers()

        // Keep contact name and add-contact button in sync with saved contacts
        lifecycleScope.launch {
            // observeContactNames is cancelled in onStop and restarted in onStart, so renames made
            // on other screens are picked up when the user returns.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                observeContactNames()
            }
        }

        // Built from the resolved name, so the view model sees the saved contact name rather than
        // the one passed in the Intent.
        val contact = Contact(
            name = contactName,
            pushToken = contactPublicKey
        )
        viewModel.initChat(contact)

        // Обработка запроса "Очистить чат", переданного через Intent
        if (intent.getBooleanExtra("action_clear_chat", false)) {
            // Runs after initChat so the clear request applies to this contact's chat.
            viewModel.clearChat()
        }
    }

    /**
     * Repeated on every return to the foreground: marks the chat as open, makes sure the event
     * collector exists, then marks messages read, reports the read state and reloads history.
     */
    override fun onResume() {
        super.onResume()
        // Mark this chat as currently open
        chatStateManager.setCurrentOpenChat(contactPublicKey)

        // Start collecting EventBus events when visible (lifecycle-aware)
        if (chatEventsJob == null) chatEventsJob = lifecycleScope.launch {
            // With RESUMED, EventBus chat events are collected only while this screen is in the
            // foreground. Collection suspends on pause and resumes on the next onResume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                collectChatEvents()
            }
        }
        Log.d(TAG, "📡 Collecting EventBus chat events")

        // All three calls run on every resume, not just the first, so messages that arrived while
        // paused are marked read and the history is reloaded.
        viewModel.markAsRead(contactPublicKey)
        viewModel.reportChatRead()
        viewModel.loadHistory()
    }

    /**
     * Clears the open-chat mark and releases both the recording preview player and the voice
     * message player whenever the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()

        // Clear current open chat
        chatStateManager.setCurrentOpenChat(null)

        // Note: Lifecycle-aware collection stops automatically on pause
        Log.d(TAG, "📡 EventBus collection paused (lifecycle-aware)")

        // Release preview media player
        previewMediaPlayer?.release()
        // Reset to null so the next preview tap prepares a fresh player, while
        // pendingVoiceRecording is kept so the preview can still be played.
        previewMediaPlayer = null

        // Playback of received voice messages stops when the screen is paused.
        voiceMessagePlayer.releaseAll()
    }

    /**
     * Pads the root by whichever is taller, the keyboard or the system bars. For example, a 900 px
     * keyboard over a 48 px navigation bar gives 900, and a closed keyboard gives 48.
     */
    private fun setupKeyboardHandler() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, windowInsets ->
            val imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime())
            val systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

            // Keyboard height - pad bottom by keyboard or gesture nav bar height
            val bottomPadding = maxOf(imeInsets.bottom, systemBarsInsets.bottom)
            view.updatePadding(bottom = bottomPadding)

            // If keyboard opening, scroll to last message
            if (imeInsets.bottom > 0) {
                // The scroll is posted so it runs after the new padding has been laid out.
                // Otherwise the last message could end up behind the keyboard.
                if (chatAdapter.itemCount > 0) {
                    binding.messagesRecyclerView.post {
                        binding.messagesRecyclerView.scrollToPosition(chatAdapter.itemCount - 1)
                    }
                }
            }

            // Insets are returned unconsumed, so child views still receive them.
            windowInsets
        }
    }

    /**
     * The toolbar title uses contactName, which updateContactNameFromContacts and saveContact
     * later rewrite with the same pattern.
     */
    private fun setupToolbar() {
        binding.toolbar.title = "Чат с $contactName"
        binding.toolbar.setNavigationOnClickListener { finish() }

        // Start call directly from chat
        binding.callButton.setOnClickListener {
            startCallFromChat()
        }

        // Open key setup screen when key status icon is tapped
        binding.keyStatusIcon.setOnClickListener {
            openKeySetupScreen()
        }

        // Add stranger to contacts
        binding.addContactButton.setOnClickListener {
            showAddContactDialog()
        }
    }

    /**
     * Every view is looked up with nullable calls, so a layout without callBar or any of its
     * children simply skips those updates and listeners. Each collector below is tied to the
     * STARTED state and restarts on every onStart.
     */
    private fun setupCallBar() {
        val callBar = binding.root.findViewById<View>(R.id.callBar)
        val expandButton = callBar?.findViewById<ImageButton>(R.id.expandButton)
        val endCallButton = callBar?.findViewById<ImageButton>(R.id.endCallButton)
        val participantsNames = callBar?.findViewById<TextView>(R.id.participantsNames)
        val callTimer = callBar?.findViewById<TextView>(R.id.callTimer)
        val callModeSection = callBar?.findViewById<View>(R.id.callModeSection)
        val voicePlayerSection = callBar?.findViewById<View>(R.id.voicePlayerSection)
        val voicePlayerPlayPause = callBar?.findViewById<ImageButton>(R.id.voicePlayerPlayPause)
        val voicePlayerSenderName = callBar?.findViewById<TextView>(R.id.voicePlayerSenderName)
        val voicePlayerProgress = callBar?.findViewById<ProgressBar>(R.id.voicePlayerProgress)
        val voicePlayerStop = callBar?.findViewById<ImageButton>(R.id.voicePlayerStop)
        val voicePlayerTime = callBar?.findViewById<TextView>(R.id.voicePlayerTime)
        val voicePlayerSpeed = callBar?.findViewById<TextView>(R.id.voicePlayerSpeed)

        // Apply blur effect to callBar background on API 31+
        applyCallBarBlur(callBar)

        // Collect call minimized state
        lifecycleScope.launch {
            // Records the minimized flag and re-evaluates visibility. The bar shows for a call
            // only when the call is both active and minimized.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                callStateManager.isMinimized.collect { minimized ->
                    isCallMinimized = minimized
                    updateCallBarVisibility(callBar)
                }
            }
        }

        // Collect call active state to switch between call bar modes
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The call button, the bar mode and then the visibility are updated in that order,
                // so the correct section is already chosen when the bar slides in.
                callStateManager.isCallActive.collect { active ->
                    isCallActive = active
                    updateCallButtonState()
                    updateCallBarMode(callModeSection, voicePlayerSection)
                    updateCallBarVisibility(callBar)
                }
            }
        }

        // Collect participants names
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                callStateManager.participantsNames.collect { names ->
                    participantsNames?.text = names
                }
            }
        }

        // Collect call timer
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each elapsed-seconds value is formatted by formatCallDuration, so negative
                // values show as 00:00.
                callStateManager.elapsedSeconds.collect { seconds ->
                    callTimer?.text = formatCallDuration(seconds)
                }
            }
        }

        // Collect voice player state
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // forceShow is true only when the player is visible and no call is active.
                // Otherwise null is passed, and visibility falls back to the call rule. For
                // example, a player shown during a minimized call leaves the bar visible in call
                // mode.
                voiceMessagePlayer.isVisible.collect { visible ->
                    updateCallBarMode(callModeSection, voicePlayerSection)
                    updateCallBarVisibility(callBar, if (visible && !isCallActive) true else null)
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                voiceMessagePlayer.currentSenderName.collect { name ->
                    voicePlayerSenderName?.text = name
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                observeVoicePlayerProgress(voicePlayerProgress, voicePlayerPlayPause)
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                observeVoicePlayerTime(voicePlayerTime)
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                observeVoicePlayerSpeed(voicePlayerSpeed)
            }
        }

        // Play/pause button
        voicePlayerPlayPause?.setOnClickListener {
            // Taps are ignored when nothing is loaded in the voice message player.
            val playingId = voiceMessagePlayer.currentPlayingId ?: return@setOnClickListener
            voiceMessagePlayer.togglePause(playingId)
            // Update icon
            val isPlaying = voiceMessagePlayer.isPlaying(playingId)
            // The icon is set from the player's state after the toggle rather than flipped, so it
            // matches what the player actually did.
            voicePlayerPlayPause.setImageResource(
                if (isPlaying) R.drawable.ic_pause else R.drawable.ic_play_arrow
            )
        }

        // Speed button
        voicePlayerSpeed?.setOnClickListener {
            voiceMessagePlayer.cycleSpeed()
        }

        // Stop button
        voicePlayerStop?.setOnClickListener {
            // As with play/pause, a tap with no current playback id does nothing.
            val playingId = voiceMessagePlayer.currentPlayingId ?: return@setOnClickListener
            voiceMessagePlayer.stop(playingId)
        }

        // Expand button returns to the call screen
        expandButton?.setOnClickListener {
            // The minimized state is restored before CallActivity is opened, which also drives
            // isMinimized and so hides this bar through updateCallBarVisibility.
            callStateManager.restore()
            val intent = Intent(this, CallActivity::class.java)
            startActivity(intent)
        }

        endCallButton?.setOnClickListener {
            // The bar is not hidden here; it hides when the call-state flows emit the change.
            callCoordinator.endCallFromCallBar()
        }
    }

    /**
     * Priority order: the voice player section wins only when no call is active, then the call
     * section, then neither. For example, player visible and call active gives the call section;
     * player visible and no call gives the player section.
     */
    internal fun updateCallBarMode(
        callModeSection: View?,
        voicePlayerSection: View?
    ) {
        val showVoicePlayer = voiceMessagePlayer.isVisible.value && !isCallActive
        if (showVoicePlayer) {
            callModeSection?.visibility = View.GONE
            voicePlayerSection?.visibility = View.VISIBLE
        } else if (isCallActive) {
            callModeSection?.visibility = View.VISIBLE
            voicePlayerSection?.visibility = View.GONE
        } else {
            callModeSection?.visibility = View.GONE
            voicePlayerSection?.visibility = View.GONE
        }
    }

    /**
     * Acts only on a change: it slides the bar in when it should show but is not VISIBLE, and
     * slides it out when it should hide but is VISIBLE. Repeated calls in the same state do
     * nothing. A null forceShow means show only for a call that is both minimized and active.
     */
    internal fun updateCallBarVisibility(callBar: View?, forceShow: Boolean? = null) {
        if (callBar == null) return

        val shouldShow = forceShow ?: (isCallMinimized && isCallActive)

        if (shouldShow && callBar.visibility != View.VISIBLE) {
            callBar.visibility = View.VISIBLE
            // The app bar is re-measured so the content below moves down to make room for the bar.
            binding.appBarLayout.requestLayout()

            callBar.post {
                // Posted because height is still 0 before the layout pass that follows making the
                // bar VISIBLE. The bar starts one full height above its place and moves to 0 over
                // 200 ms.
                callBar.translationY = -callBar.height.toFloat()
                callBar.animate()
                    .translationY(0f)
                    .setDuration(200)
                    .start()
            }
        } else if (!shouldShow && callBar.visibility == View.VISIBLE) {
            // Slides up by the bar's height over 200 ms, and only then becomes GONE and
            // re-measures the app bar, so the space closes after the animation ends.
            callBar.post {
                callBar.animate()
                    .translationY(-callBar.height.toFloat())
                    .setDuration(200)
                    .withEndAction {
                        callBar.visibility = View.GONE
                        binding.appBarLayout.requestLayout()
                    }
                    .start()
            }
        }
    }

    /**
     * During an active call the button is disabled, drawn at 40% alpha and tinted gray, so a
     * second call cannot be started from this screen.
     */
    internal fun updateCallButtonState() {
        binding.callButton.isEnabled = !isCallActive
        binding.callButton.alpha = if (isCallActive) 0.4f else 1.0f

        val tintColor = if (isCallActive) {
            ContextCompat.getColor(this, android.R.color.darker_gray)
        } else {
            ContextCompat.getColor(this, R.color.accent_blue)
        }
        binding.callButton.imageTintList = ColorStateList.valueOf(tintColor)
    }

    /**
     * Splits the seconds with integer division. For example, 75 gives 01:15, and 3725 gives 1 h, 2
     * min, 5 s, shown as 1:02:05. Hours appear only when non-zero, and negative input gives 00:00.
     * Locale.US keeps the digits ASCII.
     */
    internal fun formatCallDuration(elapsedSeconds: Long): String {
        if (elapsedSeconds < 0L) return "00:00"
        val hours = elapsedSeconds / 3600
        val minutes = (elapsedSeconds % 3600) / 60
        val seconds = elapsedSeconds % 60

        return if (hours > 0) {
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.US, "%02d:%02d", minutes, seconds)
        }
    }

    /**
     * Apply blur effect to callBar background on API 31+.
     */
    private fun applyCallBarBlur(callBar: View?) {
        if (callBar == null) return
        // RenderEffect exists only from API 31 (S). On older devices the background is drawn
        // without blur. The blur radius is 12 px on both axes, and CLAMP extends the edge pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val bgView = callBar.findViewById<View>(R.id.callBarBackground)
            bgView?.setRenderEffect(
                RenderEffect.createBlurEffect(12f, 12f, Shader.TileMode.CLAMP)
            )
        }
    }

    /**
     * Resolves the name with the current one as the fallback, rewrites the title only when the
     * name changed, and always refreshes the add-contact button, since a contact may have been
     * removed.
     */
    internal fun updateContactNameFromContacts() {
        val resolvedName = userRepository.resolveContactName(contactPublicKey, contactName)
        if (resolvedName != contactName) {
            contactName = resolvedName
            binding.toolbar.title = "Чат с $contactName"
        }
        // Refresh add-contact button visibility (contact may have been removed)
        updateAddContactButton()
    }

    /**
     * Show the "add to contacts" button only for strangers (not already saved).
     */
    private fun updateAddContactButton() {
        // Matches by pushToken against the current snapshot of the saved contacts. An empty list
        // makes every chat show the add button.
        val isKnown = userRepository.contacts.value.any { it.pushToken == contactPublicKey }
        binding.addContactButton.visibility = if (isKnown) View.GONE else View.VISIBLE
    }

    /**
     * Show dialog for naming a stranger before adding to contacts.
     */
    private fun showAddContactDialog() {
        // The placeholder name is not offered as a real name, so the field starts empty in that
        // case.
        val input = TextInputEditText(this).apply {
            setText(if (contactName == "Неизвестный") "" else contactName)
            hint = "Имя контакта"
            setSingleLine()
        }
        val container = FrameLayout(this)
        // A FrameLayout wrapper is used so the input gets the dialog's horizontal padding, which
        // the bare EditText would not have.
        val padding = container.resources.getDimensionPixelSize(R.dimen.dialog_content_horizontal_padding)
        container.setPadding(padding, 0, padding, 0)
        container.addView(input)

        MaterialAlertDialogBuilder(this)
            .setTitle("Добавить в контакты")
            .setMessage("Ключ: ${contactPublicKey.take(16)}…")
            .setView(container)
            .setPositiveButton("Сохранить") { _, _ ->
                val name = input.text?.toString()?.trim()
                // A blank or whitespace-only name only shows a toast. The positive button still
                // dismisses the dialog, so the user has to open it again.
                if (name.isNullOrEmpty()) {
                    Toast.makeText(this, "Введите имя контакта", Toast.LENGTH_SHORT).show()
                } else {
                    saveContact(name)
                }
            }
            .setNegativeButton("Отмена", null)
            .show()

        // Показываем клавиатуру
        input.requestFocus()
        // The 100 ms delay gives the dialog window time to take focus before the soft keyboard is
        // requested.
        input.postDelayed({
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
        }, 100)
    }

    /**
     * Save stranger as a permanent contact and refresh the UI.
     */
    private fun saveContact(name: String) {
        // Runs in lifecycleScope. The title and the add button change only after upsertContact
        // returns without throwing; any exception leaves the UI unchanged and shows an error
        // toast.
        lifecycleScope.launch {
            try {
                // Saves the contact under whichever server is active at this moment.
                val serverId = userRepository.activeServerId.value
                contactRepository.upsertContact(serverId, name, contactPublicKey)

                contactName = name
                binding.toolbar.title = "Чат с $contactName"
                binding.addContactButton.visibility = View.GONE

                Toast.makeText(this@ContactChatActivity, "Контакт добавлен: $name", Toast.LENGTH_SHORT).show()
                Log.d(TAG, "Added stranger as contact: $name (${contactPublicKey.take(16)}...)")
            } catch (e: Exception) {
                Log.e(TAG, "Failed to add contact: ${e.message}")
                Toast.makeText(this@ContactChatActivity, "Ошибка при добавлении контакта", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Builds the adapter with callbacks that route every message action to the view model. Reply,
     * edit, delete and reply-preview lookups all identify a message by serverMessageId when
     * present, falling back to the local id.
     */
    private fun setupRecyclerView() {
        chatAdapter = ContactChatAdapter(
            voicePlayer = voiceMessagePlayer,
            onRetryClick = { message ->
                // Type 0: outgoing text message
                if (message.messageStatus == MessageStatus.FAILED && message.type == 0) {
                    // Only a FAILED message of type 0 is resent as text.
                    viewModel.retryMessage(message)
                } else if (message.fileStatus == FileStatus.ERROR_RETRY) {
                    // A file error is retried by direction: if the view model still holds the
                    // local Uri, the file is uploaded again; otherwise, if the message has both a
                    // fileUrl and a fileId, the download is retried. If neither applies, nothing
                    // happens.
                    val pendingUri = viewModel.getPendingFileUri(message.id)
                    if (pendingUri != null) {
                        // The failed entry is removed before resending, so the list does not show
                        // both the failed bubble and the new upload.
                        viewModel.removeMessage(message.id)
                        viewModel.sendFile(pendingUri)
                    } else if (message.fileUrl != null && message.fileId != null) {
                        viewModel.downloadFile(message.id, message.fileUrl, message.fileId, message.mimeType)
                    }
                }
            },
            onDownloadClick = { message ->
                if (message.fileUrl != null && message.fileId != null) {
                    // The download starts only when both the URL and the file id are present;
                    // otherwise the tap is ignored.
                    viewModel.downloadFile(message.id, message.fileUrl, message.fileId, message.mimeType)
                }
            },
            onImageClick = { message -> openMedia(message) },
            onVideoClick = { message -> openMedia(message) },
            onReplyClick = { message ->
                viewModel.setReplyTo(message.serverMessageId ?: message.id)
            },
            onDeleteClick = { message ->
                confirmDeleteMessage(message)
            },
            onEditClick = { message ->
                viewModel.startEditing(message.serverMessageId ?: message.id)
            },
            onCopyClick = { message ->
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("message", message.text ?: "")
                clipboard.setPrimaryClip(clip)
                Toast.makeText(this, "Скопировано", Toast.LENGTH_SHORT).show()
            },
            onReplyPreviewClick = { messageId ->
                scrollToMessage(messageId)
            }
        )

        val layoutManager = LinearLayoutManager(this).apply {
            // With stackFromEnd, a short chat sits against the bottom of the list, next to the
            // input, instead of the top.
            stackFromEnd = true
        }

        binding.messagesRecyclerView.layoutManager = layoutManager
        binding.messagesRecyclerView.adapter = chatAdapter

        // Keeps up to 20 off-screen rows bound for fast scrolling back. Nested scrolling is turned
        // off so the list handles its own flings.
        binding.messagesRecyclerView.setHasFixedSize(false)
        binding.messagesRecyclerView.setItemViewCacheSize(20)
        binding.messagesRecyclerView.isNestedScrollingEnabled = false

        // The recycled-view pools for view types 1 and 2 are raised to 15 each.
        binding.messagesRecyclerView.recycledViewPool.setMaxRecycledViews(1, 15)
        binding.messagesRecyclerView.recycledViewPool.setMaxRecycledViews(2, 15)

        binding.messagesRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // This listener drives two things: paging in older messages and showing the
                // scroll-to-bottom button.
                val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val firstVisible = lm.findFirstVisibleItemPosition()

                // Scroll up → load older messages
                if (firstVisible <= 2 && dy < 0) {
                    // Fires on every upward scroll event while one of the first three items is
                    // visible, so a single fling can call loadOlderMessages many times. The view
                    // model must tolerate repeated calls.
                    viewModel.loadOlderMessages()
                }

                // Scroll-to-bottom FAB visibility
                // Hide if content fits on screen (no scrolling needed)
                val itemCount = recyclerView.adapter?.itemCount ?: 0
                // True when the list cannot scroll in either direction, meaning all messages fit
                // on screen and the button is never needed.
                val contentFits = !recyclerView.canScrollVertically(1) && !recyclerView.canScrollVertically(-1)

                // For example, with 50 items and the last visible position at 47, the list is not
                // at the bottom and the button shows; at 49 it hides. The itemCount > 0 check
                // covers the -1 returned when no item is visible.
                val lastVisible = lm.findLastVisibleItemPosition()
                // At bottom when the last item is visible
                val isAtBottom = lastVisible >= itemCount - 1

                if (!isAtBottom && itemCount > 0 && !contentFits) {
                    binding.scrollToBottomButton.show()
                } else {
                    binding.scrollToBottomButton.hide()
                }
            }
        })

        // Make FAB semi-transparent
        val surfaceColor = MaterialColors.getColor(
            binding.scrollToBottomButton,
            com.google.android.material.R.attr.colorSurface
        )
        // An alpha of 180 out of 255 makes the surface-colored button about 70% opaque.
        binding.scrollToBottomButton.backgroundTintList =
            ColorStateList.valueOf(
                ColorUtils.setAlphaComponent(surfaceColor, 180)
            )

        binding.scrollToBottomButton.setOnClickListener {
            if (chatAdapter.itemCount > 0) {
                // Scrolls to the last adapter position.
                binding.messagesRecyclerView.smoothScrollToPosition(chatAdapter.itemCount - 1)
            }
        }

        // Moves and item changes are not watched, because they do not change whether the list is
        // empty.
        chatAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { updateEmptyState() }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { updateEmptyState() }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { updateEmptyState() }
        })
    }

    /**
     * Открывает медиа файл (фото/видео) в полноэкранном просмотрщике.
     */
    private fun openMedia(message: ChatMessage) {
        // A failure while building or starting the viewer intent is caught and shown as a toast
        // instead of crashing. The file name falls back to the message text, and the chat key is
        // passed along so the viewer can open the file.
        try {
            val isVideo = message.isVideo
            val intent = MediaViewerActivity.createIntent(
                context = this,
                localPath = message.localFilePath,
                fileUrl = message.fileUrl,
                fileId = message.fileId,
                fileName = message.fileName ?: message.text,
                mimeType = message.effectiveMimeType(),
                isVideo = isVideo,
                chatKey = viewModel.getChatKey()
            )
            startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "❌ Failed to open media: ${e.message}")
            Toast.makeText(this, "Не удалось открыть файл", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The empty text appears only once the view model reports that the initial load is done, so an
     * empty list during loading does not flash the empty state.
     */
    internal fun updateEmptyState() {
        if (chatAdapter.itemCount == 0 && viewModel.isInitialLoadDone.value) {
            binding.emptyStateText.visibility = View.VISIBLE
            binding.messagesRecyclerView.visibility = View.GONE
        } else {
            binding.emptyStateText.visibility = View.GONE
            binding.messagesRecyclerView.visibility = View.VISIBLE
        }
    }

    private fun setupListeners() {
        binding.sendButton.setOnClickListener {
            // The text is trimmed, so whitespace-only input is ignored. The same button also saves
            // an edit, since updateEditingMode only swaps its icon; this handler calls sendMessage
            // either way.
            val text = binding.messageInput.text?.toString()?.trim() ?: ""
            if (text.isNotEmpty()) {
                viewModel.sendMessage(text)
                binding.messageInput.text?.clear()
                hideKeyboard()
            }
        }

        binding.attachButton.setOnClickListener {
            showAttachmentOptions()
        }

        binding.setupKeyButton.setOnClickListener {
            openKeySetupScreen()
        }

        binding.replyPreviewClose.setOnClickListener {
            viewModel.clearReply()
        }

        // Toggle send/voice buttons based on text content
        binding.messageInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The send and voice buttons are mutually exclusive: any non-blank text shows
                // send, and blank text shows voice.
                val hasText = !s.isNullOrBlank()
                binding.sendButton.visibility = if (hasText) View.VISIBLE else View.GONE
                binding.voiceButton.visibility = if (hasText) View.GONE else View.VISIBLE
            }
        })

        // Set initial voice button visibility
        val initialText = binding.messageInput.text
        // The watcher fires only on changes, so the starting state is set here once, for example
        // when the input holds restored text.
        val initialHasText = !initialText.isNullOrBlank()
        binding.sendButton.visibility = if (initialHasText) View.VISIBLE else View.GONE
        binding.voiceButton.visibility = if (initialHasText) View.GONE else View.VISIBLE

        // Voice message button
        binding.voiceButton.setOnClickListener {
            // Records immediately when the microphone permission is already held; otherwise
            // recording starts from the permission callback.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                startVoiceRecording()
            } else {
                micPermissionLauncher.launch(android.Manifest.permission.RECORD_AUDIO)
            }
        }

        // Recording controls
        val voiceCancel = findViewById<ImageButton>(R.id.voiceCancelButton)
        val voiceStop = findViewById<ImageButton>(R.id.voiceStopButton)
        val voicePause = findViewById<ImageButton>(R.id.voicePauseButton)

        // The recording and preview controls are looked up on the whole activity with nullable
        // results, so a missing view just gets no listener.
        voiceCancel?.setOnClickListener { cancelVoiceRecording() }
        voiceStop?.setOnClickListener { stopVoiceRecording() }
        voicePause?.setOnClickListener { toggleRecordingPause(voicePause) }

        // Preview controls
        val previewDelete = findViewById<ImageButton>(R.id.voicePreviewDelete)
        val previewPlayPause = findViewById<ImageButton>(R.id.voicePreviewPlayPause)
        val previewSend = findViewById<ImageButton>(R.id.voicePreviewSend)

        previewDelete?.setOnClickListener { discardVoicePreview() }
        previewPlayPause?.setOnClickListener { toggleVoicePreview() }
        previewSend?.setOnClickListener { sendVoicePreview() }
    }

    private fun showAttachmentOptions() {
        // The order of this array defines the which indices handled below.
        val options = arrayOf("📸 Камера", "🖼️ Фото из галереи", "🎬 Видео из галереи", "📄 Документ")

        MaterialAlertDialogBuilder(this)
            .setTitle("Прикрепить файл")
            .setItems(options) { _, which ->
                when (which) {
                    0 -> showCameraOptions()
                    1 -> filePickerLauncher.launch("image/*")
                    2 -> filePickerLauncher.launch("video/*")
                    3 -> filePickerLauncher.launch("*/*")
                }
            }
            .show()
    }

    private fun showCameraOptions() {
        val options = arrayOf("📷 Сфотографировать", "🎥 Снять видео")
        MaterialAlertDialogBuilder(this)
            .setTitle("Камера")
            .setItems(options) { _, which ->
                when (which) {
                    0 -> launchCameraPhoto()
                    1 -> launchCameraVideo()
                }
            }
            .show()
    }

    /**
     * The photo goes to a new temp file in cacheDir, shared through a FileProvider Uri whose
     * authority is the package name plus .fileprovider; that must match the provider declared in
     * the manifest. The Uri is stored before launch so the result callback can send it.
     */
    private fun launchCameraPhoto() {
        val hasPermission = ContextCompat.checkSelfPermission(
            this, android.Manifest.permission.CAMERA
        ) == android.content.pm.PackageManager.PERMISSION_GRANTED

        val action = {
            val photoFile = File.createTempFile("chat_photo_", ".jpg", cacheDir)
            val uri = FileProvider.getUriForFile(
                this, "${packageName}.fileprovider", photoFile
            )
            cameraPhotoUri = uri
            cameraPhotoLauncher.launch(uri)
        }

        if (hasPermission) {
            action()
        } else {
            // The closure is saved so the permission callback can run the same launch once access
            // is granted.
            pendingCameraAction = action
            cameraPermissionLauncher.launch(android.Manifest.permission.CAMERA)
        }
    }

    /**
     * Same flow as launchCameraPhoto, but for an .mp4 temp file, cameraVideoUri and the video
     * capture launcher.
     */
    private fun launchCameraVideo() {
        val hasPermission = ContextCompat.checkSelfPermission(
            this, android.Manifest.permission.CAMERA
        ) == android.content.pm.PackageManager.PERMISSION_GRANTED

        val action = {
            val videoFile = File.createTempFile("chat_video_", ".mp4", cacheDir)
            val uri = FileProvider.getUriForFile(
                this, "${packageName}.fileprovider", videoFile
            )
            cameraVideoUri = uri
            cameraVideoLauncher.launch(uri)
        }

        if (hasPermission) {
            action()
        } else {
            pendingCameraAction = action
            cameraPermissionLauncher.launch(android.Manifest.permission.CAMERA)
        }
    }

    /**
     * Launched for a result, so keySetupLauncher can refresh the key status when the key changes.
     */
    private fun openKeySetupScreen() {
        val intent = KeySetupActivity.createIntent(this, contactPublicKey, contactName)
        keySetupLauncher.launch(intent)
    }

    /**
     * A call needs the configured push server URL. Without a server config, the call is abandoned
     * with a log line and a toast.
     */
    private fun startCallFromChat() {
        val serverConfig = userRepository.serverConfig.value
        if (serverConfig == null) {
            Log.e(TAG, "Server config missing")
            Toast.makeText(this, "Сервер не настроен", Toast.LENGTH_SHORT).show()
            return
        }

        callCoordinator.startOutgoingCall(
            recipientPublicKey = contactPublicKey,
            recipientName = contactName,
            pushServerUrl = serverConfig.pushServerUrl
        )
    }

    /**
     * All collectors are children of one coroutine. They are cancelled together in onStop and
     * relaunched in onStart, and each runs in its own launch so one suspended collect does not
     * block the others.
     */
    private fun setupObservers() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { observeMessages() }
                // Each emission from scrollToBottom triggers a scroll; the emitted value itself is
                // ignored.
                launch { viewModel.scrollToBottom.collect { scrollMessagesToBottom() } }
                launch { observeLoading() }
                launch { observeWaveformSamples() }
                launch {
                    viewModel.replyToMessageId.collect { replyToId ->
                        updateReplyPreview(replyToId)
                    }
                }
                launch {
                    viewModel.editingMessageId.collect { editingId ->
                        updateEditingMode(editingId)
                    }
                }
                launch { observeChatKeyStatus() }
                launch { observeInitialLoadDone() }
            }
        }
    }
    
    /**
     * Update reply preview UI based on replyToMessageId.
     */
    private fun updateReplyPreview(replyToId: String?) {
        // Looks the message up in the current messages snapshot by serverMessageId or local id,
        // the same key setReplyTo receives. If the message is not found, the preview is hidden.
        // Text longer than 50 characters is cut; for example, 60 characters show as the first 50
        // followed by ..., and a message without text shows a file label.
        if (replyToId == null) {
            binding.replyPreviewContainer.visibility = View.GONE
            return
        }
        
        // Find the message being replied to
        val replyToMessage = viewModel.messages.value.find { 
            (it.serverMessageId ?: it.id) == replyToId 
        }
        
        if (replyToMessage != null) {
            binding.replyPreviewContainer.visibility = View.VISIBLE
            binding.replyPreviewSender.text = replyToMessage.senderName
            
            val previewText = replyToMessage.text ?: "📎 Файл"
            binding.replyPreviewText.text = if (previewText.length > 50) {
                previewText.take(50) + "..."
            } else {
                previewText
            }
        } else {
            binding.replyPreviewContainer.visibility = View.GONE
        }
    }
    
    /**
     * Update UI when editing mode changes.
     */
    private fun updateEditingMode(editingId: String?) {
        // Leaving edit mode restores the send icon and hint but does not clear the input. Entering
        // edit mode fills the input with the message text and puts the cursor at the end. If the
        // message is missing or has no text, nothing changes.
        if (editingId == null) {
            // Reset to normal mode
            binding.sendButton.setImageResource(R.drawable.ic_send)
            binding.messageInput.hint = "Сообщение..."
        } else {
            // Find the message being edited
            val editingMessage = viewModel.messages.value.find { 
                (it.serverMessageId ?: it.id) == editingId 
            }
            if (editingMessage != null && editingMessage.text != null) {
                // Prefill input with current text
                binding.messageInput.setText(editingMessage.text)
                binding.messageInput.setSelection(editingMessage.text!!.length)
                
                // Change send button to save icon
                binding.sendButton.setImageResource(android.R.drawable.ic_menu_save)
                binding.messageInput.hint = "Редактирование сообщения..."
            }
        }
    }

    /**
     * A green closed lock when a key is present, and a red open lock otherwise.
     */
    internal fun updateKeyStatusIcon(hasKey: Boolean) {
        if (hasKey) {
            binding.keyStatusIcon.setImageResource(R.drawable.ic_lock)
            binding.keyStatusIcon.setColorFilter(
                ContextCompat.getColor(this, android.R.color.holo_green_dark)
            )
        } else {
            binding.keyStatusIcon.setImageResource(R.drawable.ic_lock_open)
            binding.keyStatusIcon.setColorFilter(
                ContextCompat.getColor(this, android.R.color.holo_red_dark)
            )
        }
    }

    /**
     * The warning banner is shown exactly when there is no key, the inverse of the lock icon's
     * green state.
     */
    internal fun updateEncryptionWarningBanner(hasKey: Boolean) {
        binding.encryptionWarningBanner.visibility = if (!hasKey) View.VISIBLE else View.GONE
    }


    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the message input's window token, so it works whichever view currently has focus.
        imm.hideSoftInputFromWindow(binding.messageInput.windowToken, 0)
    }

    private fun confirmDeleteMessage(message: ChatMessage) {
        // Nothing is deleted unless the user confirms. The view model receives serverMessageId
        // when present, otherwise the local id.
        MaterialAlertDialogBuilder(this)
            .setTitle("Удалить сообщение?")
            .setMessage("Сообщение будет удалено для всех участников чата.")
            .setPositiveButton("Удалить") { _, _ ->
                viewModel.deleteMessage(message.serverMessageId ?: message.id)
            }
            .setNegativeButton("Отмена", null)
            .show()
    }
    
    /**
     * Scroll to a specific message by ID and highlight it.
     */
    private fun scrollToMessage(messageId: String) {
        // Treats the index in viewModel.messages as the adapter position, so the adapter must list
        // messages in the same order. An unknown id does nothing.
        val messages = viewModel.messages.value
        val position = messages.indexOfFirst { 
            (it.serverMessageId ?: it.id) == messageId 
        }
        
        if (position >= 0) {
            // Returns early unless the list uses a LinearLayoutManager.
            binding.messagesRecyclerView.layoutManager as? LinearLayoutManager ?: return
            
            // Scroll to the message
            binding.messagesRecyclerView.smoothScrollToPosition(position)
            
            // Highlight the message after scroll animation
            binding.messagesRecyclerView.postDelayed({
                // After 400 ms the target row may still not be laid out; then the holder is null
                // and no highlight is shown.
                val viewHolder = binding.messagesRecyclerView.findViewHolderForAdapterPosition(position)
                viewHolder?.itemView?.let { view ->
                    highlightView(view)
                }
            }, 400) // Wait for scroll animation to mostly complete
        }
    }
    
    /**
     * Highlight a view with a blinking yellow background.
     */
    private fun highlightView(view: View) {
        // An alpha of 80 out of 255 keeps the yellow faint, so the message stays readable.
        val highlightColor = Color.argb(80, 255, 235, 59) // Transparent yellow
        val transparent = Color.TRANSPARENT
        
        // Create animation sequence: fade in to yellow, two pulses, then fade out
        val fadeIn = android.animation.ValueAnimator.ofArgb(transparent, highlightColor).apply {
            duration = 100
            addUpdateListener { animator -> view.setBackgroundColor(animator.animatedValue as Int) }
        }
        val pulse1 = android.animation.ValueAnimator.ofArgb(highlightColor, transparent, highlightColor).apply {
            duration = 300
            addUpdateListener { animator -> view.setBackgroundColor(animator.animatedValue as Int) }
        }
        val pulse2 = android.animation.ValueAnimator.ofArgb(highlightColor, transparent, highlightColor).apply {
            duration = 300
            addUpdateListener { animator -> view.setBackgroundColor(animator.animatedValue as Int) }
        }
        val fadeOut = android.animation.ValueAnimator.ofArgb(highlightColor, transparent).apply {
            duration = 400
            addUpdateListener { animator -> view.setBackgroundColor(animator.animatedValue as Int) }
        }
        
        // Played in sequence: 100 + 300 + 300 + 400 ms, about 1.1 s in total. The row's background
        // is set to transparent at the end.
        val animatorSet = android.animation.AnimatorSet().apply {
            playSequentially(fadeIn, pulse1, pulse2, fadeOut)
        }
        
        animatorSet.start()
    }

    // ========== Voice Recording ==========

    private fun startVoiceRecording() {
        // The UI switches to recording mode only if the service reports that recording started.
        // Otherwise the input row stays and a toast explains the failure.
        if (voiceRecorderService.startRecording()) {
            Log.d(TAG, "🎙️ Voice recording started")

            // Switch UI to recording mode
            binding.inputLayout.visibility = View.GONE
            findViewById<View>(R.id.voiceRecordingLayout)?.visibility = View.VISIBLE
            findViewById<View>(R.id.voicePreviewLayout)?.visibility = View.GONE

            // Reset pause button to default state
            findViewById<ImageButton>(R.id.voicePauseButton)?.setImageResource(R.drawable.ic_pause)
            // A new recording always starts unpaused, so the pause icon and the blinking dot are
            // reset.
            findViewById<View>(R.id.recordingDot)?.visibility = View.VISIBLE

            hideKeyboard()
        } else {
            Toast.makeText(this, "Не удалось начать запись", Toast.LENGTH_SHORT).show()
        }
    }

    private fun toggleRecordingPause(pauseButton: ImageButton) {
        // The service's isPaused value decides the direction. While paused, the dot is INVISIBLE
        // rather than GONE, so the layout does not shift.
        if (voiceRecorderService.isPaused.value) {
            voiceRecorderService.resumeRecording()
            pauseButton.setImageResource(R.drawable.ic_pause)
            pauseButton.contentDescription = "Пауза записи"
            findViewById<View>(R.id.recordingDot)?.visibility = View.VISIBLE
        } else {
            voiceRecorderService.pauseRecording()
            pauseButton.setImageResource(R.drawable.ic_play_arrow)
            pauseButton.contentDescription = "Возобновить запись"
            findViewById<View>(R.id.recordingDot)?.visibility = View.INVISIBLE
        }
    }

    private fun cancelVoiceRecording() {
        // The recording is dropped and the input row returns, without going through the preview.
        voiceRecorderService.cancelRecording()
        Log.d(TAG, "🎙️ Voice recording cancelled")

        // Return to normal input mode
        findViewById<View>(R.id.voiceRecordingLayout)?.visibility = View.GONE
        binding.inputLayout.visibility = View.VISIBLE
    }

    private fun stopVoiceRecording() {
        // A null result is reported to the user as too short and returns to the input row. A
        // non-null result is kept in pendingVoiceRecording and shown in the preview with its
        // waveform and formatted duration.
        val recording = voiceRecorderService.stopRecording()
        Log.d(TAG, "🎙️ Voice recording stopped: ${recording != null}")

        // Hide recording layout
        findViewById<View>(R.id.voiceRecordingLayout)?.visibility = View.GONE

        if (recording != null) {
            pendingVoiceRecording = recording
            // Show preview
            findViewById<View>(R.id.voicePreviewLayout)?.visibility = View.VISIBLE
            findViewById<AudioWaveformView>(R.id.voicePreviewWaveform)?.setWaveform(recording.waveform)
            findViewById<TextView>(R.id.voicePreviewDuration)?.text = formatVoiceDuration(recording.duration)
            findViewById<ImageButton>(R.id.voicePreviewPlayPause)?.setImageResource(R.drawable.ic_play_arrow)
        } else {
            // Too short - return to normal input mode
            binding.inputLayout.visibility = View.VISIBLE
            Toast.makeText(this, "Запись слишком короткая", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Handles three cases: a playing player is paused; with no player, one is created and prepared
     * asynchronously and stored only once prepared; otherwise the existing player is started
     * again, which also replays it after completion.
     */
    private fun toggleVoicePreview() {
        val recording = pendingVoiceRecording ?: return
        val playPauseBtn = findViewById<ImageButton>(R.id.voicePreviewPlayPause) ?: return

        if (previewMediaPlayer?.isPlaying == true) {
            // Pause
            previewMediaPlayer?.pause()
            playPauseBtn.setImageResource(R.drawable.ic_play_arrow)
        } else if (previewMediaPlayer == null) {
            // First play - create MediaPlayer; it is stored once prepared
            MediaPlayer().apply {
                setDataSource(recording.filePath)
                // On completion the icon and waveform progress are reset, but the player is kept,
                // so the next tap goes to the resume branch.
                setOnCompletionListener {
                    playPauseBtn.setImageResource(R.drawable.ic_play_arrow)
                    findViewById<AudioWaveformView>(R.id.voicePreviewWaveform)?.setProgress(0f)
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                setOnErrorListener { _, _, _ ->
                    previewMediaPlayer?.release()
                    previewMediaPlayer = null
                    playPauseBtn.setImageResource(R.drawable.ic_play_arrow)
                    Toast.makeText(this@ContactChatActivity, "Не удалось воспроизвести запись", Toast.LENGTH_SHORT).show()
                    true
                }
                // Assigned here rather than at creation, so previewMediaPlayer is non-null only
                // for a prepared player.
                setOnPreparedListener { prepared ->
                    previewMediaPlayer = prepared
                    prepared.start()
                    playPauseBtn.setImageResource(R.drawable.ic_pause)
                    startPreviewProgressUpdater()
                }
                prepareAsync()
            }
        } else {
            // Resume
            previewMediaPlayer?.start()
            playPauseBtn.setImageResource(R.drawable.ic_pause)
            startPreviewProgressUpdater()
        }
    }

    /**
     * Polls the preview player on the main looper every 100 ms and stops as soon as it is paused,
     * finished or released. For example, at 1500 ms into a 6000 ms clip the waveform progress is
     * 0.25.
     */
    private fun startPreviewProgressUpdater() {
        val handler = Handler(mainLooper)
        val runnable = object : Runnable {
            override fun run() {
                previewMediaPlayer?.let { mp ->
                    if (mp.isPlaying) {
                        val progress = mp.currentPosition.toFloat() / mp.duration.toFloat()
                        findViewById<AudioWaveformView>(R.id.voicePreviewWaveform)?.setProgress(progress)
                        handler.postDelayed(this, 100)
                    }
                }
            }
        }
        handler.post(runnable)
    }

    /**
     * Releases the player, deletes the recorded file and returns to the input row.
     */
    private fun discardVoicePreview() {
        previewMediaPlayer?.release()
        previewMediaPlayer = null
        pendingVoiceRecording?.let { File(it.filePath).delete() }
        pendingVoiceRecording = null

        findViewById<View>(R.id.voicePreviewLayout)?.visibility = View.GONE
        binding.inputLayout.visibility = View.VISIBLE
    }

    /**
     * The recorded file is not deleted here; its path is handed to sendVoiceMessage along with the
     * duration and waveform. The preview player is released first, so it cannot keep playing after
     * the UI switches back to the input row.
     */
    private fun sendVoicePreview() {
        val recording = pendingVoiceRecording ?: return
        previewMediaPlayer?.release()
        previewMediaPlayer = null

        // Hide preview, show normal input
        findViewById<View>(R.id.voicePreviewLayout)?.visibility = View.GONE
        binding.inputLayout.visibility = View.VISIBLE

        // Send the voice message
        viewModel.sendVoiceMessage(recording.filePath, recording.duration, recording.waveform)
        pendingVoiceRecording = null

        Log.d(TAG, "🎙️ Voice message sent: duration=${recording.duration}s, waveform=${recording.waveform.size} samples")
    }

    /**
     * Minutes and zero-padded seconds, with no hour field. For example, 5 gives 0:05 and 75 gives
     * 1:15.
     */
    internal fun formatVoiceDuration(seconds: Int): String {
        val mins = seconds / 60
        val secs = seconds % 60
        return "%d:%02d".format(mins, secs)
    }

}
