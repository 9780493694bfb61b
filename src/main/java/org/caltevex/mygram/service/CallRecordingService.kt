package org.caltevex.mygram.service

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import org.caltevex.mygram.data.local.KeychainManager
import org.caltevex.mygram.data.repository.MessageRepository
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.ui.common.ToastManager

/**
 * Call recording for the call screen, which is its only user.
 */
@Singleton
class CallRecordingService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val keychainManager: KeychainManager,
    private val cryptoManager: CryptoManager,
    private val fileService: FileService,
    private val toastManager: ToastManager,
    private val messageRepository: MessageRepository
)
