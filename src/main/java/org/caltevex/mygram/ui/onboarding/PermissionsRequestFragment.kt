/*
 * Asks for microphone and camera permissions, plus notification permission from Android 13, or
 * lets the user skip. The permission result and the skip button only report to the view model.
 * Leaving the screen is driven solely by its allPermissionsGranted flow, which navigates to the
 * main destination once it emits true.
 */
package org.caltevex.mygram.ui.onboarding

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.caltevex.mygram.R

@AndroidEntryPoint
class PermissionsRequestFragment : Hilt_PermissionsRequestFragment() {

    private val viewModel: PermissionsRequestViewModel by viewModels()

    /**
     * Registered as a property initializer so it exists before the fragment is created. Any false
     * answer counts as denial: {RECORD_AUDIO=true, CAMERA=false} calls onPermissionsDenied. An
     * empty result map passes all and counts as granted.
     */
    private val requestPermissionsLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            if (results.values.all { it }) viewModel.onPermissionsGranted() else viewModel.onPermissionsDenied()
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_permissions_request, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.requireViewById<Button>(R.id.buttonRequestPermissions).setOnClickListener {
            val permissions = mutableListOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
            // Notifications are a runtime permission only from Android 13.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions.add(Manifest.permission.POST_NOTIFICATIONS)
            }
            requestPermissionsLauncher.launch(permissions.toTypedArray())
        }

        view.requireViewById<Button>(R.id.buttonSkip).setOnClickListener {
            viewModel.skipPermissions()
        }

        // Every path out of this screen completes registration first, then leaves onboarding.
        viewModel.allPermissionsGranted.onEach { done ->
            if (done && findNavController().currentDestination?.id == R.id.permissionsRequestFragment) {
                // Navigating only from this destination stops a repeated true from firing the
                // action after the screen has already been left.
                findNavController().navigate(R.id.action_permissions_request_to_main)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }
}
