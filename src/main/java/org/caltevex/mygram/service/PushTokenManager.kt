package org.caltevex.mygram.service

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.caltevex.mygram.data.local.KeychainManager
import org.caltevex.mygram.data.remote.ApiService
import org.caltevex.mygram.data.repository.UserRepository

/**
 * Keeps the device push token in step with the push server: records the latest token, checks the
 * server list and registers when the token is absent.
 */
@Singleton
class PushTokenManager @Inject constructor(
    private val context: Context,
    internal val keychainManager: KeychainManager,
    private val apiService: ApiService,
    private val userRepository: UserRepository
) {
    companion object {
        private const val TAG = "PushTokenManager"
        private const val PREFS_NAME = "push_token_prefs"
        private const val KEY_LAST_PUSH_TOKEN = "last_push_token"
        private const val KEY_PUSH_TOKEN_REGISTERED = "push_token_registered"
    }
    
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Runs on the main dispatcher, so the isRegistering flags are touched from one thread;
     * SupervisorJob keeps one failed sync from cancelling later launches.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    
    private val _currentToken = MutableStateFlow<String?>(null)
    val currentToken: StateFlow<String?> = _currentToken.asStateFlow()
    
    /**
     * Guards against registering the same token twice at once; a different token may still start
     * while one is in flight.
     */
    private var isRegistering = false
    private var currentRegistrationToken: String? = null
    
    /**
     * Handle new push token received
     */
    fun onTokenReceived(token: String) {
        Log.d(TAG, "📱 Token received: ${token.take(16)}...")
        _currentToken.value = token
        
        // Update token in current user
        userRepository.updatePushToken(token)
        
        // Check and register token if needed
        serviceScope.launch {
            // The check runs asynchronously; onTokenReceived returns before any network call
            // completes.
            checkAndRegisterTokenIfNeeded(token)
        }
    }
    
    /**
     * Check if token needs registration based on backend state
     * This is called when a token is received
     */
    suspend fun checkAndRegisterTokenIfNeeded(token: String) {
        if (!keychainManager.hasKeys()) {
            Log.w(TAG, "⚠️ No keys available, skipping token check")
            return
        }
        
        // Without a server config there is no push URL, so nothing is fetched.
        val serverConfig = userRepository.serverConfig.value ?: run {
            Log.w(TAG, "⚠️ Server not configured, skipping token check")
            return
        }
        
        syncTokensWithBackend(serverConfig.pushServerUrl)
    }
    
    /**
     * Sync tokens with backend
     * Checks if current token exists on backend, and registers if missing
     * @return true if token is valid on backend (exists or was registered successfully), false otherwise
     */
    suspend fun syncTokensWithBackend(pushServerUrl: String): Boolean {
        if (!keychainManager.hasKeys()) {
            Log.w(TAG, "⚠️ No keys available, cannot sync tokens")
            return false
        }
        
        Log.d(TAG, "📥 Fetching push tokens from backend: $pushServerUrl/api/v1/auth/push-tokens")
        val result = apiService.getPushTokens(pushServerUrl)
        
        // Returning from inside the lambda leaves syncTokensWithBackend, so getOrThrow below only
        // runs on success.
        result.onFailure { error ->
            Log.e(TAG, "❌ Failed to fetch push tokens: ${error.message}")
            return false
        }
        
        val tokens = result.getOrThrow()
        
        // Get current token from multiple sources (fallback chain)
        val currentTokenValue = _currentToken.value 
            ?: userRepository.currentUser.value?.pushToken
        
        // The in-memory token wins; the user's stored token is the fallback when none has arrived
        // this session.
        if (currentTokenValue == null || currentTokenValue.isEmpty()) {
            Log.w(TAG, "⚠️ No current push token available")
            return false
        }
        
        // Decision tree based on backend state
        when {
            // Case 1: Tokens exist → register only if current token is missing
            tokens.isNotEmpty() -> {
                Log.d(TAG, "✅ Received ${tokens.size} push tokens from backend")
                // Exact string match; a token that differs only in case or whitespace counts as
                // missing.
                val tokenExists = tokens.contains(currentTokenValue)
                
                if (tokenExists) {
                    Log.d(TAG, "✅ Current token found in backend list - no registration needed")
                    // Storing the confirmed token makes hasTokenChanged false for it on the next
                    // run, so no old token is sent for revocation.
                    savePushToken(currentTokenValue)
                    return true
                } else {
                    Log.w(TAG, "⚠️ Current token NOT found in backend list, registering...")
                    // The previous saved token is sent only when it differs from the current one,
                    // letting the server revoke the stale entry.
                    val oldToken = if (hasTokenChanged(currentTokenValue)) {
                        getLastPushToken()
                    } else {
                        null
                    }
                    return registerPushToken(currentTokenValue, oldToken, pushServerUrl)
                }
            }
            
            // Case 2: No tokens registered (null or empty array) → register
            else -> {
                Log.w(TAG, "⚠️ No push tokens found on backend (null or empty array), registering current token...")
                val oldToken = if (hasTokenChanged(currentTokenValue)) {
                    getLastPushToken()
                } else {
                    null
                }
                return registerPushToken(currentTokenValue, oldToken, pushServerUrl)
            }
        }
    }
    
    /**
     * Register push token on backend
     * @return true if registration was successful, false otherwise
     */
    suspend fun registerPushToken(
        token: String, 
        oldToken: String?, 
        pushServerUrl: String
    ): Boolean {
        // Validate token is not empty
        if (token.isEmpty()) {
            Log.e(TAG, "❌ Cannot register empty push token")
            return false
        }
        
        // Check if already registering the same token
        if (isRegistering && currentRegistrationToken == token) {
            Log.w(TAG, "⚠️ Registration already in progress for token: ${token.take(16)}...")
            return false
        }
        
        // Ensure we have keys before registering
        if (!keychainManager.hasKeys()) {
            Log.w(TAG, "⚠️ No keys available, cannot register push token")
            return false
        }
        
        // Both fields must be reset on every path after this point, which the fold below does for
        // success and failure.
        isRegistering = true
        currentRegistrationToken = token
        
        // Device label such as model plus release string, for example "Pixel 7 14".
        val deviceName = "${Build.MODEL} ${Build.VERSION.RELEASE}"
        Log.d(TAG, "📤 Registering push token on backend: $pushServerUrl/api/v1/auth/register-push")
        Log.d(TAG, "📱 Token length: ${token.length}, Token preview: ${token.take(16)}..., Device: $deviceName")
        if (oldToken != null) {
            Log.d(TAG, "🔄 Revoking old token: ${oldToken.take(16)}...")
        }
        
        val result = apiService.registerPushToken(token, deviceName, oldToken ?: "", pushServerUrl)
        
        return result.fold(
            onSuccess = {
                Log.d(TAG, "✅ Push token registered successfully on backend")
                savePushToken(token)
                isRegistering = false
                currentRegistrationToken = null
                true
            },
            onFailure = { error ->
                Log.e(TAG, "❌ Failed to register push token: ${error.message}")
                isRegistering = false
                currentRegistrationToken = null
                false
            }
        )
    }
    
    
    /**
     * Save push token to local storage
     */
    private fun savePushToken(token: String) {
        prefs.edit()
            .putString(KEY_LAST_PUSH_TOKEN, token)
            .apply()
        Log.d(TAG, "💾 Saved push token: ${token.take(16)}...")
    }
    
    /**
     * Get last saved push token
     */
    fun getLastPushToken(): String? {
        return prefs.getString(KEY_LAST_PUSH_TOKEN, null)
    }
    
    /**
     * Check if token has changed
     */
    fun hasTokenChanged(newToken: String): Boolean {
        val lastToken = getLastPushToken()
        // A first run with nothing saved counts as changed; getLastPushToken then returns null, so
        // no old token is revoked.
        return lastToken == null || lastToken != newToken
    }
    
    /**
     * Get current token or last saved token
     */
    @JvmName("currentTokenNow")
    fun getCurrentToken(): String? = currentTokenOrLastSaved()

    fun currentTokenOrLastSaved(): String? {
        // Prefers the token seen this session over the persisted one.
        return _currentToken.value ?: getLastPushToken()
    }
    
    /**
     * Handle app becoming active
     * This checks if push tokens exist on backend and registers if needed
     */
    fun handleAppDidBecomeActive() {
        Log.d(TAG, "📱 App became active, syncing push tokens with backend...")
        
        // Ensure we have keys
        if (!keychainManager.hasKeys()) {
            Log.w(TAG, "⚠️ No keys available, skipping token sync")
            return
        }
        
        val serverConfig = userRepository.serverConfig.value ?: run {
            Log.w(TAG, "⚠️ Server not configured, skipping token sync")
            return
        }
        
        // The keys and config checks above run synchronously; only the network sync is launched.
        serviceScope.launch {
            val success = syncTokensWithBackend(serverConfig.pushServerUrl)
            
            if (success) {
                Log.d(TAG, "✅ Token sync completed successfully")
            } else {
                Log.w(TAG, "⚠️ Token sync failed, will retry later")
            }
        }
    }
}
