/*
 * Builds a backup file from chosen contacts and options, then hands the screen a share intent for
 * it. The contact list is loaded once at construction and exposed through contacts. createBackup
 * checks the password synchronously, then moves backupState from Loading to Success or Error. The
 * UI calls resetState to return to Idle.
 */
package org.caltevex.mygram.ui.backup

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import org.caltevex.mygram.data.backup.BackupManager
import org.caltevex.mygram.data.local.db.entity.ContactEntity

@HiltViewModel
class BackupViewModel @Inject constructor(
    private val backupManager: BackupManager
) : ViewModel() {

    /**
     * Only Success carries the intent to launch, and only Error carries text to show.
     */
    sealed class BackupState {
        object Idle : BackupState()
        object Loading : BackupState()
        data class Success(val shareIntent: Intent) : BackupState()
        data class Error(val message: String) : BackupState()
    }

    private val _contacts = MutableStateFlow<List<ContactEntity>>(emptyList())
    val contacts: StateFlow<List<ContactEntity>> = _contacts.asStateFlow()

    private val _backupState = MutableStateFlow<BackupState>(BackupState.Idle)
    val backupState: StateFlow<BackupState> = _backupState.asStateFlow()

    /**
     * contacts stays an empty list until this IO load finishes.
     */
    init {
        loadContacts()
    }

    private fun loadContacts() {
        viewModelScope.launch {
            _contacts.value = withContext(Dispatchers.IO) {
                backupManager.getAllContacts()
            }
        }
    }

    fun createBackup(
        context: Context,
        selectedContacts: List<ContactEntity>,
        includeSeedPhrase: Boolean,
        includeSettings: Boolean,
        password: String,
        confirmPassword: String
    ) {
        // The length check runs first, so a short, mismatched password reports only the length
        // error.
        if (password.length < 8) {
            _backupState.value = BackupState.Error("Password must be at least 8 characters")
            return
        }
        if (password != confirmPassword) {
            _backupState.value = BackupState.Error("Passwords do not match")
            return
        }

        // Loading is set only after both checks pass, so invalid input never shows a spinner.
        _backupState.value = BackupState.Loading
        viewModelScope.launch {
            try {
                val fileBytes = withContext(Dispatchers.IO) {
                    backupManager.createBackup(
                        selectedContacts,
                        includeSeedPhrase,
                        includeSettings,
                        password
                    )
                }

                // The timestamp has one-second resolution. Two backups made in the same second
                // share a name, and writeBytes overwrites the earlier file.
                val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
                val fileName = "mygram_backup_$timestamp.mgbak"

                // Write to cache dir and build FileProvider URI (off main thread)
                val shareIntent = withContext(Dispatchers.IO) {
                    val cacheFile = File(context.cacheDir, fileName)
                    cacheFile.writeBytes(fileBytes)
                    // getUriForFile throws if cacheFile is outside the provider's configured
                    // paths. That exception lands in the catch below.
                    val uri = FileProvider.getUriForFile(
                        context,
                        "${context.packageName}.fileprovider",
                        cacheFile
                    )
                    Intent(Intent.ACTION_SEND).apply {
                        type = "application/octet-stream"
                        putExtra(Intent.EXTRA_STREAM, uri)
                        putExtra(Intent.EXTRA_SUBJECT, "MyGra Backup")
                        // Without this flag, the receiving app could not read the content URI.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                }
                _backupState.value = BackupState.Success(shareIntent)

            } catch (e: Exception) {
                Log.e("BackupViewModel", "Backup creation failed", e)
                _backupState.value = BackupState.Error("Failed to create backup: ${e.message}")
            }
        }
    }

    /**
     * This clears a consumed Success or Error so the same state is not handled twice.
     */
    fun resetState() {
        _backupState.value = BackupState.Idle
    }
}
