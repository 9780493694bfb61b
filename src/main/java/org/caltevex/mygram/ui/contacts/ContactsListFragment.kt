/*
 * Shows the contact list from ContactsViewModel and turns user actions and view-model state into
 * dialogs, navigation and permission prompts. onViewCreated wires the options menu, the adapter
 * with its swipe handler and then the flow collectors, in that order. Collectors run in
 * viewLifecycleOwner.lifecycleScope, so they stop when the view is destroyed. Row clicks, long
 * presses, swipes, menu entries and scanned QR codes go to the view model or to other screens.
 * State such as pendingServerConfig, selectedContact and contactEditData comes back as dialogs.
 * CallCoordinator's microphone events are answered with rationale dialogs and a result launcher
 * that either retries or clears the pending call.
 */
package org.caltevex.mygram.ui.contacts

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.InputFilter
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.caltevex.mygram.R
import org.caltevex.mygram.data.local.KeychainManager
import org.caltevex.mygram.data.local.UserPreferences
import org.caltevex.mygram.databinding.DialogChatHistoryBinding
import org.caltevex.mygram.databinding.FragmentContactsBinding
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.domain.model.Contact
import org.caltevex.mygram.domain.model.ServerConfig
import org.caltevex.mygram.service.CallCoordinator
import org.caltevex.mygram.service.MicrophonePermissionEvent
import org.caltevex.mygram.service.PermissionsManager
import org.caltevex.mygram.ui.chat.ChatAdapter
import org.caltevex.mygram.ui.chat.ChatIdHelper
import org.caltevex.mygram.ui.chat.ContactChatActivity
import javax.inject.Inject

/**
 * Фрагмент списка контактов
 */
@AndroidEntryPoint
class ContactsListFragment : Hilt_ContactsListFragment() {
    /**
     * Runs after onViewCreated, so contactsAdapter is already assigned. Invalidating the options
     * menu makes the host rebuild it through onCreateOptionsMenu.
     */
    override fun onResume() {

        super.onResume()
        
        // Обновляем меню при возвращении во фрагмент
        requireActivity().invalidateOptionsMenu()
        // Перерисовываем видимые элементы списка контактов
        val currentList = contactsAdapter.currentList
        // notifyItemRangeChanged(0, size) rebinds every row without submitting a new list. For
        // example, five contacts rebind positions 0 to 4. The empty check skips a call that would
        // cover no items.
        if (currentList.isNotEmpty()) {
            contactsAdapter.notifyItemRangeChanged(0, currentList.size)
        }
    }
    
    /**
     * Set in onCreateView and cleared in onDestroyView. The binding getter throws between those
     * points, so any callback that can fire after the view is gone must check _binding first, as
     * the successMessage collector does.
     */
    private var _binding: FragmentContactsBinding? = null
    private val binding get() = _binding!!

    // Shared with MainActivity, which hands it the mygram:// links it is opened with.
    private val viewModel: ContactsViewModel by activityViewModels()
    
    /**
     * Hilt fills these injected fields when the fragment is attached, before any of the view setup
     * below runs.
     */
    @Inject lateinit var keychainManager: KeychainManager
    @Inject lateinit var cryptoManager: CryptoManager
    @Inject lateinit var userPreferences: UserPreferences
    @Inject lateinit var callCoordinator: CallCoordinator
    @Inject lateinit var permissionsManager: PermissionsManager
    
    /**
     * Assigned only in setupRecyclerView. Reading it earlier (for example from a collector started
     * before that call) throws UninitializedPropertyAccessException.
     */
    lateinit var contactsAdapter: ContactsAdapter

    /**
     * Result launchers are registered as field initializers because the Activity Result API needs
     * registration before the fragment is started. Granting the permission goes straight to the
     * scanner; denying it shows the dialog that offers app settings.
     */
    private val requestCameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            startQRScanner()
        } else {
            showCameraPermissionDeniedDialog()
        }
    }
    
    /**
     * Обработчик запроса разрешения на микрофон для звонков
     */
    private val requestMicrophonePermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            Log.d(TAG, "🎤 Microphone permission granted, retrying call")
            // Hands control back to CallCoordinator so the call that raised the permission event
            // can continue without the user starting it again.
            callCoordinator.retryPendingCall()
        } else {
            Log.w(TAG, "🎤 Microphone permission denied")
            
            // Если пользователь выбрал "всегда отказывать", предлагаем перейти в настройки
            if (!shouldShowRequestPermissionRationale(android.Manifest.permission.RECORD_AUDIO)) {
                // After a denial, a false rationale flag means the system will not show the prompt
                // again, so only app settings can grant it. In this branch the pending calls are
                // cleared by that dialog's buttons, not here.
                showMicrophonePermissionPermanentlyDeniedDialog()
            } else {
                // Обычный отказ
                callCoordinator.clearPendingCalls()
                // A plain denial drops the pending calls at once, so nothing is retried later. The
                // toast explains why the call did not start.
                android.widget.Toast.makeText(
                    requireContext(),
                    "Для звонков необходим доступ к микрофону",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Only a RESULT_OK result whose data carries a "scanned_code" string reaches handleInviteLink.
     * A cancelled scan or a missing extra is ignored silently.
     */
    private val qrScannerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            val scannedCode = result.data?.getStringExtra("scanned_code")
            scannedCode?.let {
                viewModel.handleInviteLink(it)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentContactsBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * setupRecyclerView must come before setupObservers. The collectors call
     * contactsAdapter.submitList, and a flow that emits immediately would otherwise hit the
     * unassigned lateinit adapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        setupRecyclerView()
        setupObservers()
    }
    
    /**
     * Without this flag the host never calls onCreateOptionsMenu or onOptionsItemSelected for this
     * fragment, and the add-contact menu item would not appear.
     */
    private fun setupToolbar() {
        // Включаем меню фрагмента
        setHasOptionsMenu(true)
    }
    
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.contacts_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }
    
    /**
     * Only menu_add_contact is consumed here (returning true). Any other item falls through to the
     * default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_add_contact -> {
                showAddContactMenu()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The sheet is inflated with no parent because BottomSheetDialog supplies its own container.
     * Each action dismisses the sheet before acting, so it does not stay on top of the next screen
     * or the camera permission prompt.
     */
    private fun showAddContactMenu() {
        val bottomSheetDialog = BottomSheetDialog(requireContext())
        val view = layoutInflater.inflate(R.layout.bottom_sheet_add_menu, null)
        bottomSheetDialog.setContentView(view)

        view.findViewById<View>(R.id.action_group_call).setOnClickListener {
            bottomSheetDialog.dismiss()
            findNavController().navigate(R.id.navigation_group_call_selection)
        }

        view.findViewById<View>(R.id.action_scan_qr).setOnClickListener {
            bottomSheetDialog.dismiss()
            checkCameraPermissionAndScan()
        }

        bottomSheetDialog.show()
    }

    /**
     * With permission already held, the scanner opens directly. Otherwise the result arrives in
     * requestCameraPermissionLauncher, which either starts the scanner or shows the denial dialog.
     */
    private fun checkCameraPermissionAndScan() {
        if (permissionsManager.hasCameraPermission()) {
            startQRScanner()
        } else {
            requestCameraPermissionLauncher.launch(android.Manifest.permission.CAMERA)
        }
    }

    /**
     * Launching through qrScannerLauncher, rather than startActivity, is what routes the scanned
     * code back to the callback above.
     */
    private fun startQRScanner() {
        val intent = Intent(requireContext(), QRScannerActivity::class.java)
        qrScannerLauncher.launch(intent)
    }

    /**
     * Shown on every camera denial. Its only action is a shortcut to this app's system settings
     * page.
     */
    private fun showCameraPermissionDeniedDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Ошибка доступа к камере")
            .setMessage("Для сканирования QR-кодов необходимо предоставить доступ к камере. Пожалуйста, предоставьте разрешение в настройках приложения.")
            .setPositiveButton("Настройки") { _, _ ->
                openAppSettings()
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    /**
     * The "package" URI scheme with this app's package name makes the system open this app's
     * details page rather than a generic settings list.
     */
    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", requireContext().packageName, null)
        startActivity(intent)
    }
 

    /**
     * The adapter gets userPreferences plus two callbacks: a tap opens the chat screen and a long
     * press opens the context menu. Swipe handling is attached last, once the adapter and the
     * RecyclerView are connected.
     */
    private fun setupRecyclerView() {
        contactsAdapter = ContactsAdapter(
            userPreferences = userPreferences,
            onRowClick = { contact ->
                // Открываем экран чата с контактом
                openContactChat(contact)
            },
            onLongPress = { contact ->
                showContactContextMenu(contact)
            }
        )

        binding.recyclerViewContacts.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = contactsAdapter
        }

        setupSwipeActions()
    }
    
    /**
     * Открывает экран чата с выбранным контактом
     */
    private fun openContactChat(contact: Contact) {
        // The intent is built by ContactChatActivity.createIntent from the Contact, so the
        // arguments that screen needs are defined next to that activity.
        val intent = ContactChatActivity.createIntent(requireContext(), contact)
        startActivity(intent)
    }
    
    /**
     * Показывает модальное диалоговое окно с историей чата для указанного контакта
     * @deprecated Используйте openContactChat() для перехода на полноценный экран чата
     */
    @Deprecated("Use openContactChat instead")
    private fun showChatHistory(contact: Contact) {
        // Пытаемся сгенерировать chatId для контакта
        val contactChatId = run {
            // The chat id comes from this device's exported public key and the contact's
            // pushToken, which this code treats as the contact's public key. If no key pair is
            // stored, or any step throws, the block yields an empty string instead of aborting the
            // dialog.
            try {
                val keyPair = keychainManager.loadKeyPair()
                if (keyPair != null) {
                    val myPublicKey = cryptoManager.exportPublicKey(keyPair.public)
                    val contactPublicKey = contact.pushToken
                    ChatIdHelper.generateChatIdForOneOnOne(myPublicKey, contactPublicKey)
                } else {
                    ""
                }
            } catch (e: Exception) {
                ""
            }
        }
        
        // Создаем полноэкранный диалог с ViewBinding
        val dialogView = DialogChatHistoryBinding.inflate(layoutInflater)

        // The fullscreen theme plus a transparent window background lets the layout's overlay fill
        // the screen. That is why a tap on the overlay also closes the dialog.
        val dialog = AlertDialog.Builder(requireContext(), android.R.style.Theme_Material_Light_NoActionBar_Fullscreen)
            .setView(dialogView.root)
            .create()
            
            // Убираем фон диалога, чтобы он был полностью прозрачным
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        
        // Настраиваем заголовок и кнопку закрытия
        dialogView.chatTitle.text = "Чат с ${contact.name}"
        dialogView.closeButton.setOnClickListener {
            dialog.dismiss()
        }
        
        // Добавляем обработчик клика по самому диалогу для закрытия
        dialogView.overlay.setOnClickListener {
            dialog.dismiss()
        }
        
        // Настраиваем RecyclerView с историей чата
        val chatAdapter = ChatAdapter(
            onSaveClick = { mediaUri ->
                Toast.makeText(context, "Сохранено", Toast.LENGTH_SHORT).show()
            },
            onImageClick = { mediaUri ->
            }
        )
        
        // stackFromEnd anchors the items to the bottom of the list, so a short history sits next
        // to the bottom edge, like a chat.
        dialogView.messagesRecyclerView.apply {
            layoutManager = LinearLayoutManager(context).apply {
                stackFromEnd = true
            }
            adapter = chatAdapter
        }
        
        // Загружаем сообщения чата
        val ctx = context
        // Messages load before the chat id is set, and itemCount is read only after both calls, so
        // the empty-versus-list choice reflects what the adapter holds after filtering for this
        // chat. When no context is available, nothing loads and neither state is toggled.
        if (ctx != null) {
            chatAdapter.loadMessages(ctx)
            
            // Устанавливаем текущий chatId
            chatAdapter.setCurrentChatId(contactChatId)
            
            val totalMessages = chatAdapter.itemCount
            
            if (totalMessages == 0) {
                // Показываем сообщение что история пуста
                dialogView.emptyState.visibility = View.VISIBLE
                dialogView.messagesRecyclerView.visibility = View.GONE
            } else {
                // Скрываем пустое состояние, показываем список
                dialogView.emptyState.visibility = View.GONE
                dialogView.messagesRecyclerView.visibility = View.VISIBLE
            }
        }
        
        // Показываем диалог
        dialog.show()
        
        // Растягиваем окно диалога на весь экран
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }


    /**
     * Drag flags are 0 and only LEFT is a swipe direction, so rows cannot be reordered and a right
     * swipe does nothing.
     */
    private fun setupSwipeActions() {
        // Свайп влево предлагает удалить контакт
        val swipeCallback = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // adapterPosition is NO_POSITION while the item is being removed or rebound. The
                // guard avoids indexing currentList with -1.
                val position = viewHolder.adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val contact = contactsAdapter.currentList[position]
                    // The row stays in its swiped-away state until showDeleteConfirmationDialog
                    // rebinds it or the contact leaves the list.
                    showDeleteConfirmationDialog(contact, viewHolder)
                }
            }
        }
        val itemTouchHelper = ItemTouchHelper(swipeCallback)
        itemTouchHelper.attachToRecyclerView(binding.recyclerViewContacts)
    }

    /**
     * The position is captured once, when the dialog opens, and is reused by every branch that
     * calls notifyItemChanged. Rebinding that position is what slides the swiped row back into
     * place.
     */
    internal fun showDeleteConfirmationDialog(
        contact: Contact,
        viewHolder: RecyclerView.ViewHolder
    ) {
        val position = viewHolder.adapterPosition

        // Managed contacts are never removed from here. The row is restored first, then an
        // information dialog points the user to the alias in the contact card.
        if (contact.isManaged) {
            if (position != RecyclerView.NO_POSITION) {
                contactsAdapter.notifyItemChanged(position)
            }
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Контакт из MDM")
                .setMessage("Базовый контакт изменяет администратор. Вы можете изменить личный псевдоним в карточке контакта.")
                .setPositiveButton("Понятно", null)
                .show()
            return
        }

        // Only "Да" calls removeContact. "Нет" and cancelling (back or an outside tap) both
        // restore the row, so every exit leaves the list in a consistent visual state.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Удаление контакта")
            .setMessage("Вы действительно хотите удалить ${contact.name}?")
            .setPositiveButton("Да") { _, _ ->
                viewModel.removeContact(contact)
            }
            .setNegativeButton("Нет") { _, _ ->
                if (position != RecyclerView.NO_POSITION) {
                    contactsAdapter.notifyItemChanged(position)
                }
            }
            .setOnCancelListener {
                if (position != RecyclerView.NO_POSITION) {
                    contactsAdapter.notifyItemChanged(position)
                }
            }
            .show()
    }

    /**
     * Multiplies by screen density and truncates toward zero. For example, 16 dp at density 2.75
     * gives 44.0, so 44 px; 3 dp at density 1.5 gives 4.5, so 4 px.
     */
    internal fun dpToPx(dp: Int, context: Context): Int {
        return (dp * context.resources.displayMetrics.density).toInt()
    }

    private fun setupObservers() {
        // Each emitted list replaces the adapter contents. An empty list hides the RecyclerView
        // and shows the empty-state layout; any other list does the reverse.
        viewModel.contacts.onEach { contacts ->
            contactsAdapter.submitList(contacts)

            if (contacts.isEmpty()) {
                binding.emptyStateLayout.visibility = View.VISIBLE
                binding.recyclerViewContacts.visibility = View.GONE
            } else {
                binding.emptyStateLayout.visibility = View.GONE
                binding.recyclerViewContacts.visibility = View.VISIBLE
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Each emitted color map is passed to the adapter as a whole through updateServerColors.
        viewModel.serverColorMap.onEach { colorMap ->
            contactsAdapter.updateServerColors(colorMap)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Подписываемся на события разрешения микрофона
        callCoordinator.microphonePermissionEvent.onEach { permissionEvent ->
            Log.d("ContactsListFragment", "🎤 Received microphone permission event: $permissionEvent")
            // Every emitted event opens a rationale dialog, so events that arrive close together
            // produce stacked dialogs.
            handleMicrophonePermissionEvent(permissionEvent)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Only non-null configs open a dialog. The dialog's buttons report the user's answer
        // through confirmServerConfigUpdate or cancelServerConfigUpdate.
        viewModel.pendingServerConfig.onEach { config ->
            config?.let {
                showServerConfigUpdateDialog(it)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // A non-null contact opens the contact card. Every exit from that card calls
        // clearSelectedContact.
        viewModel.selectedContact.onEach { contact ->
            contact?.let { showContactDetailsDialog(it) }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // A non-null value opens the name prompt for a scanned contact. Its buttons end in
        // addContactWithName or cancelContactAdd.
        viewModel.contactEditData.onEach { data ->
            data?.let { showAddContactDialog(it) }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Each emitted error string is shown in its own dialog, with no deduplication here.
        viewModel.scanError.onEach { error ->
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Ошибка сканирования")
                .setMessage(error)
                .setPositiveButton("ОК", null)
                .show()
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.successMessage.onEach { message ->
            // Показываем сообщение, только пока фрагмент и его View живы
            if (_binding != null && isAdded && view?.isAttachedToWindow == true) {
                message?.let {
                    val snackbar = Snackbar.make(binding.root, it, Snackbar.LENGTH_SHORT)
                    snackbar.setBackgroundTint(requireContext().getColor(android.R.color.holo_green_dark))
                    snackbar.setTextColor(Color.WHITE)
                    val layoutParams = snackbar.view.layoutParams
                    // A snackbar's view normally sits at the bottom, so its gravity is rewritten
                    // to TOP. The change is made for FrameLayout and CoordinatorLayout parents
                    // only; any other parent type keeps the default position.
                    when (layoutParams) {
                        is FrameLayout.LayoutParams -> {
                            layoutParams.gravity = Gravity.TOP
                            snackbar.view.layoutParams = layoutParams
                        }
                        is CoordinatorLayout.LayoutParams -> {
                            layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
                            snackbar.view.layoutParams = layoutParams
                        }
                    }
                    snackbar.show()
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Made non-cancelable so back and outside taps do not close it. Its two buttons are the only
     * ways to dismiss it.
     */
    private fun showServerConfigUpdateDialog(config: ServerConfig) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Обновить конфигурацию сервера?")
            .setMessage("Текущая конфигурация будет заменена на новую:\n${config.pushServerUrl}")
            .setPositiveButton("Обновить") { _, _ ->
                viewModel.confirmServerConfigUpdate()
            }
            .setNegativeButton("Отмена") { _, _ ->
                viewModel.cancelServerConfigUpdate()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Built in code rather than from a layout. The key field is disabled and only displays the
     * key: Save always sends editData.publicKey, never the field's text.
     */
    private fun showAddContactDialog(editData: ContactEditData) {
        val dialogLayout = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 16, 32, 16)
        }

        val nameInput = EditText(requireContext()).apply {
            hint = "Имя"
            setText(editData.name)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        dialogLayout.addView(nameInput)

        val keyInput = EditText(requireContext()).apply {
            hint = "Публичный ключ"
            setText(editData.publicKey)
            isEnabled = false
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = 16
            }
        }
        dialogLayout.addView(keyInput)

        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Добавить контакт")
            .setView(dialogLayout)
            .setPositiveButton("Сохранить") { _, _ ->
                val name = nameInput.text.toString().trim()
                // The name is trimmed first, so a blank or spaces-only name does nothing. In that
                // case the dialog closes without calling either addContactWithName or
                // cancelContactAdd.
                if (name.isNotEmpty()) {
                    viewModel.addContactWithName(name, editData.publicKey)
                }
            }
            .setNegativeButton("Отмена") { _, _ ->
                viewModel.cancelContactAdd()
            }
            .setCancelable(false)
            .show()
    }

    private fun showContactDetailsDialog(contact: Contact) {
        val context = requireContext()
        val density = context.resources.displayMetrics.density
        // This local helper shadows the member dpToPx and uses the same formula, with the density
        // read once above.
        fun dpToPx(dp: Int): Int = (dp * density).toInt()

        val scrollView = ScrollView(context)
        val dialogLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPx(32), dpToPx(32), dpToPx(32), dpToPx(32))
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        scrollView.addView(dialogLayout)

        TextView(context).apply {
            // The first matching branch wins. A contact that is both managed and archived shows
            // the managed text, and a contact that is neither is labelled manual.
            text = when {
                contact.isManaged -> "Из MDM · базовое имя: ${contact.baseName}"
                contact.isArchived -> "Удалён из справочника MDM · история сохранена"
                else -> "Ручной контакт · базовое имя: ${contact.baseName}"
            }
            setPadding(0, 0, 0, dpToPx(16))
        }.also(dialogLayout::addView)

        TextView(context).apply {
            text = "Мой псевдоним"
            textSize = 12f
            setTextColor(Color.GRAY)
        }.also(dialogLayout::addView)

        // The hint shows baseName, so an empty alias displays the base name in grey.
        // LengthFilter(200) stops typing and pasting beyond 200 characters.
        val aliasInput = EditText(context).apply {
            setText(contact.alias.orEmpty())
            hint = contact.baseName
            filters = arrayOf(InputFilter.LengthFilter(200))
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomMargin = dpToPx(16)
            }
        }
        dialogLayout.addView(aliasInput)

        // This button only clears the input field. Nothing is stored until "Сохранить" passes the
        // field's text to updateContact.
        Button(context).apply {
            text = "Сбросить псевдоним"
            setOnClickListener { aliasInput.setText("") }
        }.also(dialogLayout::addView)

        TextView(context).apply {
            text = "Адрес"
            textSize = 12f
            setTextColor(Color.GRAY)
        }.also(dialogLayout::addView)

        // Disabled so the pushToken is shown but cannot be edited. The explicit edit_text
        // background keeps it looking like a field in its disabled state.
        val addressInput = EditText(context).apply {
            setText(contact.pushToken)
            isEnabled = false
            background = ContextCompat.getDrawable(context, android.R.drawable.edit_text)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomMargin = dpToPx(24)
            }
        }
        dialogLayout.addView(addressInput)

        // A 200 dp square that is filled later by the contactQrCode collector below.
        val imageView = ImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                dpToPx(200),
                dpToPx(200)
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                bottomMargin = dpToPx(16)
            }
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        dialogLayout.addView(imageView)

        val shareButton = Button(context).apply {
            text = "Поделиться"
            setCompoundDrawablesWithIntrinsicBounds(
                android.R.drawable.ic_menu_share, 0, 0, 0
            )
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomMargin = dpToPx(24)
            }
        }
        dialogLayout.addView(shareButton)

        // Every exit (Save, Cancel or cancelling the dialog) calls clearSelectedContact. Save
        // first passes the alias text as typed, including an empty string after a reset.
        val dialog = MaterialAlertDialogBuilder(context, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen)
            .setTitle("Контакт")
            .setView(scrollView)
            .setPositiveButton("Сохранить") { _, _ ->
                viewModel.updateContact(contact, aliasInput.text.toString())
                viewModel.clearSelectedContact()
            }
            .setNegativeButton("Отмена") { _, _ ->
                viewModel.clearSelectedContact()
            }
            .setOnCancelListener {
                viewModel.clearSelectedContact()
            }
            .create()

        // Observe QR code from ViewModel
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.contactQrCode.collect { qrBitmap ->
                imageView.setImageBitmap(qrBitmap)
            }
        }

        // The link is read from contactInviteLink.value when the button is tapped, not when the
        // dialog opens. Until the value is non-null, a toast says the link is still being
        // generated.
        shareButton.setOnClickListener {
            val link = viewModel.contactInviteLink.value
            if (link != null) {
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, link)
                    type = "text/plain"
                }
                val shareIntent = Intent.createChooser(sendIntent, "Поделиться контактом")
                startActivity(shareIntent)
            } else {
                Toast.makeText(context, "Ссылка еще генерируется...", Toast.LENGTH_SHORT).show()
            }
        }

        dialog.show()
        // As in the chat history dialog, the size is applied after show() so the window fills the
        // screen.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Обрабатывает события запроса разрешения на микрофон
     */
    private fun handleMicrophonePermissionEvent(event: MicrophonePermissionEvent) {
        // Each event type only changes the wording of the message; every branch leads to the same
        // rationale dialog and the same permission request.
        when (event) {
            is MicrophonePermissionEvent.RequiredForOutgoingCall -> {
                showMicrophonePermissionRationaleDialog(
                    "Для совершения звонка ${event.recipientName} необходим доступ к микрофону."
                )
            }
            is MicrophonePermissionEvent.RequiredForGroupCall -> {
                showMicrophonePermissionRationaleDialog(
                    "Для совершения группового звонка необходим доступ к микрофону."
                )
            }
            is MicrophonePermissionEvent.RequiredForIncomingCall -> {
                showMicrophonePermissionRationaleDialog(
                    "Для принятия входящего звонка необходим доступ к микрофону."
                )
            }
            is MicrophonePermissionEvent.RequiredForConference -> {
                showMicrophonePermissionRationaleDialog(
                    "Для присоединения к группе \"${event.conferenceTitle}\" необходим доступ к микрофону."
                )
            }
        }
    }
    
    /**
     * Показывает диалог с пояснением необходимости разрешения на микрофон
     */
    private fun showMicrophonePermissionRationaleDialog(message: String) {
        // Non-cancelable, so the user must choose. "Разрешить" starts the system prompt, whose
        // result is handled by requestMicrophonePermissionLauncher; "Отмена" clears the pending
        // calls.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Требуется доступ к микрофону")
            .setMessage("$message\n\nБез доступа к микрофону звонки невозможны.")
            .setPositiveButton("Разрешить") { _, _ ->
                requestMicrophonePermissionLauncher.launch(android.Manifest.permission.RECORD_AUDIO)
            }
            .setNegativeButton("Отмена") { _, _ ->
                callCoordinator.clearPendingCalls()
            }
            .setCancelable(false)
            .show()
    }
    
    /**
     * Показывает диалог о том, что разрешение на микрофон заблокировано
     */
    private fun showMicrophonePermissionPermanentlyDeniedDialog() {
        // Both buttons clear the pending calls, including "Настройки". A permission granted in
        // settings therefore does not resume the call, because only the launcher's grant path
        // calls retryPendingCall.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Микрофон заблокирован")
            .setMessage(
                "Вы отклонили доступ к микрофону. Для совершения звонков необходимо разрешить доступ в настройках приложения."
            )
            .setPositiveButton("Настройки") { _, _ ->
                openAppSettings()
                callCoordinator.clearPendingCalls()
            }
            .setNegativeButton("Отмена") { _, _ ->
                callCoordinator.clearPendingCalls()
            }
            .setCancelable(false)
            .show()
    }

    companion object {
        private const val TAG = "ContactsListFragment"
    }

    private fun showContactContextMenu(contact: Contact) {
        // The indices in the when block below follow this array's order: 0 is server settings and
        // 1 is the contact card. Reordering the array means updating the when block too.
        val options = arrayOf("Настройки серверов", "Карточка контакта")
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(contact.name)
            .setItems(options) { _, which ->
                when (which) {
                    0 -> navigateToServerPriority(contact)
                    // The card (alias, address, QR) that the managed-contact dialog points to.
                    1 -> viewModel.selectContact(contact)
                }
            }
            .show()
    }

    /**
     * The contact's pushToken goes under the "contactPublicKey" argument key, and its name under
     * "contactName", for the server priority destination.
     */
    private fun navigateToServerPriority(contact: Contact) {
        val bundle = Bundle().apply {
            putString("contactPublicKey", contact.pushToken)
            putString("contactName", contact.name)
        }
        findNavController().navigate(
            R.id.navigation_contact_server_priority,
            bundle
        )
    }

    /**
     * The fragment can outlive its view, for example on the back stack. Clearing the binding here
     * releases the view hierarchy and makes later binding access fail fast.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
