/*
 * Runs the name-entry step of onboarding: the continue button trims the typed name, shows a toast
 * and stops when it is empty, and otherwise passes it to NameInputViewModel.saveName. For the life
 * of the view the fragment watches the view model's saved flag. When the flag turns true while
 * this screen is still the current destination, it clears the flag and navigates to the
 * share-contact step.
 */
package org.caltevex.mygram.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.caltevex.mygram.R

@AndroidEntryPoint
class NameInputFragment : Hilt_NameInputFragment() {

    /**
     * viewModels() scopes the view model to this fragment, so the saved flag outlives a view
     * recreated on rotation.
     */
    private val viewModel: NameInputViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_name_input, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val editTextName = view.requireViewById<EditText>(R.id.editTextName)

        view.requireViewById<Button>(R.id.buttonContinue).setOnClickListener {
            // Trimming makes a name of only spaces count as empty: "   " becomes "" and only the
            // toast is shown.
            val name = editTextName.text.toString().trim()
            if (name.isEmpty()) {
                Toast.makeText(requireContext(), "Введите имя", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            viewModel.saveName(name)
        }

        // The flow is collected in the view's lifecycle scope, so collection stops with this view
        // and starts again with the next one.
        viewModel.saved.onEach { saved ->
            // The destination check keeps a replayed true from navigating a second time, and the
            // flag is cleared so a view recreated on the way back does not navigate on again.
            if (saved && findNavController().currentDestination?.id == R.id.nameInputFragment) {
                viewModel.onNavigated()
                findNavController().navigate(R.id.action_name_input_to_share_contact)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }
}
