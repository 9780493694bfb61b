/*
 * Marks registration complete and exposes a flag the screen can observe before moving on. Whether
 * permissions are granted, denied or skipped, the handler launches a coroutine in the view model
 * scope. That coroutine saves completion through the repository and only then sets the flag to
 * true, so observers see it after the save returns.
 */
package org.caltevex.mygram.ui.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.caltevex.mygram.data.repository.UserRepository

/**
 * PermissionsRequestViewModel - управляет запросом разрешений.
 */
@HiltViewModel
class PermissionsRequestViewModel @Inject constructor(
    private val userRepository: UserRepository
) : ViewModel() {

    /**
     * Starts false and is only ever set to true.
     */
    private val _allPermissionsGranted = MutableStateFlow(false)
    val allPermissionsGranted: StateFlow<Boolean> = _allPermissionsGranted.asStateFlow()

    /**
     * Вызывается когда все разрешения получены.
     */
    fun onPermissionsGranted() {
        viewModelScope.launch {
            userRepository.saveRegistrationComplete()
            // Not reached if the save throws, which leaves the flag false.
            _allPermissionsGranted.value = true
        }
    }

    /**
     * Вызывается когда пользователь отказал в разрешениях.
     */
    fun onPermissionsDenied() {
        viewModelScope.launch {
            userRepository.saveRegistrationComplete()
            _allPermissionsGranted.value = true
        }
    }

    /**
     * Скипнуть запрос разрешений.
     */
    fun skipPermissions() {
        viewModelScope.launch {
            userRepository.saveRegistrationComplete()
            _allPermissionsGranted.value = true
        }
    }
}
