/*
 * Exposes the repository's call-history StateFlow unchanged for the UI to collect. The flow is
 * obtained once, when Hilt constructs the view model.
 */
package org.caltevex.mygram.ui.callhistory

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import org.caltevex.mygram.data.repository.UserRepository
import org.caltevex.mygram.domain.model.CallHistoryItem

@HiltViewModel
class CallHistoryViewModel @Inject constructor(
    private val userRepository: UserRepository
) : ViewModel() {

    val callHistory: StateFlow<List<CallHistoryItem>> = userRepository.getCallHistory()
}
