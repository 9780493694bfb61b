/*
 * Collects a server URL and server public key, either typed into two fields or read from a scanned
 * QR code, and passes them to the view model for saving and validation. The save button and the QR
 * path both end in saveServerConfig. The view model's serverConfig, isValidating and
 * validationError flows drive navigation, the save button's enabled state and error toasts. Camera
 * access goes through a permission check and the permission launcher before the scanner activity
 * is launched, and the scan result comes back through a second launcher.
 */
package org.caltevex.mygram.ui.server

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.caltevex.mygram.R
import org.caltevex.mygram.databinding.FragmentServerSetupBinding
import org.caltevex.mygram.service.PermissionsManager
import org.caltevex.mygram.ui.contacts.QRScannerActivity

@AndroidEntryPoint
class ServerSetupFragment : Hilt_ServerSetupFragment() {

    /**
     * Holds the view binding only between onCreateView and onDestroyView, so the fragment does not
     * keep a view hierarchy that has been destroyed.
     */
    private var _binding: FragmentServerSetupBinding? = null
    /**
     * Throws if read outside that window, for example from a callback that arrives after
     * onDestroyView.
     */
    private val binding get() = _binding!!

    @Inject
    lateinit var permissionsManager: PermissionsManager

    /**
     * Scoped to this fragment, so the validation state outlives view recreation within the same
     * fragment instance.
     */
    private val viewModel: ServerSetupViewModel by viewModels()

    // Регистрация запроса разрешения на камеру
    private val requestCameraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                // The permission has just been granted, so the scanner opens without asking the
                // user to tap again.
                startQrScanner()
            } else {
                // Shown each time the request is denied, offering the app settings screen as the
                // way out.
                showCameraPermissionDeniedDialog()
            }
        }

    // Регистрация запроса на открытие QRScannerActivity
    private val scanQrLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // The result is ignored unless the scanner returns RESULT_OK together with a
                // "scanned_code" string extra.
                val scannedCode = result.data?.getStringExtra("scanned_code")
                scannedCode?.let { handleScannedCode(it) }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: android.view.ViewGroup?,
        savedInstanceState: Bundle?
    ): android.view.View {
        Log.d("ServerSetupFragment", "onCreateView called")
        _binding = FragmentServerSetupBinding.inflate(inflater, container, false)
        Log.d("ServerSetupFragment", "Binding inflated successfully")
        return binding.root
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("ServerSetupFragment", "onViewCreated called")

        binding.buttonSave.setOnClickListener {
            // Trimming means input made only of spaces becomes empty and is rejected by the checks
            // below.
            val serverUrl = binding.textInputLayoutServerUrl.editText?.text?.toString()?.trim() ?: ""
            val serverPublicKey = binding.textInputLayoutServerPublicKey.editText?.text?.toString()?.trim() ?: ""

            // The URL is checked first, so when both fields are empty only the URL toast appears.
            if (serverUrl.isEmpty()) {
                Toast.makeText(requireContext(), "Введите URL сервера", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (serverPublicKey.isEmpty()) {
                Toast.makeText(requireContext(), "Введите публичный ключ сервера", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Only starts validation; the outcome arrives asynchronously through the flows
            // collected below.
            viewModel.saveServerConfig(serverUrl, serverPublicKey)
        }

        binding.buttonScanQr.setOnClickListener {
            checkCameraPermissionAndScan()
        }

        // Подписка на событие успешной валидации сервера
        viewModel.serverConfig.onEach { config ->
            if (config != null) {
                // При успешной валидации переходим к экрану seed-фразы, если ещё находимся на этом экране
                if (findNavController().currentDestination?.id == R.id.serverSetupFragment) {
                    // The destination check above stops a second non-null config from running this
                    // action while another screen is current, where the action would not resolve.
                    findNavController().navigate(
                        ServerSetupFragmentDirections.actionServerSetupToSeedPhrase()
                    )
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Блокировать кнопку сохранения во время валидации
        viewModel.isValidating.onEach { isValidating ->
            binding.buttonSave.isEnabled = !isValidating
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Показать сообщение об ошибке валидации
        viewModel.validationError.onEach { error ->
            if (error != null) {
                // Collected in the view lifecycle scope, like the other flows, so collection stops
                // at onDestroyView and the binding access in these collectors never sees a null
                // binding.
                Toast.makeText(requireContext(), error, Toast.LENGTH_LONG).show()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references while the fragment itself may stay on the back stack.
        _binding = null
    }

    /**
     * Обрабатывает строку, считанную из QR-кода.
     * Ожидается формат: mygram://server-config?pubKey=<key>&url=<url>
     */
    private fun handleScannedCode(code: String) {
        if (code.startsWith("mygram://server-config")) {
            // For a code ending in ?pubKey=k1&url=u1, getQueryParameter returns u1 as the URL and
            // k1 as the key, with percent-encoding decoded.
            val uri = Uri.parse(code)
            val pubKey = uri.getQueryParameter("pubKey")
            val url = uri.getQueryParameter("url")
            // Both parameters must be present and not blank, otherwise a toast is shown and
            // nothing is filled in.
            if (url.isNullOrBlank()) {
                Toast.makeText(requireContext(), "QR-код не содержит URL сервера", Toast.LENGTH_LONG).show()
                return
            }
            if (pubKey.isNullOrBlank()) {
                Toast.makeText(requireContext(), "QR-код не содержит публичный ключ сервера", Toast.LENGTH_LONG).show()
                return
            }
            // Заполняем поля в UI
            binding.textInputLayoutServerUrl.editText?.setText(url)
            // The fields are filled before saving so that they show the values being validated.
            binding.textInputLayoutServerPublicKey.editText?.setText(pubKey)
            // Автоматически запускаем сохранение/валидацию
            viewModel.saveServerConfig(url, pubKey)
        } else if (code.startsWith("http")) {
            // Если QR-код содержит просто URL (не стандартный формат) — заполняем поле URL
            binding.textInputLayoutServerUrl.editText?.setText(code)
        } else {
            // Reached for any code that matches neither the config scheme nor an http prefix.
            Toast.makeText(requireContext(), "QR-код не содержит валидной конфигурации", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Проверяет разрешение на камеру и либо запускает сканер, либо запрашивает разрешение.
     */
    private fun checkCameraPermissionAndScan() {
        // When permission is already granted, the scanner opens directly without the system
        // dialog.
        if (permissionsManager.hasCameraPermission()) {
            startQrScanner()
        } else {
            // The result arrives in requestCameraPermissionLauncher's callback.
            requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    /**
     * Запускает QRScannerActivity для сканирования кода.
     */
    private fun startQrScanner() {
        val intent = Intent(requireContext(), QRScannerActivity::class.java)
        // The scanned text comes back through scanQrLauncher into handleScannedCode.
        scanQrLauncher.launch(intent)
    }

    /**
     * Показывает диалог с информацией о том, что разрешение на камеру отклонено,
     * и предлагает открыть настройки приложения.
     */
    private fun showCameraPermissionDeniedDialog() {
        // The negative button passes a null listener, so it only dismisses the dialog.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Нет доступа к камере")
            .setMessage("Для сканирования QR-кода нужен доступ к камере. Откройте настройки приложения и разрешите доступ.")
            .setPositiveButton("Настройки") { _, _ ->
                openAppSettings()
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    /**
     * Открывает настройки приложения, чтобы пользователь мог вручную даровать разрешение.
     */
    private fun openAppSettings() {
        // The package URI points the settings screen at this app's own details page, where the
        // user can grant camera access by hand.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", requireContext().packageName, null)
        }
        startActivity(intent)
    }
}
