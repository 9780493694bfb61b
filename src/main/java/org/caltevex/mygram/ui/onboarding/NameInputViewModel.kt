package org.caltevex.mygram.ui.onboarding

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.caltevex.mygram.data.repository.UserRepository
import org.caltevex.mygram.service.PushTokenManager

/**
 * ViewModel экрана ввода имени: сохраняет профиль с текущим push-токеном.
 */
@HiltViewModel
class NameInputViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val pushTokenManager: PushTokenManager
) : ViewModel() {

    private val _saved = MutableStateFlow(false)
    val saved: StateFlow<Boolean> = _saved.asStateFlow()

    fun saveName(name: String) {
        // Without a token yet the profile keeps an empty one; PushTokenManager fills it in later.
        userRepository.saveProfile(name, pushTokenManager.getCurrentToken().orEmpty())
        _saved.value = true
    }

    /** Clears the saved flag once the screen has navigated on. */
    fun onNavigated() {
        _saved.value = false
    }
}
