package org.caltevex.mygram.utils

import android.content.Context
import android.util.Log
import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroid
import io.sentry.protocol.User
import org.caltevex.mygram.BuildConfig
import org.caltevex.mygram.data.local.KeychainManager
import org.caltevex.mygram.data.repository.UserRepository
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.domain.model.UserProfile

/**
 * All state lives in this object, so initialize sets the dependencies globally and a later call
 * replaces them.
 */
object SentryManager {

    private const val TAG = "SentryManager"

    // No DSN is configured in this build, so initialization is skipped
    private const val SENTRY_DSN = ""

    private var userRepository: UserRepository? = null
    private var keychainManager: KeychainManager? = null
    private var cryptoManager: CryptoManager? = null

    /**
     * Initialize Sentry SDK
     *
     * Note: userRepository, keychainManager, and cryptoManager are optional
     */
    fun initialize(
        context: Context,
        userRepository: UserRepository? = null,
        keychainManager: KeychainManager? = null,
        cryptoManager: CryptoManager? = null
    ) {
        // Dependencies are stored before the DSN check, so updateUserContext can still read them
        // when the SDK is not started.
        this.userRepository = userRepository
        this.keychainManager = keychainManager
        this.cryptoManager = cryptoManager

        // With an empty DSN the method returns here and the SDK init and the first user update
        // never run.
        if (SENTRY_DSN.isEmpty()) {
            Log.w(TAG, "Sentry DSN not configured, skipping initialization")
            return
        }

        SentryAndroid.init(context) { options ->
            options.dsn = SENTRY_DSN
            options.release = "org.caltevex.mygram@1.3.0-dev.87+82014eb7+10300087"
            options.isDebug = false

            // Trace sample rate: 20%
            options.tracesSampleRate = 0.2

            // Set environment
            options.environment = if (BuildConfig.DEBUG) "development" else "production"

            // Session tracking
            options.isEnableAutoSessionTracking = true

            // Breadcrumbs
            options.isEnableAppLifecycleBreadcrumbs = true
            options.isEnableSystemEventBreadcrumbs = true
            options.isEnableAppComponentBreadcrumbs = true

            // ANR detection
            options.isAnrEnabled = true

            // Refresh user context before each event is sent
            options.beforeSend = SentryOptions.BeforeSendCallback { event, hint ->
                updateUserContext()
                // Returning the event unchanged keeps it; returning null would drop it.
                event
            }
        }

        Log.i(TAG, "✅ Sentry initialized successfully")

        // Set initial user context if user repository is available
        updateUserContext()
    }

    /**
     * Update Sentry user context with current app user
     * Includes both username and public key for easier tracking
     */
    fun updateUserContext() {
        // With no repository or no current user the Sentry user is cleared.
        val currentUser: UserProfile? = userRepository?.currentUser?.value

        if (currentUser != null) {
            val publicKeyBase64: String? = try {
                // Both the seed phrase and the crypto manager must be present, otherwise no public
                // key is sent and the user has no id.
                val seedPhrase = keychainManager?.loadSeedPhrase()
                val crypto = cryptoManager
                if (seedPhrase != null && crypto != null) {
                    val keyPair = crypto.generateKeyPair(seedPhrase)
                    crypto.exportPublicKey(keyPair.public)
                } else {
                    null
                }
            } catch (e: Exception) {
                Log.w(TAG, "Failed to get public key", e)
                null
            }

            val sentryUser = User().apply {
                username = currentUser.name
                // The id is the first 16 characters of the Base64 public key, or fewer if the key
                // is shorter.
                id = publicKeyBase64?.take(16) // Use public key prefix as ID
            }

            Sentry.setUser(sentryUser)

            // Add full public key and push token to context
            Sentry.configureScope { scope ->
                publicKeyBase64?.let {
                    scope.setExtra("public_key", it)
                }
                // The push token is set even when the public key could not be derived.
                scope.setExtra("push_token", currentUser.pushToken)
            }
        } else {
            Sentry.setUser(null)
        }
    }

    /**
     * Capture exception with optional context
     */
    fun captureException(throwable: Throwable, context: Map<String, Any>? = null) {
        // The user context is refreshed before capture so the event carries the current user; the
        // scope extras below apply to this event only.
        updateUserContext() // Ensure user context is current

        Sentry.withScope { scope ->
            context?.forEach { (key, value) ->
                scope.setExtra(key, value.toString())
            }
            Sentry.captureException(throwable)
        }
    }

    /**
     * Capture message
     */
    fun captureMessage(message: String, level: SentryLevel = SentryLevel.INFO) {
        updateUserContext()
        Sentry.captureMessage(message, level)
    }

    /**
     * Add breadcrumb for debugging
     */
    fun addBreadcrumb(message: String, category: String, level: SentryLevel = SentryLevel.INFO) {
        val breadcrumb = Breadcrumb().apply {
            this.message = message
            this.category = category
            this.level = level
        }
        Sentry.addBreadcrumb(breadcrumb)
    }

    /**
     * Set current user manually
     */
    fun setUser(id: String?, username: String? = null, email: String? = null) {
        // Unlike updateUserContext this replaces the user with the given values; a later
        // updateUserContext call overwrites it.
        val sentryUser = User().apply {
            this.id = id
            this.username = username
            this.email = email
        }
        Sentry.setUser(sentryUser)
    }

    /**
     * Clear user
     */
    fun clearUser() {
        Sentry.setUser(null)
    }

    /**
     * Set custom tag
     */
    fun setTag(key: String, value: String) {
        Sentry.setTag(key, value)
    }

    /**
     * Set custom context
     */
    fun setContext(key: String, value: Any) {
        // Stored as an extra through toString, not as a structured Sentry context.
        Sentry.setExtra(key, value.toString())
    }
}
