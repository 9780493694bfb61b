/*
 * Builds the server settings screen, which has two halves: a list of saved servers backed by
 * ServerManagementViewModel, and the active server's URL, public key, ICE policy and log panel
 * backed by ServerSettingsViewModel. View-model flows are collected on the view lifecycle scope
 * and written into the view binding. Taps go back to the view models as calls. The add and edit
 * dialogs share one layout and one colour picker, and each closes when the management model raises
 * its dismiss flag. Managed-configuration flows can make the ICE switch read-only and show a
 * status line.
 */
package org.caltevex.mygram.ui.server

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.caltevex.mygram.R
import org.caltevex.mygram.data.local.db.entity.ServerEntity
import org.caltevex.mygram.data.mdm.ManagedConfigurationManager
import org.caltevex.mygram.databinding.DialogAddServerBinding
import org.caltevex.mygram.databinding.DialogShareServerBinding
import org.caltevex.mygram.databinding.FragmentServerSettingsBinding
import org.caltevex.mygram.domain.model.IceTransportPolicyOption
import org.caltevex.mygram.utils.SERVER_COLOR_PALETTE
import org.caltevex.mygram.utils.defaultServerColorHex
import org.caltevex.mygram.utils.parseHexColor

/**
 * The annotation lets managedConfiguration be injected, and the view models are obtained through
 * viewModels(). Every UI update runs inside a collector started on
 * viewLifecycleOwner.lifecycleScope, so the collectors stop when the view is destroyed, before
 * onDestroyView clears the binding.
 */
@AndroidEntryPoint
class ServerSettingsFragment : Hilt_ServerSettingsFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the view
     * exists.
     */
    private var _binding: FragmentServerSettingsBinding? = null
    /**
     * Throws if read outside the view lifecycle, for example from a callback that fires after
     * onDestroyView.
     */
    internal val binding get() = _binding!!
    
    /**
     * Owns the single-server form state: config, public key, key validation, ICE policy and logs.
     */
    internal val viewModel: ServerSettingsViewModel by viewModels()
    /**
     * Owns the server list, the active server, the verify and dismiss state of the dialogs, and
     * list-level messages.
     */
    private val managementViewModel: ServerManagementViewModel by viewModels()
    
    /**
     * Supplies the status and policy flows that onViewCreated uses to show the
     * managed-configuration line and lock the ICE switch.
     */
    @Inject
    lateinit var managedConfiguration: ManagedConfigurationManager

    /**
     * Created in setupServerManagement. Its callbacks route taps to the dialogs and the management
     * view model.
     */
    private lateinit var serverListAdapter: ServerListAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToParent false; the fragment manager adds the returned root to the
        // container.
        _binding = FragmentServerSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Wires both halves of the screen and then the managed-configuration flows. The ICE switch
     * stays enabled unless a policy is present, sets an ICE policy and is marked managed. A policy
     * that is present but not managed leaves the switch usable.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before anything touches serverListAdapter, because that lateinit field is
        // assigned here.
        setupServerManagement()
        setupSingleServerConfig()

        // Наблюдаем за статусом MDM управления
        managedConfiguration.status.onEach { status ->
            binding.textViewMdmStatus.apply {
                // A null status hides the line completely instead of leaving an empty text view
                // taking up space.
                text = status
                visibility = if (status == null) View.GONE else View.VISIBLE
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        
        // Переключатель недоступен, если политика ICE задана через MDM
        managedConfiguration.policy.onEach { policy ->
            binding.switchIceTransportPolicy.isEnabled = 
                policy == null || policy.iceTransportPolicy == null || !policy.managed
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    // ============================================================================
    // УПРАВЛЕНИЕ СПИСКОМ СЕРВЕРОВ
    // ============================================================================

    private fun setupServerManagement() {
        // Each adapter callback passes the tapped ServerEntity to a dialog or a view-model call. A
        // finished drag reports the complete new id order rather than one moved item.
        serverListAdapter = ServerListAdapter(
            onServerClick = { server -> managementViewModel.switchToServer(server.id) },
            onEditClick = { server -> showEditServerDialog(server) },
            onDeleteClick = { server -> showDeleteServerConfirmation(server) },
            onShareClick = { server -> showShareServerDialog(server) },
            onReorderFinished = { orderedIds -> managementViewModel.reorderServers(orderedIds) }
        )

        // The touch callback and the adapter refer to each other. The adapter gets the helper so
        // it can start drags, and the helper is attached to the RecyclerView only after the
        // adapter is set.
        val touchCallback = ServerItemTouchCallback(serverListAdapter)
        val itemTouchHelper = ItemTouchHelper(touchCallback)
        serverListAdapter.attachTouchHelper(itemTouchHelper)

        binding.recyclerViewServers.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = serverListAdapter
        }
        // Attaching to the RecyclerView turns on the drag gestures that the callback handles.
        itemTouchHelper.attachToRecyclerView(binding.recyclerViewServers)

        binding.buttonAddServer.setOnClickListener {
            showAddServerDialog()
        }

        // Наблюдаем за списком серверов
        managementViewModel.servers.onEach { servers ->
            serverListAdapter.submitList(servers)
            // The limit count leaves out only servers that have a managedId, are not currently
            // managed and are disabled. For example, five servers where one has managedId set,
            // isManaged false and isEnabled false give activeCount 4.
            val activeCount = servers.count { server ->
                // Выключенные серверы с managedId, не управляемые сейчас, не считаются для лимита
                !(server.managedId != null && !server.isManaged && !server.isEnabled)
            }
            val maxServers = ServerManagementViewModel.MAX_SERVERS
            binding.textViewServerCount.text = "$activeCount/$maxServers"
            // The add button is disabled once the count reaches MAX_SERVERS. The check runs only
            // in the UI on each list emission.
            binding.buttonAddServer.isEnabled = activeCount < maxServers
            // An empty list swaps the RecyclerView for the empty-state text, and any non-empty
            // list swaps them back.
            binding.textViewNoServers.visibility = if (servers.isEmpty()) View.VISIBLE else View.GONE
            binding.recyclerViewServers.visibility = if (servers.isEmpty()) View.GONE else View.VISIBLE
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Наблюдаем за активным сервером
        managementViewModel.activeServer.onEach { server ->
            serverListAdapter.setActiveServerId(server?.id)
            // Обновляем поля настройки активного сервера
            val isReadonly = server?.isManaged == true
            // A managed active server locks the URL and key fields and the validate button. A null
            // active server leaves them editable.
            binding.editTextServerUrl.isEnabled = !isReadonly
            binding.editTextServerPublicKey.isEnabled = !isReadonly
            binding.buttonValidate.isEnabled = !isReadonly
            
            // Перезагружаем публичный ключ активного сервера
            viewModel.loadServerPublicKey()
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Ошибки управления серверами
        managementViewModel.errorMessage.onEach { error ->
            if (error != null) {
                // An error hides the success line, so the two never show together. A null error
                // hides only the error line.
                binding.textViewServerManagementError.text = error
                binding.textViewServerManagementError.visibility = View.VISIBLE
                binding.textViewServerManagementSuccess.visibility = View.GONE
            } else {
                binding.textViewServerManagementError.visibility = View.GONE
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Mirrors the error collector: a success message hides the error line.
        managementViewModel.successMessage.onEach { msg ->
            if (msg != null) {
                binding.textViewServerManagementSuccess.text = msg
                binding.textViewServerManagementSuccess.visibility = View.VISIBLE
                binding.textViewServerManagementError.visibility = View.GONE
            } else {
                binding.textViewServerManagementSuccess.visibility = View.GONE
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Verify and dismiss state are cleared first, so a result or a dismiss flag left over from an
     * earlier dialog does not immediately show in, or close, the new one.
     */
    private fun showAddServerDialog() {
        managementViewModel.clearVerifyResult()
        managementViewModel.clearDismissDialog()
        val dialogBinding = DialogAddServerBinding.inflate(LayoutInflater.from(requireContext()))
        dialogBinding.textViewDialogTitle.text = "Добавить сервер"

        // Инициализируем пикер цветов без начального цвета
        var pendingColor: String? = null
        // pendingColor starts as null, which means automatic colour. The picker callback
        // overwrites it on each swatch tap, and Save reads whatever value it holds at that moment.
        setupColorPicker(dialogBinding, null, null, null) { color -> pendingColor = color }

        // Автоцвет: на каждое изменение публичного ключа пересчитываем дефолтный цвет
        dialogBinding.editTextDialogPublicKey.addTextChangedListener(AddServerDialogTextWatcher(dialogBinding, this))

        // The dialog has no built-in buttons. Cancel, Save and Verify are views in the inflated
        // layout, so this dialog does not close itself when they are tapped.
        val dialog = AlertDialog.Builder(requireContext())
            .setView(dialogBinding.root)
            .create()

        dialogBinding.buttonDialogCancel.setOnClickListener { dialog.dismiss() }

        dialogBinding.buttonDialogSave.setOnClickListener {
            // The name is not trimmed and may be empty. The URL is trimmed, and a blank key is
            // sent as null.
            val name = dialogBinding.editTextServerName.text?.toString() ?: ""
            val url = dialogBinding.editTextDialogServerUrl.text?.toString()?.trim() ?: ""
            val key = dialogBinding.editTextDialogPublicKey.text?.toString()?.trim()

            // Only the URL is required. The error stays visible until the dialog is rebuilt,
            // because nothing here hides it again.
            if (url.isBlank()) {
                dialogBinding.textViewDialogError.text = "URL сервера обязателен"
                dialogBinding.textViewDialogError.visibility = View.VISIBLE
                return@setOnClickListener
            }

            // The dialog stays open with Save disabled. It closes only when dismissDialog emits
            // true after addServer succeeds.
            dialogBinding.progressBarDialog.visibility = View.VISIBLE
            dialogBinding.buttonDialogSave.isEnabled = false
            managementViewModel.addServer(name, url, key?.ifBlank { null }, pendingColor)
        }

        // Verify uses the same trimming and blank-key rule as Save, but shows its message in the
        // verify status line instead of the dialog error line.
        dialogBinding.buttonVerifyServer.setOnClickListener {
            val url = dialogBinding.editTextDialogServerUrl.text?.toString()?.trim() ?: ""
            val key = dialogBinding.editTextDialogPublicKey.text?.toString()?.trim()
            if (url.isBlank()) {
                dialogBinding.textViewVerifyStatus.text = "Введите URL сервера"
                dialogBinding.textViewVerifyStatus.setTextColor(requireContext().getColor(android.R.color.holo_red_dark))
                dialogBinding.textViewVerifyStatus.visibility = View.VISIBLE
                return@setOnClickListener
            }
            // The outcome reaches the dialog through the isVerifying and verifyResult collectors
            // below, not through a return value.
            managementViewModel.verifyServer(url, key?.ifBlank { null })
        }

        // Наблюдаем за состоянием верификации
        managementViewModel.isVerifying.onEach { verifying ->
            AddServerProgressUpdater(dialogBinding).update(verifying)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        managementViewModel.verifyResult.onEach { result ->
            AddServerVerifyStatusUpdater(dialogBinding, this@ServerSettingsFragment).update(result)
            // Обновляем свотч на основе подтверждённого сервером публичного ключа
            if (result is VerifyServerResult.Success) {
                // Success means the server signed with the typed key, so the default swatch shows
                // what auto-colour will give once that key is stored. The seed "new" matches the
                // seed used by the add dialog's picker.
                val verifiedKey = dialogBinding.editTextDialogPublicKey.text?.toString()?.trim()?.ifBlank { null }
                // The key is read from the field when the result arrives, so an edit made after
                // Verify was tapped is what the swatch shows.
                val derivedHex = defaultServerColorHex(verifiedKey, "new")
                // Only the default swatch's tint changes; the saved choice in pendingColor is
                // untouched.
                refreshDerivedSwatch(dialogBinding, derivedHex)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Закрытие диалога при успешном добавлении
        // The collector ends with its dialog, so only the open dialog takes the flag.
        val dismissJob = managementViewModel.dismissDialog.onEach { dismiss ->
            AddServerDialogDismisser(dialog).update(dismiss)
            // Resetting the flag after acting on true keeps the next dialog from seeing a stale
            // dismiss.
            if (dismiss) managementViewModel.clearDismissDialog()
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        // Dismissal by any route, whether Cancel, back or the flag, cancels the dismiss collector
        // for this dialog.
        dialog.setOnDismissListener { dismissJob.cancel() }

        dialog.show()
    }

    /**
     * Same flow as the add dialog, prefilled from the entity. It also shows an enabled switch and
     * seeds the picker with the server's saved colour and key.
     */
    private fun showEditServerDialog(server: ServerEntity) {
        managementViewModel.clearVerifyResult()
        managementViewModel.clearDismissDialog()
        val dialogBinding = DialogAddServerBinding.inflate(LayoutInflater.from(requireContext()))
        dialogBinding.textViewDialogTitle.text = "Редактировать сервер"

        // Заполняем поля существующими данными
        dialogBinding.editTextServerName.setText(server.name)
        dialogBinding.editTextDialogServerUrl.setText(server.serverURL)
        // A null key becomes an empty field. On save an empty field turns back into null.
        dialogBinding.editTextDialogPublicKey.setText(server.serverPublicKey ?: "")

        // Показываем переключатель активации для редактируемых серверов
        dialogBinding.layoutServerEnabled.visibility = View.VISIBLE
        // The switch starts from the stored flag. Save compares against it to decide whether
        // setEnabled is needed.
        dialogBinding.switchServerEnabled.isChecked = server.isEnabled

        // Инициализируем пикер цветов с текущим цветом
        var pendingColor: String? = server.color
        // Passing server.id as the seed makes the default swatch match the automatic colour for
        // this server. pendingColor starts at the stored colour, so saving without touching the
        // picker keeps it.
        setupColorPicker(dialogBinding, server.color, server.serverPublicKey, server.id) { color ->
            pendingColor = color
        }

        val dialog = AlertDialog.Builder(requireContext())
            .setView(dialogBinding.root)
            .create()

        dialogBinding.buttonDialogCancel.setOnClickListener { dialog.dismiss() }

        dialogBinding.buttonDialogSave.setOnClickListener {
            val name = dialogBinding.editTextServerName.text?.toString() ?: ""
            val url = dialogBinding.editTextDialogServerUrl.text?.toString()?.trim() ?: ""
            val key = dialogBinding.editTextDialogPublicKey.text?.toString()?.trim()
            val isEnabled = dialogBinding.switchServerEnabled.isChecked

            if (url.isBlank()) {
                dialogBinding.textViewDialogError.text = "URL сервера обязателен"
                dialogBinding.textViewDialogError.visibility = View.VISIBLE
                return@setOnClickListener
            }

            dialogBinding.progressBarDialog.visibility = View.VISIBLE
            dialogBinding.buttonDialogSave.isEnabled = false
            // setEnabled is called only when the switch differs from the stored value, and it is
            // started before updateServer.
            if (isEnabled != server.isEnabled) {
                managementViewModel.setEnabled(server.id, isEnabled)
            }
            // Name, URL, key and colour are always sent, even when unchanged.
            managementViewModel.updateServer(server.id, name, url, key?.ifBlank { null }, pendingColor)
        }

        dialogBinding.buttonVerifyServer.setOnClickListener {
            val url = dialogBinding.editTextDialogServerUrl.text?.toString()?.trim() ?: ""
            val key = dialogBinding.editTextDialogPublicKey.text?.toString()?.trim()
            if (url.isBlank()) {
                dialogBinding.textViewVerifyStatus.text = "Введите URL сервера"
                dialogBinding.textViewVerifyStatus.setTextColor(requireContext().getColor(android.R.color.holo_red_dark))
                dialogBinding.textViewVerifyStatus.visibility = View.VISIBLE
                return@setOnClickListener
            }
            managementViewModel.verifyServer(url, key?.ifBlank { null })
        }

        // The edit dialog uses its own progress, status and dismiss helpers, but reacts to the
        // same management-model flows as the add dialog.
        managementViewModel.isVerifying.onEach { verifying ->
            EditServerProgressUpdater(dialogBinding).update(verifying)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        managementViewModel.verifyResult.onEach { result ->
            EditServerVerifyStatusUpdater(dialogBinding, this@ServerSettingsFragment).update(result)
            if (result is VerifyServerResult.Success) {
                val verifiedKey = dialogBinding.editTextDialogPublicKey.text?.toString()?.trim()?.ifBlank { null }
                // The derived hex comes from the key in the field, so the default swatch follows a
                // verified key change before it is saved.
                val derivedHex = defaultServerColorHex(verifiedKey, "new")
                refreshDerivedSwatch(dialogBinding, derivedHex)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        val dismissJob = managementViewModel.dismissDialog.onEach { dismiss ->
            EditServerDismisser(dialog)(dismiss)
            // As in the add dialog, the flag is cleared only after a true value has been handled.
            if (dismiss) managementViewModel.clearDismissDialog()
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        // Cancelling the job on dismiss ties this collector's life to this dialog.
        dialog.setOnDismissListener { dismissJob.cancel() }

        dialog.show()
    }

    /**
     * Deletion runs only from the positive button. The negative button has no listener, so it just
     * closes the dialog.
     */
    private fun showDeleteServerConfirmation(server: ServerEntity) {
        // A blank name falls back to the URL, so the prompt always names something.
        val displayName = server.name.ifBlank { server.serverURL }
        AlertDialog.Builder(requireContext())
            .setTitle("Удалить сервер")
            .setMessage("Удалить сервер \"$displayName\"? Все данные этого сервера (контакты, история) будут удалены.")
            .setPositiveButton("Удалить") { _, _ ->
                managementViewModel.deleteServer(server.id)
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    // ============================================================================
    // НАСТРОЙКА ОДИНОЧНОГО СЕРВЕРА
    // ============================================================================

    private fun setupSingleServerConfig() {

        // Validation reads the main form fields, not a dialog, and passes them to validateAndSave.
        binding.buttonValidate.setOnClickListener {
            val url = binding.editTextServerUrl.text.toString().trim()
            val publicKey = binding.editTextServerPublicKey.text.toString().trim()
            
            // Trimming first means a whitespace-only URL counts as empty and shows the toast. An
            // empty key is sent as null.
            if (url.isNotEmpty()) {
                viewModel.validateAndSave(url, publicKey.ifEmpty { null })
            } else {
                Toast.makeText(requireContext(), getString(R.string.error_enter_server_url), Toast.LENGTH_SHORT).show()
            }
        }

        // Обработка изменений в поле ключа
        binding.editTextServerPublicKey.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            
            override fun afterTextChanged(s: Editable?) {
                // Each edit, including programmatic setText calls, pushes the raw untrimmed text
                // to the view model as the temporary key.
                viewModel.setTemporaryPublicKey(s?.toString() ?: "")
            }
        })

        // Обработка переключателя ICE транспортной политики
        binding.switchIceTransportPolicy.setOnCheckedChangeListener { _, isChecked ->
            val policy = if (isChecked) {
                // Checked means relay only, and unchecked means all transports.
                IceTransportPolicyOption.RELAY
            } else {
                IceTransportPolicyOption.ALL
            }
            // The warning visibility is set here and again by the iceTransportPolicy collector.
            // Both use the same rule: visible exactly when relay is chosen.
            viewModel.updateIceTransportPolicy(policy)
            // Показываем/скрываем предупреждение
            binding.textViewIceTransportWarning.visibility = if (isChecked) View.VISIBLE else View.GONE
        }

        // Обновляем данные при переходе
        viewLifecycleOwner.lifecycleScope.launch {
            // Fields are filled once from a fresh config; the collectors below then keep them in
            // step.
            viewModel.refreshConfig()
            updateFieldsFromConfig()
        }

        // Наблюдаем за изменениями конфигурации
        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest drops work for an older config if a newer one arrives. A null config
            // leaves the URL field as it is.
            viewModel.serverConfig.collectLatest { config ->
                config?.let {
                    // Comparing first skips setText when the text already matches, which keeps the
                    // cursor and typing intact.
                    if (binding.editTextServerUrl.text.toString() != it.pushServerUrl) {
                        binding.editTextServerUrl.setText(it.pushServerUrl)
                    }
                }
            }
        }
        
        // Наблюдаем за публичным ключом
        viewLifecycleOwner.lifecycleScope.launch {
            // This mirrors the stored key into the field and the temporary key. A null key clears
            // both, but only if the field is not already empty.
            viewModel.serverPublicKey.collectLatest { publicKey ->
                if (publicKey != null) {
                    if (binding.editTextServerPublicKey.text.toString() != publicKey) {
                        binding.editTextServerPublicKey.setText(publicKey)
                        // setText already triggers the TextWatcher with the same value. This
                        // explicit call sets it again directly.
                        viewModel.setTemporaryPublicKey(publicKey)
                    }
                } else {
                    // Ключ удален
                    if (binding.editTextServerPublicKey.text.toString().isNotEmpty()) {
                        // Clearing the field also clears the temporary key through the TextWatcher
                        // and through this explicit call.
                        binding.editTextServerPublicKey.setText("")
                        viewModel.setTemporaryPublicKey("")
                    }
                }
            }
        }

        // Наблюдаем за статусом валидации ключа
        viewModel.keyValidationStatus.onEach { status ->
            when (status) {
                // The when branch covers the four statuses used here. NOT_CHECKED hides the whole
                // status row.
                KeyValidationStatus.NOT_CHECKED -> {
                    binding.layoutKeyValidationStatus.visibility = View.GONE
                }
                // While checking, the spinner replaces the icon and a grey placeholder text is
                // shown.
                KeyValidationStatus.CHECKING -> {
                    binding.layoutKeyValidationStatus.visibility = View.VISIBLE
                    binding.progressBarKeyValidation.visibility = View.VISIBLE
                    binding.imageViewKeyValidationIcon.visibility = View.GONE
                    binding.textViewKeyValidationStatus.text = "Проверка ключа..."
                    binding.textViewKeyValidationStatus.setTextColor(
                        requireContext().getColor(android.R.color.darker_gray)
                    )
                }
                KeyValidationStatus.VALID -> {
                    binding.layoutKeyValidationStatus.visibility = View.VISIBLE
                    binding.progressBarKeyValidation.visibility = View.GONE
                    binding.imageViewKeyValidationIcon.visibility = View.VISIBLE
                    binding.imageViewKeyValidationIcon.setImageResource(android.R.drawable.ic_menu_revert)
                    binding.imageViewKeyValidationIcon.setColorFilter(
                        requireContext().getColor(android.R.color.holo_green_dark)
                    )
                    // The message is read from keyValidationMessage at the moment the status
                    // changes. A null message falls back to fixed text.
                    binding.textViewKeyValidationStatus.text = viewModel.keyValidationMessage.value 
                        ?: "Ключ соответствует серверу"
                    binding.textViewKeyValidationStatus.setTextColor(
                        requireContext().getColor(android.R.color.holo_green_dark)
                    )
                }
                KeyValidationStatus.INVALID -> {
                    binding.layoutKeyValidationStatus.visibility = View.VISIBLE
                    binding.progressBarKeyValidation.visibility = View.GONE
                    binding.imageViewKeyValidationIcon.visibility = View.VISIBLE
                    binding.imageViewKeyValidationIcon.setImageResource(android.R.drawable.ic_delete)
                    binding.imageViewKeyValidationIcon.setColorFilter(
                        requireContext().getColor(android.R.color.holo_red_dark)
                    )
                    // Same rule as VALID: the view model's message if present, otherwise a fixed
                    // mismatch text.
                    binding.textViewKeyValidationStatus.text = viewModel.keyValidationMessage.value 
                        ?: "Ключ не соответствует серверу"
                    binding.textViewKeyValidationStatus.setTextColor(
                        requireContext().getColor(android.R.color.holo_red_dark)
                    )
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Наблюдаем за состоянием проверки
        viewModel.isChecking.onEach { isChecking ->
            binding.buttonValidate.isEnabled = !isChecking
            // buttonValidate.isEnabled is also set by the active-server collector, so the latest
            // emission of either flow decides its state.
            binding.progressBar.visibility = if (isChecking) View.VISIBLE else View.GONE
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Наблюдаем за ошибками
        viewModel.errorMessage.onEach { error ->
            if (error != null) {
                // An error hides the success line. A null error hides only the error line.
                binding.textViewError.text = error
                binding.textViewError.visibility = View.VISIBLE
                binding.textViewSuccess.visibility = View.GONE
            } else {
                binding.textViewError.visibility = View.GONE
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Наблюдаем за сообщениями об успехе
        viewModel.successMessage.onEach { success ->
            if (success != null) {
                // A success message hides the error line, mirroring the error collector.
                binding.textViewSuccess.text = success
                binding.textViewSuccess.visibility = View.VISIBLE
                binding.textViewError.visibility = View.GONE
            } else {
                binding.textViewSuccess.visibility = View.GONE
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Наблюдаем за ICE transport policy
        viewModel.iceTransportPolicy.onEach { policy ->
            val isRelayOnly = policy == IceTransportPolicyOption.RELAY
            // Setting isChecked here fires the switch listener when the state actually changes,
            // which passes the same policy back to updateIceTransportPolicy.
            binding.switchIceTransportPolicy.isChecked = isRelayOnly
            binding.textViewIceTransportWarning.visibility = if (isRelayOnly) View.VISIBLE else View.GONE
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Наблюдаем за логами
        viewModel.logs.onEach { logs ->
            binding.textViewLogs.text = if (logs.isEmpty()) {
                "Логи будут отображаться здесь..."
            } else {
                // Empty logs show a placeholder text instead of a blank view.
                logs
            }
            // Автоматически прокручиваем вниз
            binding.scrollViewLogs.post {
                // Posting delays the scroll until the new text has been laid out, so fullScroll
                // reaches the real bottom.
                binding.scrollViewLogs.fullScroll(View.FOCUS_DOWN)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        
        // Кнопка "Получить кодеки"
        binding.buttonGetCodecs.setOnClickListener {
            viewModel.logAvailableCodecs()
        }
        
        // Кнопка "Скопировать логи"
        binding.buttonCopyLogs.setOnClickListener {
            // The text comes from getLogsForCopy, not from the text view, so the placeholder is
            // never copied.
            val logsText = viewModel.getLogsForCopy()
            // An empty result shows a toast and leaves the clipboard unchanged.
            if (logsText.isNotEmpty()) {
                val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Server Logs", logsText)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(requireContext(), "Логи скопированы", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(requireContext(), "Нет логов для копирования", Toast.LENGTH_SHORT).show()
            }
        }
        
        // Кнопка "Очистить логи"
        binding.buttonClearLogs.setOnClickListener {
            viewModel.clearLogs()
        }
    }

    /**
     * Обновляет поля данными из конфигурации.
     */
    private fun updateFieldsFromConfig() {
        // Reads the current snapshot values, not the flows, so the result reflects whatever
        // refreshConfig has published by then.
        ServerConfigUrlUpdater(this).update(viewModel.serverConfig.value)
        // Устанавливаем ключ, если он есть; если ключа нет, очищаем поле
        ServerPublicKeyUpdater(this).update(viewModel.serverPublicKey.value)
    }

    // ============================================================================
    // SHARE SERVER
    // ============================================================================

    private fun showShareServerDialog(server: ServerEntity) {
        // A null link means the server cannot be shared. A toast is shown and no dialog opens.
        val shareLink = managementViewModel.getShareLink(server)
        if (shareLink == null) {
            Toast.makeText(requireContext(), "Не удалось создать ссылку для этого сервера", Toast.LENGTH_SHORT).show()
            return
        }

        val dialogBinding = DialogShareServerBinding.inflate(LayoutInflater.from(requireContext()))
        dialogBinding.textViewShareDeeplink.text = shareLink

        // QR encoding failures are printed and swallowed, so the dialog still opens with the link
        // text but no image.
        try {
            val barcodeEncoder = BarcodeEncoder()
            // The QR bitmap is 400 by 400 pixels, and its size does not depend on screen density.
            val bitmap = barcodeEncoder.encodeBitmap(shareLink, BarcodeFormat.QR_CODE, 400, 400)
            dialogBinding.imageViewShareQrCode.setImageBitmap(bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Copy and share leave the dialog open; only the close button dismisses it.
        val dialog = AlertDialog.Builder(requireContext())
            .setView(dialogBinding.root)
            .create()

        dialogBinding.buttonCloseDialog.setOnClickListener { dialog.dismiss() }

        dialogBinding.buttonCopyLink.setOnClickListener {
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Server Link", shareLink)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(requireContext(), "Ссылка скопирована", Toast.LENGTH_SHORT).show()
        }

        dialogBinding.buttonShareViaApp.setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, shareLink)
                // The subject uses the name, or the URL when the name is blank, the same fallback
                // as the delete prompt.
                putExtra(Intent.EXTRA_SUBJECT, "Подключиться к серверу ${server.name.ifBlank { server.serverURL }}")
            }
            // The chooser lets the user pick the target app for the plain-text link.
            startActivity(Intent.createChooser(shareIntent, "Поделиться сервером"))
        }

        dialog.show()
    }

    // ============================================================================
    // COLOR PICKER
    // ============================================================================

    /**
     * Строит ряд цветных свотчей в контейнере.
     *
     * @param currentColorHex  уже сохранённый в БД цвет (null → сервер использует авто)
     * @param serverPublicKey  публичный ключ сервера — определяет дефолтный цвет
     * @param serverId         id сервера; null → "new" (диалог добавления)
     * @param onColorSelected  вызывается когда пользователь коснулся свотча
     */
    private fun setupColorPicker(
        dialogBinding: DialogAddServerBinding,
        currentColorHex: String?,
        serverPublicKey: String?,
        serverId: String?,
        onColorSelected: (String?) -> Unit
    ) {
        // Existing children are removed so that a second call does not append a second row.
        val container = dialogBinding.layoutColorPicker
        container.removeAllViews()

        // The default colour is derived once from the key and the seed, using the server id or
        // "new" for an unsaved server. Rebuilds reuse this value.
        val defaultHex = defaultServerColorHex(serverPublicKey, serverId ?: "new")

        // Текущий выбор: null = сервер сам определит цвет; иначе — конкретный hex
        var selected: String? = currentColorHex

        // Sizes are converted from dp to pixels. At density 2.0, a swatch is 64 px and the gap is
        // 12 px.
        val density = container.context.resources.displayMetrics.density
        val swatchSizePx = (32 * density).toInt()
        val marginPx = (6 * density).toInt()

        // The local function captures selected, so each tap updates it, reports it and redraws the
        // whole row. Only the tapped swatch then carries the selection ring.
        fun buildSwatches() {
            container.removeAllViews()

            // ── 1. Дефолтный (по публичному ключу) ──────────────────────────
            addColorSwatch(
                container = container,
                colorHex = defaultHex,
                isSelected = selected == null,
                isReset = true,
                sizePx = swatchSizePx,
                marginPx = marginPx
            ) {
                // Choosing the default stores null, which means automatic colour, not the default
                // hex.
                selected = null
                onColorSelected(null)
                // The rebuild paints the reset swatch with the defaultHex computed at setup, so a
                // tint set by refreshDerivedSwatch is replaced on the next tap.
                buildSwatches()
            }

            // ── 2. Цвета из палитры ──────────────────────────────────────────
            SERVER_COLOR_PALETTE.forEach { hex ->
                addColorSwatch(
                    container = container,
                    colorHex = hex,
                    isSelected = selected == hex,
                    isReset = false,
                    sizePx = swatchSizePx,
                    marginPx = marginPx
                ) {
                    // Selection matches by exact string equality with the palette entry, so a
                    // stored hex in a different letter case matches no swatch.
                    selected = hex
                    onColorSelected(hex)
                    buildSwatches()
                }
            }
        }

        // The first build puts the default swatch at child index 0, which refreshDerivedSwatch
        // relies on.
        buildSwatches()
    }

    /**
     * Находит в `layoutColorPicker` первый дочерний элемент (дефолтный свотч) и
     * обновляет цвет его внутреннего View на [derivedHex].
     */
    internal fun refreshDerivedSwatch(dialogBinding: DialogAddServerBinding, derivedHex: String) {
        val container = dialogBinding.layoutColorPicker
        // Each guard returns silently: no children, a first child that is not a FrameLayout, a
        // frame with no child, or an unparseable hex all leave the swatch unchanged.
        if (container.childCount == 0) return
        // Первый дочерний элемент — это рамка дефолтного свотча
        val wrapper = container.getChildAt(0) as? FrameLayout ?: return
        val colorView = wrapper.getChildAt(0) ?: return
        // An unparseable hex returns here instead of falling back to grey as addColorSwatch does.
        val colorInt = parseHexColor(derivedHex) ?: return
        // Tinting paints over the GradientDrawable colour without replacing the drawable, so the
        // oval shape is kept.
        colorView.backgroundTintList = ColorStateList.valueOf(colorInt)
    }

    /**
     * Добавляет один круглый свотч в [container].
     *
     * Внешнее FrameLayout-кольцо (видно только при [isSelected]) содержит внутренний [View]-круг,
     * который заливается [colorHex]. При [isReset] = true вместо ✓ показывается ↺.
     */
    private fun addColorSwatch(
        container: LinearLayout,
        colorHex: String,
        isSelected: Boolean,
        isReset: Boolean,
        sizePx: Int,
        marginPx: Int,
        onClick: () -> Unit
    ) {
        // Each swatch is a FrameLayout ring holding a colour circle and, optionally, an icon. The
        // ring is the view that receives taps.
        val ctx = container.context
        val density = ctx.resources.displayMetrics.density
        // An unparseable hex falls back to opaque mid-grey so that the swatch is still drawn.
        val colorInt = parseHexColor(colorHex) ?: 0xFF888888.toInt()

        // Внешнее кольцо (видно при выборе)
        val ring = FrameLayout(ctx).apply {
            // The ring is 4 dp larger than the swatch. At density 2.0, a 64 px swatch gives a 72
            // px ring.
            val lp = LinearLayout.LayoutParams(sizePx + (4 * density).toInt(), sizePx + (4 * density).toInt())
            lp.setMarginEnd(marginPx)
            layoutParams = lp
            // Рамка отображается только при выбранном состоянии
            val ringPad = (2 * density).toInt()
            // The 2 dp padding on each side leaves room for the stroke, which has the same width.
            // The inner circle sits inside it.
            setPadding(ringPad, ringPad, ringPad, ringPad)
            // Unselected swatches have no ring background, so the padding shows as empty space.
            if (isSelected) {
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(android.graphics.Color.TRANSPARENT)
                    setStroke(ringPad, 0xFF444444.toInt())
                }
            }
        }

        // Внутренний круг с заливкой
        val swatchView = View(ctx).apply {
            // The circle fills the ring's padded area.
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(colorInt)
            }
        }
        // The circle is added before any icon so that the icon draws on top of it.
        ring.addView(swatchView)

        // Значок поверх
        if (isReset) {
            // The reset swatch always shows the reset icon, selected or not. Its selection is
            // shown only by the ring.
            ring.addView(TextView(ctx).apply {
                text = "↺"
                textSize = 10f
                setTextColor(android.graphics.Color.WHITE)
                gravity = android.view.Gravity.CENTER
                layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            })
        } else if (isSelected) {
            // A palette swatch shows a check mark only when selected.
            ring.addView(TextView(ctx).apply {
                text = "✓"
                textSize = 10f
                setTextColor(android.graphics.Color.WHITE)
                gravity = android.view.Gravity.CENTER
                layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            })
        }

        // The listener is on the ring, so a tap on the padding counts too.
        ring.setOnClickListener { onClick() }
        container.addView(ring)
    }

    override fun onResume() {
        super.onResume()
        // Обновляем данные при возврате на экран
        viewLifecycleOwner.lifecycleScope.launch {
            // Returning to the screen refreshes the config again. The fields are then overwritten
            // from the snapshot values.
            viewModel.refreshConfig()
            // Небольшая задержка перед чтением значений
            delay(50)
            // The values are read after a 50 ms delay rather than collected, so a value published
            // later arrives only through the collectors.
            val config = viewModel.serverConfig.value
            val publicKey = viewModel.serverPublicKey.value
            
            // Unlike the collectors, the URL is set without comparing, which resets the field and
            // its cursor each time.
            if (config != null) {
                binding.editTextServerUrl.setText(config.pushServerUrl)
            }
            
            // Обновляем ключ
            if (publicKey != null) {
                // setText fires the TextWatcher with the same key, and the explicit call repeats
                // the update.
                binding.editTextServerPublicKey.setText(publicKey)
                viewModel.setTemporaryPublicKey(publicKey)
            } else {
                // Если ключ удален, очищаем поле
                binding.editTextServerPublicKey.setText("")
                viewModel.setTemporaryPublicKey("")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference lets the view hierarchy be released. The view-scoped collectors
        // are already stopped at this point.
        _binding = null
    }
}
