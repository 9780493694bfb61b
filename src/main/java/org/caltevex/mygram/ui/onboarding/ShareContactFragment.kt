/*
 * Runs the onboarding screen for sharing contact details. It asks the view model to load user
 * data, shows the QR bitmap and share text the view model emits, sends share and continue taps to
 * it, and navigates to the permissions request step once its continue flag turns true. The binding
 * exists only between onCreateView and onDestroyView. Every collector runs in the view lifecycle
 * scope, so each one stops before the binding is cleared.
 */
package org.caltevex.mygram.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.caltevex.mygram.databinding.FragmentShareContactBinding

@AndroidEntryPoint
class ShareContactFragment : Hilt_ShareContactFragment() {

    private val viewModel: ShareContactViewModel by viewModels()

    private var _binding: FragmentShareContactBinding? = null
    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentShareContactBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This runs on each view creation, including a return from the back stack, and always
        // before the collectors start.
        viewModel.loadUserData()

        viewModel.qrCodeBitmap.onEach {
            // Null emissions are skipped, so the image keeps the last bitmap it showed.
            if (it != null) {
                binding.imageViewQrCode.setImageBitmap(it)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.shareData.onEach {
            if (it != null) {
                binding.textViewShareData.setText(it)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        binding.buttonShare.setOnClickListener {
            viewModel.shareContact(requireContext())
        }

        binding.buttonContinue.setOnClickListener {
            viewModel.onContinue()
        }

        // The flag is cleared before navigating, so a view recreated on the way back does not
        // navigate again when the flow replays its last value.
        viewModel.continued.onEach {
            if (it) {
                viewModel.onNavigated()
                val action = ShareContactFragmentDirections.actionShareContactToPermissionsRequest()
                findNavController().navigate(action)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets the old view hierarchy be released while the fragment instance
        // lives on, and any binding access after this throws.
        _binding = null
    }
}
