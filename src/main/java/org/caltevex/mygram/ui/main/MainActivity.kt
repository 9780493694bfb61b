/*
 * Hosts the app's navigation, a bar for an ongoing call or a playing voice message, and links with
 * a custom scheme. onCreate inflates the layout, hides the bottom navigation, starts the call
 * bar's collectors, runs InitializedWaitLambda and handles the launching intent; onNewIntent
 * treats later intents the same way. setupNavigation picks the main or onboarding graph from
 * UserRepository state and KeychainManager. The call bar's visibility and sections come from the
 * public flags isCallActive and isCallBarSticky together with the voice player's state.
 */
package org.caltevex.mygram.ui.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import org.caltevex.mygram.R
import org.caltevex.mygram.data.local.KeychainManager
import org.caltevex.mygram.data.mdm.ManagedConfigurationManager
import org.caltevex.mygram.data.remote.SignedApiService
import org.caltevex.mygram.data.repository.UserRepository
import org.caltevex.mygram.databinding.ActivityMainBinding
import org.caltevex.mygram.service.CallCoordinator
import org.caltevex.mygram.service.PermissionsManager
import org.caltevex.mygram.service.PushTokenManager
import org.caltevex.mygram.ui.call.CallActivity
import org.caltevex.mygram.ui.call.CallActivityManager
import org.caltevex.mygram.ui.call.CallStateManager
import org.caltevex.mygram.ui.chat.VoiceMessagePlayer
import org.caltevex.mygram.ui.contacts.ContactsViewModel

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    /**
     * Injection completes inside super.onCreate, so these fields are usable for the rest of
     * onCreate.
     */
    @Inject lateinit var pushTokenManager: PushTokenManager
    @Inject lateinit var userRepository: UserRepository
    @Inject lateinit var keychainManager: KeychainManager
    @Inject lateinit var callActivityManager: CallActivityManager
    @Inject lateinit var callCoordinator: CallCoordinator
    @Inject lateinit var signedApiService: SignedApiService
    @Inject lateinit var permissionsManager: PermissionsManager
    @Inject lateinit var voiceMessagePlayer: VoiceMessagePlayer
    @Inject lateinit var managedConfiguration: ManagedConfigurationManager

    private lateinit var binding: ActivityMainBinding
    /**
     * Activity-scoped: created through the factory from getDefaultViewModelProviderFactory and
     * kept across configuration changes.
     */
    private val contactsViewModel: ContactsViewModel by viewModels()
    /**
     * A shared instance rather than an injected one; the call bar collectors and the expand button
     * all use this same object.
     */
    private val callStateManager = CallStateManager.shared

    /**
     * Public state read by updateCallBarMode and updateCallBarVisibility; setting these alone
     * changes no views until one of those methods runs.
     */
    var isCallActive = false
    var isCallBarSticky = false
    var isCallMinimized = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        // Stays hidden until setupNavigation's destination listener shows it for a main-graph
        // destination.
        binding.navView.visibility = View.GONE

        setupCallBar()
        // Launched in lifecycleScope, so it is cancelled when the activity is destroyed.
        lifecycleScope.launch { InitializedWaitLambda(this@MainActivity).invoke() }
        // Handles the link that started the activity; intents delivered to a running instance
        // arrive through onNewIntent.
        handleDeepLink(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleDeepLink(intent)
    }

    override fun onResume() {
        super.onResume()
        pushTokenManager.handleAppDidBecomeActive()
    }

    /**
     * Registered users get the main graph; everyone else goes through onboarding, resumed at the
     * first step not yet done (the seed phrase screen restarts the app once the keys are saved).
     */
    fun setupNavigation() {
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main) as NavHostFragment
        val navController = navHostFragment.navController
        val serverConfig = userRepository.serverConfig.value

        // Both conditions must hold; a completed registration without a saved server config still
        // goes to onboarding.
        if (userRepository.hasCompletedRegistration.value && serverConfig != null) {
            navController.setGraph(R.navigation.mobile_navigation)
            // Registered only for the main graph, with this activity as owner so the callback is
            // removed when the activity is destroyed.
            onBackPressedDispatcher.addCallback(this, BackNavigationCallback(navController, this))
        } else {
            val graph = navController.navInflater.inflate(R.navigation.onboarding_nav)
            // Example: no server config gives server setup even if keys exist; a config without
            // keys gives the seed phrase screen; a config and keys without completed registration
            // give name input.
            graph.setStartDestination(
                when {
                    serverConfig == null -> R.id.serverSetupFragment
                    !keychainManager.hasKeys() -> R.id.seedPhraseFragment
                    else -> R.id.nameInputFragment
                }
            )
            navController.graph = graph
        }

        // The bottom navigation belongs to the main graph only, also when onboarding leads into it.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            binding.navView.visibility =
                if (destination.parent?.id == R.id.mobile_navigation) View.VISIBLE else View.GONE
        }
        // The four tabs are top-level, so the action bar shows no Up arrow on them; no drawer is
        // passed, and ReturnsFalse is the fallback used when navigating up finds nothing to pop.
        val appBarConfiguration = AppBarConfiguration(
            setOf(
                R.id.navigation_contacts,
                R.id.navigation_call_history,
                R.id.navigation_server,
                R.id.navigation_profile
            ),
            null,
            ReturnsFalse
        )
        setupActionBarWithNavController(navController, appBarConfiguration)
        binding.navView.setupWithNavController(navController)
    }

    private fun setupCallBar() {
        val callBar = binding.callBar
        val bar = callBar.root
        val callModeSection = callBar.callModeSection
        val voicePlayerSection = callBar.voicePlayerSection

        // repeatOnLifecycle cancels these nine collectors when the activity stops and starts them
        // afresh on each start, so no view is updated while stopped.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { CallBarStateLambda(callStateManager, this@MainActivity, bar, callModeSection, voicePlayerSection).invoke() }
                launch { CallBarMinimizedLambda(callStateManager, this@MainActivity, bar).invoke() }
                launch { observeCallBarVisibility(bar, callModeSection, voicePlayerSection) }
                launch { CallTimerLambda(callStateManager, this@MainActivity, callBar.callTimer).invoke() }
                launch { ParticipantNamesLambda(callStateManager, callBar.participantsNames).invoke() }
                launch { observeProgress(callBar.voicePlayerProgress, callBar.voicePlayerPlayPause) }
                launch { observeSenderName(callBar.voicePlayerSenderName) }
                launch { observeSpeed(callBar.voicePlayerSpeed) }
                launch { observeTimeText(callBar.voicePlayerTime) }
            }
        }

        callBar.voicePlayerPlayPause.setOnClickListener {
            // With no current message the click does nothing; the icon is read from the player's
            // state after the toggle, not flipped from the previous icon.
            val playingId = voiceMessagePlayer.getCurrentPlayingId() ?: return@setOnClickListener
            voiceMessagePlayer.togglePause(playingId)
            callBar.voicePlayerPlayPause.setImageResource(
                if (voiceMessagePlayer.isPlaying(playingId)) R.drawable.ic_pause else R.drawable.ic_play_arrow
            )
        }
        callBar.voicePlayerSpeed.setOnClickListener { voiceMessagePlayer.cycleSpeed() }
        callBar.voicePlayerStop.setOnClickListener {
            val playingId = voiceMessagePlayer.getCurrentPlayingId() ?: return@setOnClickListener
            voiceMessagePlayer.stop(playingId)
        }
        callBar.expandButton.setOnClickListener {
            callStateManager.restore()
            startActivity(Intent(this, CallActivity::class.java))
        }
        callBar.endCallButton.setOnClickListener { callCoordinator.endCallFromCallBar() }
    }

    /** The bar shows while it is sticky: a call runs or is minimized, or a voice message plays. */
    fun updateCallBarVisibility(callBar: View) {
        // Each branch acts only on a real change, so repeated calls cause no extra layout passes;
        // requestLayout lets the app bar resize for the bar's height.
        if (isCallBarSticky && callBar.visibility != View.VISIBLE) {
            callBar.visibility = View.VISIBLE
            binding.appBarLayout.requestLayout()
        } else if (!isCallBarSticky && callBar.visibility == View.VISIBLE) {
            callBar.visibility = View.GONE
            binding.appBarLayout.requestLayout()
        }
    }

    /** An active call always shows the call section; the player section only without a call. */
    fun updateCallBarMode(callModeSection: View, voicePlayerSection: View) {
        // isVisible is read once here, so a later change to it takes effect only on the next call
        // to this method.
        val showVoicePlayer = voiceMessagePlayer.isVisible.value && !isCallActive
        callModeSection.visibility = if (isCallActive) View.VISIBLE else View.GONE
        voicePlayerSection.visibility = if (showVoicePlayer) View.VISIBLE else View.GONE
    }

    fun formatCallDuration(seconds: Long): String {
        // Example: 3725 gives 1:02:05, 65 gives 01:05, and any negative value gives 00:00;
        // Locale.US keeps ASCII digits whatever the device locale.
        if (seconds < 0L) return "00:00"
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val secs = seconds % 60
        return if (hours > 0) {
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
        } else {
            String.format(Locale.US, "%02d:%02d", minutes, secs)
        }
    }

    /**
     * mygram:// links from chats and other apps: a server config is saved once the server proves
     * it holds the given key, and replaces a configured server only once the user confirms; an
     * invite goes to the contacts tab's handler, which asks before adding.
     */
    private fun handleDeepLink(intent: Intent?) {
        // Only intents whose data uses exactly this scheme are handled; anything else, including
        // an intent without data, returns at once.
        val uri: Uri = intent?.data?.takeIf { it.scheme == "mygram" } ?: return
        // Unknown hosts are ignored; invite and contact links are forwarded as the full URI
        // string, unparsed.
        when (uri.host) {
            "server-config" -> {
                val url = uri.getQueryParameter("url")
                val pubKey = uri.getQueryParameter("pubKey")
                // Both query parameters must be present and non-blank before any network request
                // is made.
                if (url.isNullOrBlank() || pubKey.isNullOrBlank()) {
                    Toast.makeText(this, "Ссылка не содержит URL или ключ сервера", Toast.LENGTH_LONG).show()
                    return
                }
                lifecycleScope.launch {
                    // A fresh client for each link, with five-second connect and read timeouts, so
                    // an unreachable server fails quickly.
                    val client = OkHttpClient.Builder()
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .readTimeout(5, TimeUnit.SECONDS)
                        .build()
                    // Validation runs on the IO dispatcher; the code after it resumes on the main
                    // thread, where the dialog and toasts are shown.
                    val result = withContext(Dispatchers.IO) {
                        ServerKeyValidationLambda(this@MainActivity, url, pubKey, client).invoke()
                    }
                    // Saving starts its own coroutine so it can be called from the dialog's click
                    // listener as well as directly.
                    val save = {
                        lifecycleScope.launch {
                            userRepository.saveServerConfig(url, pubKey)
                            Toast.makeText(this@MainActivity, "Конфигурация сервера успешно обновлена", Toast.LENGTH_SHORT).show()
                        }
                    }
                    // A failed validation result counts as false, so a network error and a key
                    // mismatch show the same toast.
                    if (result.getOrDefault(false)) {
                        if (userRepository.serverConfig.value == null) save() else AlertDialog.Builder(this@MainActivity)
                            .setTitle("Сменить сервер?")
                            .setMessage("Ссылка предлагает подключиться к серверу:\n$url\n\nВесь трафик будет идти через этот сервер. Продолжить?")
                            .setPositiveButton(android.R.string.ok) { _, _ -> save() }
                            .setNegativeButton(android.R.string.cancel, null)
                            .show()
                    } else {
                        Toast.makeText(this@MainActivity, "Публичный ключ не соответствует серверу. Проверьте правильность ключа.", Toast.LENGTH_LONG).show()
                    }
                }
            }
            "invite", "contact" -> contactsViewModel.handleInviteLink(uri.toString())
        }
    }
}
