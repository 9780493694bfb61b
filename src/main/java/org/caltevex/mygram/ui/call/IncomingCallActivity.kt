/*
 * Ringing screen that shows the caller's name from CallStateManager.shared and sends the accept
 * and decline buttons to the injected call coordinator. Accepting first checks the microphone
 * permission and asks for it if it is missing. Two lifecycle-scoped collectors close the screen
 * and keep the name current.
 */
package org.caltevex.mygram.ui.call

import android.Manifest
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import org.caltevex.mygram.databinding.ActivityIncomingCallBinding
import org.caltevex.mygram.service.CallCoordinator
import org.caltevex.mygram.service.PermissionsManager

/**
 * The ringing screen of an incoming call: accept or decline through the call coordinator. It
 * closes as soon as the call stops ringing (answered, declined, cancelled or timed out).
 */
@AndroidEntryPoint
class IncomingCallActivity : Hilt_IncomingCallActivity() {

    @Inject lateinit var callCoordinator: CallCoordinator
    @Inject lateinit var permissionsManager: PermissionsManager

    private lateinit var binding: ActivityIncomingCallBinding

    /**
     * Registered as a property so it exists before the activity starts, as the result API
     * requires; a denial declines the call rather than leaving it ringing.
     */
    private val requestMicrophonePermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) callCoordinator.acceptIncomingCall() else callCoordinator.declineIncomingCall()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityIncomingCallBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val manager = CallStateManager.shared
        // A null name shows as empty text until the collector below supplies one.
        binding.callerNameTextView.text = manager.currentCallContactName.value.orEmpty()
        binding.acceptButton.setOnClickListener {
            if (permissionsManager.hasMicrophonePermission()) {
                callCoordinator.acceptIncomingCall()
            } else {
                requestMicrophonePermission.launch(Manifest.permission.RECORD_AUDIO)
            }
        }
        binding.declineButton.setOnClickListener { callCoordinator.declineIncomingCall() }

        // Each collect gets its own launch because collect suspends its coroutine until the flow
        // ends, so a second collect placed after it would not start.
        lifecycleScope.launch {
            manager.state.collect { state ->
                if (state != CallState.INCOMING_RINGING) finish()
            }
        }
        lifecycleScope.launch {
            // Null names are skipped, so the last name shown stays on screen.
            manager.currentCallContactName.collect { name -> if (name != null) binding.callerNameTextView.text = name }
        }
    }
}
