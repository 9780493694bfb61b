/*
 * Shows a contact's servers in a list, where the user can drag rows to reorder them, toggle each
 * server on or off, or reset to the global order. onViewCreated sets up the toolbar, the list with
 * its drag helper, and the reset button, then collects the view model's entries, loading and error
 * flows. While a drag is in progress, moves change only the adapter; the whole ID order goes to
 * the view model once, when the gesture ends. The binding exists only between onCreateView and
 * onDestroyView, and every collector runs in the view's lifecycle scope.
 */
package org.caltevex.mygram.ui.contacts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.caltevex.mygram.databinding.FragmentContactServerPriorityBinding

@AndroidEntryPoint
class ContactServerPriorityFragment : Hilt_ContactServerPriorityFragment() {
    
    private var _binding: FragmentContactServerPriorityBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null then.
     */
    private val binding get() = _binding!!
    
    private val viewModel: ContactServerPriorityViewModel by viewModels()
    private lateinit var adapter: ServerPriorityAdapter
    /**
     * Assigned in setupRecyclerView after the adapter is built; the onDragStart lambda reads it
     * only when a drag begins, so that order is safe.
     */
    private lateinit var itemTouchHelper: ItemTouchHelper
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentContactServerPriorityBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        setupToolbar()
        setupRecyclerView()
        setupButtons()
        
        observeState()
    }
    
    private fun setupToolbar() {
        // A blank contact name, empty or only whitespace, falls back to the fixed title.
        binding.toolbar.title = viewModel.contactName.ifBlank { "Приоритет серверов" }
        binding.toolbar.setNavigationOnClickListener {
            findNavController().popBackStack()
        }
    }
    
    private fun setupRecyclerView() {
        adapter = ServerPriorityAdapter(
            onToggle = { id, enabled ->
                viewModel.toggleServer(id, enabled)
            },
            onDragStart = { holder ->
                itemTouchHelper.startDrag(holder)
            }
        )
        
        // Drag flags are UP or DOWN and swipe flags are 0, so rows only reorder and onSwiped has
        // nothing to do.
        val callback = object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0
        ) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                val fromPos = viewHolder.adapterPosition
                val toPos = target.adapterPosition
                // A holder that is being removed or rebound can report NO_POSITION (-1); skipping
                // it keeps an invalid index out of moveItem, while returning true still lets the
                // gesture continue.
                if (fromPos != RecyclerView.NO_POSITION && toPos != RecyclerView.NO_POSITION) {
                    adapter.moveItem(fromPos, toPos)
                }
                return true
            }
            
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
            
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                // clearView runs when the gesture ends, so the order is saved once per drag even
                // when onMove fired several times, as when a row passes three others.
                viewModel.saveOrder(adapter.getCurrentServerIds())
            }
        }
        
        itemTouchHelper = ItemTouchHelper(callback)
        binding.recyclerViewServers.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerViewServers.adapter = adapter
        // Attached after the layout manager and adapter are set, so the helper works on the
        // configured list.
        itemTouchHelper.attachToRecyclerView(binding.recyclerViewServers)
    }
    
    private fun setupButtons() {
        binding.btnResetToDefault.setOnClickListener {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Сбросить к умолчанию?")
                .setMessage("Настройки приоритета серверов для этого контакта будут удалены. Будет использоваться глобальный порядок серверов.")
                .setPositiveButton("Сбросить") { _, _ ->
                    viewModel.resetToDefault()
                }
                .setNegativeButton("Отмена", null)
                .show()
        }
    }
    
    private fun observeState() {
        viewModel.serverEntries.onEach { servers ->
            adapter.submitList(servers)
            
            // An empty list also hides the reset button, leaving only the empty-state view.
            if (servers.isEmpty()) {
                binding.emptyState.visibility = View.VISIBLE
                binding.recyclerViewServers.visibility = View.GONE
                binding.btnResetToDefault.visibility = View.GONE
            } else {
                binding.emptyState.visibility = View.GONE
                binding.recyclerViewServers.visibility = View.VISIBLE
                binding.btnResetToDefault.visibility = View.VISIBLE
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        
        viewModel.isLoading.onEach { isLoading ->
            binding.progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        
        viewModel.errorMessage.onEach { error ->
            if (!error.isNullOrEmpty() && _binding != null) {
                Snackbar.make(binding.root, error, Snackbar.LENGTH_LONG).show()
                viewModel.clearError()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding lets the view hierarchy be freed while the fragment itself stays
        // alive, for example on the back stack.
        _binding = null
    }
}
