/*
 * Runs a two-step backup restore for the screen and reports progress through one StateFlow of
 * RestoreState. decryptAndPreview opens the chosen document, lets BackupManager parse it with the
 * password and publishes a Preview. confirmRestore takes the backup held in that Preview and hands
 * it to BackupManager to apply, ending in Success or Error. File and restore work runs on
 * Dispatchers.IO inside viewModelScope, and reset puts the flow back to Idle.
 */
package org.caltevex.mygram.ui.backup

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.caltevex.mygram.data.backup.BackupManager

@HiltViewModel
class RestoreViewModel @Inject constructor(
    private val backupManager: BackupManager
) : ViewModel() {

    /**
     * The states go Idle, LoadingPreview, Preview, Restoring, Success; Error can follow either of
     * the two loading steps and carries the exception message.
     */
    sealed class RestoreState {
        object Idle : RestoreState()
        object LoadingPreview : RestoreState()
        data class Preview(val preview: BackupManager.BackupPreview) : RestoreState()
        object Restoring : RestoreState()
        data class Success(val result: BackupManager.RestoreResult) : RestoreState()
        data class Error(val message: String) : RestoreState()
    }

    private val _restoreState = MutableStateFlow<RestoreState>(RestoreState.Idle)
    val restoreState: StateFlow<RestoreState> = _restoreState.asStateFlow()

    fun decryptAndPreview(context: Context, uri: Uri, password: String) {
        // Set before the coroutine starts, so the screen shows loading before the file is even
        // opened.
        _restoreState.value = RestoreState.LoadingPreview
        viewModelScope.launch {
            try {
                val preview = withContext(Dispatchers.IO) {
                    // A null stream from the content resolver becomes an exception, so it ends in
                    // the same Error state as a failed parse.
                    val stream = context.contentResolver.openInputStream(uri)
                        ?: throw IllegalStateException("Cannot open file")
                    // use closes the stream whether parseBackup returns or throws.
                    stream.use { backupManager.parseBackup(it, password) }
                }
                _restoreState.value = RestoreState.Preview(preview)
            } catch (e: Exception) {
                Log.e("RestoreViewModel", "Backup decryption failed", e)
                _restoreState.value = RestoreState.Error("Failed to decrypt backup: ${e.message}")
            }
        }
    }

    /** Restores the backup shown in the current Preview; in any other state it does nothing. */
    fun confirmRestore() {
        // Reading the backup out of the current state makes repeat taps harmless: once the state
        // is Restoring, later calls return here.
        val preview = (_restoreState.value as? RestoreState.Preview)?.preview ?: return
        _restoreState.value = RestoreState.Restoring
        viewModelScope.launch {
            try {
                val result = withContext(Dispatchers.IO) { backupManager.restoreBackup(preview) }
                _restoreState.value = RestoreState.Success(result)
            } catch (e: Exception) {
                Log.e("RestoreViewModel", "Restore failed", e)
                _restoreState.value = RestoreState.Error("Failed to restore backup: ${e.message}")
            }
        }
    }

    fun reset() {
        _restoreState.value = RestoreState.Idle
    }
}
