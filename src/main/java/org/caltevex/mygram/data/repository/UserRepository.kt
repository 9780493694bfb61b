/*
 * Holds the local user's profile, server config, registration and mode flags and ICE transport
 * policy as StateFlows, and exposes the unified contact list and the call history of the active
 * server. Construction first loads the saved values from preferences synchronously, then launches
 * three coroutines on one IO scope: a managed-policy watcher, a one-time migration of legacy
 * preference and keychain data into Room, and an active-server watcher that copies the active
 * server back into preferences and the keychain. `initialized` completes when the migration
 * coroutine ends, and saveServerConfig waits for it. Contact, call and server writes are launched
 * on that scope, so they return before the write is done.
 */
package org.caltevex.mygram.data.repository

import android.content.Context
import android.util.Log

import androidx.room.withTransaction

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import dagger.hilt.android.qualifiers.ApplicationContext

import java.util.Date

import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

import org.caltevex.mygram.data.local.KeychainManager
import org.caltevex.mygram.data.local.UserPreferences
import org.caltevex.mygram.data.local.db.AppDatabase
import org.caltevex.mygram.data.local.db.dao.ContactServerConfigDao
import org.caltevex.mygram.data.local.db.dao.ManagedPolicyDao
import org.caltevex.mygram.data.remote.ApiService
import org.caltevex.mygram.domain.ContactListUseCase
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.domain.model.CallDirection
import org.caltevex.mygram.domain.model.CallHistoryItem
import org.caltevex.mygram.domain.model.ConferenceParticipant
import org.caltevex.mygram.domain.model.Contact
import org.caltevex.mygram.domain.model.GroupCallParticipant
import org.caltevex.mygram.domain.model.IceTransportPolicyOption
import org.caltevex.mygram.domain.model.ServerConfig
import org.caltevex.mygram.domain.model.UserProfile
import org.caltevex.mygram.ui.chat.ChatIdHelper

/**
 * Singleton, so every injector shares these flows, the scope and the managed-policy field.
 */
@Singleton
class UserRepository @Inject constructor(
    private val userPreferences: UserPreferences,
    private val gson: Gson,
    @ApplicationContext private val context: Context,
    private val cryptoManager: CryptoManager,
    private val keychainManager: KeychainManager,
    private val contactRepository: ContactRepository,
    private val callHistoryRepository: CallHistoryRepository,
    private val chatKeyRepository: ChatKeyRepository,
    private val messageRepository: MessageRepository,
    private val serverRepository: ServerRepository,
    private val contactListUseCase: ContactListUseCase,
    private val contactServerConfigDao: ContactServerConfigDao,
    private val managedPolicyDao: ManagedPolicyDao,
    private val database: AppDatabase
) {
    /**
     * SupervisorJob keeps one failing launch, such as a migration throwing, from cancelling the
     * watchers started beside it; the scope lives as long as this object.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Non-null only while the database row is flagged managed; setIceTransportPolicy checks it to
     * refuse user changes.
     */
    private var managedIcePolicy: IceTransportPolicyOption? = null

    /** Completed once the startup migrations have finished (successfully or not). */
    val initialized = CompletableDeferred<Unit>()

    private val _currentUser = MutableStateFlow<UserProfile?>(null)
    val currentUser: StateFlow<UserProfile?> = _currentUser.asStateFlow()

    // Active server ID synced from ServerRepository
    private val _activeServerId = MutableStateFlow(DEFAULT_SERVER_ID)
    /**
     * Stays at the default id until the server watcher sees a non-null active server; contact,
     * call-history and cleanup calls read it when their coroutine runs.
     */
    val activeServerId: StateFlow<String> = _activeServerId.asStateFlow()

    // Unified contact list provided by ContactListUseCase
    val contacts: StateFlow<List<Contact>> = contactListUseCase.observeUnifiedContacts()
        .stateIn(scope, SharingStarted.Eagerly, emptyList())

    /**
     * Null until loaded from preferences or set by the server watcher; both conference calls fail
     * without a network request while it is null.
     */
    private val _serverConfig = MutableStateFlow<ServerConfig?>(null)
    val serverConfig: StateFlow<ServerConfig?> = _serverConfig.asStateFlow()

    // Delegate call history to CallHistoryRepository with reactive flow updates
    @OptIn(ExperimentalCoroutinesApi::class)
    val callHistory: StateFlow<List<CallHistoryItem>> = _activeServerId
        .flatMapLatest { serverId ->
            callHistoryRepository.observeCallHistory(serverId)
        }
        .map { entities ->
            entities.map { entity ->
                CallHistoryItem(
                    id = entity.id,
                    contactName = entity.contactName,
                    contactPublicKey = entity.contactPublicKey,
                    direction = when (entity.direction) {
                        "outgoing" -> CallDirection.OUTGOING
                        "incoming" -> CallDirection.INCOMING
                        else -> CallDirection.INCOMING
                    },
                    date = entity.date,
                    duration = entity.duration.toLong(),
                    initiatorPublicKey = entity.initiatorPublicKey,
                    isGroupCall = entity.isGroupCall,
                    conferenceTitle = entity.conferenceTitle
                )
            }
        }
        .stateIn(scope, SharingStarted.Eagerly, emptyList())

    // Callers read the flows above in getter form too; the JVM names keep clear of the properties' getters.
    @JvmName("serverConfigFlow") fun getServerConfig() = serverConfig
    @JvmName("contactsFlow") fun getContacts() = contacts
    @JvmName("currentUserFlow") fun getCurrentUser() = currentUser
    @JvmName("callHistoryFlow") fun getCallHistory() = callHistory

    /**
     * Seeded by loadData, set to true only by saveRegistrationComplete and reset by clearAllData.
     */
    private val _hasCompletedRegistration = MutableStateFlow(false)
    val hasCompletedRegistration: StateFlow<Boolean> = _hasCompletedRegistration.asStateFlow()

    private val _isExpertMode = MutableStateFlow<Boolean?>(null) // null = not set yet, true = expert, false = simple
    val isExpertMode: StateFlow<Boolean?> = _isExpertMode.asStateFlow()

    /**
     * Starts at ALL and is replaced by loadData during construction, before any watcher emits.
     */
    private val _iceTransportPolicy = MutableStateFlow(IceTransportPolicyOption.ALL)
    val iceTransportPolicy: StateFlow<IceTransportPolicyOption> = _iceTransportPolicy.asStateFlow()

    /**
     * loadData must run before the launches below, because the migration coroutine reads the
     * server config that it loads.
     */
    init {
        loadData()

        // Observe managed ICE transport policy from the database.
        // A managed value overrides the user's saved choice.
        scope.launch {
            // Runs on every emission, so lifting the managed flag at runtime takes effect without
            // a restart.
            managedPolicyDao.observe().collect { policy ->
                val managedPolicy = policy?.takeIf { it.managed }
                val managedValue = managedPolicy?.iceTransportPolicy

                managedIcePolicy = managedValue?.let { raw ->
                    IceTransportPolicyOption.fromValue(raw)
                }

                // With no managed value the saved user choice is read again on each emission, so
                // it comes back once a managed policy is removed.
                val effective = managedIcePolicy
                    ?: IceTransportPolicyOption.fromValue(userPreferences.getIceTransportPolicy())
                _iceTransportPolicy.value = effective
            }
        }

        // Migrate contacts after init data loads
        scope.launch {
            // The finally completes initialized even when a step throws, so saveServerConfig
            // waiting on it cannot hang.
            try {
                // Make sure the previously configured server exists in ServerRepository
                try {
                    val cfg = _serverConfig.value
                    if (cfg != null) {
                        // A missing or unreadable key does not stop the migration; the server is
                        // then ensured with a null key.
                        val keyBase64 = try {
                            keychainManager.loadServerPublicKey()
                        } catch (_: Exception) {
                            null
                        }
                        serverRepository.ensureDefaultServer(cfg.pushServerUrl, keyBase64)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Server migration failed: ${e.message}", e)
                }

                // Migrate chat keys first, then contacts
                try {
                    // migrateChatKeys rethrows its errors, so a key failure skips the contact and
                    // call-history migrations in this block.
                    migrateChatKeys()

                    contactRepository.migrateFromSharedPreferences(DEFAULT_SERVER_ID)

                    // Call history also to default server
                    callHistoryRepository.migrateFromSharedPreferences(DEFAULT_SERVER_ID)
                } catch (e: Exception) {
                    Log.e(TAG, "❌ Migration failed: ${e.message}", e)
                }
            } finally {
                initialized.complete(Unit)
            }
        }

        // Sync active server from ServerRepository
        scope.launch {
            // A null active server is ignored, leaving the previous server id and config in place.
            serverRepository.observeActiveServer().collect { active ->
                if (active != null) {
                    _activeServerId.value = active.id

                    // Sync GSON config for UI display
                    val newConfig = ServerConfig(
                        pushServerUrl = active.serverURL
                    )
                    // Only the URL is copied from the active server, so any other ServerConfig
                    // field takes its default value.
                    _serverConfig.value = newConfig

                    try {
                        // Persisting the JSON lets the next launch's loadData start with the same
                        // server before Room emits.
                        val json = gson.toJson(newConfig)
                        userPreferences.saveServerConfigJson(json)
                        // A server without a public key leaves whatever key the keychain already
                        // holds.
                        if (active.serverPublicKey != null) {
                            keychainManager.saveServerPublicKey(active.serverPublicKey)
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Failed to sync active server to prefs", e)
                    }
                }
            }
        }
    }

    /**
     * Runs on the thread that constructs the repository; unreadable JSON is logged and that flow
     * stays null.
     */
    private fun loadData() {
        // Load Profile
        userPreferences.getUserProfileJson()?.let {
            try {
                _currentUser.value = gson.fromJson(it, UserProfile::class.java)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to load user profile", e)
            }
        }

        userPreferences.getServerConfigJson()?.let {
            try {
                _serverConfig.value = gson.fromJson(it, ServerConfig::class.java)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to load server config", e)
            }
        }

        _hasCompletedRegistration.value = userPreferences.hasCompletedRegistration()
        _isExpertMode.value = userPreferences.isExpertMode()   // null means not set, true/false means explicitly chosen

        // Load ICE transport policy
        val savedPolicy = userPreferences.getIceTransportPolicy()
        // This user value is in effect until the managed-policy watcher emits its first value.
        _iceTransportPolicy.value = IceTransportPolicyOption.fromValue(savedPolicy)
    }

    /**
     * Migrate chat symmetric keys from keychain to Room database.
     */
    private suspend fun migrateChatKeys() {
        // Returns without error when there is no key pair or no legacy contact JSON, and the
        // contact migration then still runs.
        try {
            // Get current user's public key
            val keyPair = keychainManager.loadKeyPair() ?: return
            val myPublicKey = cryptoManager.exportPublicKey(keyPair.public)

            // Load legacy contacts from preferences
            val contactsJson = userPreferences.getContactsJson() ?: return
            // The TypeToken carries the generic List type past erasure so Gson builds Contact
            // objects rather than maps.
            val type = object : TypeToken<List<Contact>>() {}.type
            val loadedContacts: List<Contact>? = gson.fromJson(contactsJson, type)
            // Gson can return null here, for example on empty input, so this guard is needed.
            if (loadedContacts == null) return

            // Map contacts to chat IDs (token-sorted, joined with ':')
            val contactChatIds = loadedContacts.map { contact ->
                val sortedParticipants = listOf(myPublicKey, contact.pushToken).sorted()
                // Sorting makes the id the same from both sides: with own key "b" and contact
                // token "a" the id is "a:b".
                val chatId = sortedParticipants.joinToString(":")
                Pair(chatId, contact.pushToken)
            }

            // Migrate keys from keychain to Room
            chatKeyRepository.migrateFromKeychain(DEFAULT_SERVER_ID, contactChatIds)
        } catch (e: Exception) {
            Log.e(TAG, "❌ Chat key migration failed: ${e.message}", e)
            // The rethrow reaches the catch in the init coroutine, which logs it and skips the
            // later migrations.
            throw e // Propagate so init block stops before contact migration
        }
    }

    /**
     * Query backend for conference participants.
     */
    suspend fun getConferenceParticipants(uuid: String): Result<List<ConferenceParticipant>> {
        // The URL is read at call time, so the request goes to whichever server the config holds
        // right then.
        return _serverConfig.value?.pushServerUrl?.let { serverUrl ->
            apiService.get().getConferenceParticipants(uuid, serverUrl)
        } ?: Result.failure(Exception("No server config"))
    }

    /**
     * Call specific participants of an existing group call.
     */
    suspend fun callConferenceParticipants(uuid: String, recipients: List<String>): Result<Unit> {
        // Same guard as getConferenceParticipants: no config or no URL gives a failure Result.
        return _serverConfig.value?.pushServerUrl?.let { serverUrl ->
            apiService.get().callConferenceParticipants(uuid, recipients, serverUrl)
        } ?: Result.failure(Exception("No server config"))
    }

    /**
     * ApiService is injected lazily through a Provider.
     */
    @Inject
    lateinit var apiService: Provider<ApiService>


    /**
     * The flow is updated before serialization, so observers see the new profile even if saving to
     * preferences fails.
     */
    fun saveProfile(name: String, pushToken: String) {
        val profile = UserProfile(name, pushToken)
        _currentUser.value = profile
        try {
            val json = gson.toJson(profile)
            userPreferences.saveUserProfileJson(json)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to save user profile", e)
        }
    }

    // Method specifically for updating just the push token if needed
    fun updatePushToken(token: String) {
        // Does nothing when no profile exists yet, so a token cannot be saved without a name.
        val current = _currentUser.value ?: return
        saveProfile(current.name, token)
    }

    /**
     * The self-check runs synchronously on the caller's thread; only the database write is
     * launched.
     */
    fun addContact(name: String, pushToken: String) {
        // Validate: don't allow adding self as contact
        val myPublicKey = try {
            keychainManager.loadKeyPair()?.let {
                cryptoManager.exportPublicKey(it.public)
            } ?: ""
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get current user public key", e)
            ""
        }

        if (pushToken == myPublicKey) {
            Log.w(TAG, "Cannot add self as contact")
            return
        }

        // Save to current active server
        scope.launch {
            // The active server id is read when the coroutine runs, not when addContact was
            // called.
            contactRepository.upsertContact(_activeServerId.value, name, pushToken)
        }
    }

    /**
     * Returns at once; the managed check and all deletes happen later inside one Room transaction.
     */
    fun removeContact(contact: Contact) {
        // Delete in background: clean up all server references + chat data
        scope.launch {
            // Room transaction ensures atomicity across multiple DAO deletes.
            database.withTransaction {
                // Managed contacts must not be removed via local deletion.
                if (contactRepository.isManaged(contact.pushToken)) {
                    // Leaving the transaction early deletes nothing, including the chat data.
                    return@withTransaction
                }

                val myPublicKey = try {
                    keychainManager.loadKeyPair()?.let { cryptoManager.exportPublicKey(it.public) }
                        ?: ""
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to get current user public key for cleanup", e)
                    ""
                }

                // Chat cleanup needs the local key to build the chat id; the contact rows below
                // are deleted either way.
                if (myPublicKey.isNotEmpty()) {
                    val chatId = ChatIdHelper.generateChatIdForOneOnOne(myPublicKey, contact.pushToken)
                    // A contact with no server ids is cleaned only on the active server; one with
                    // ids ["a","b"] is cleaned on both.
                    val cleanupServers = contact.serverIds.ifEmpty { listOf(_activeServerId.value) }

                    // Clean up chat data (messages + local chat keys) for every server
                    for (sid in cleanupServers) {
                        messageRepository.deleteAllForChat(chatId, sid)
                        chatKeyRepository.deleteKeysForChat(sid, chatId)
                    }
                    // The keychain is not part of the Room transaction, so this delete stays even
                    // if a later Room delete rolls back.
                    keychainManager.deleteChatKey(chatId)
                    Log.d(TAG, "🧹 Cleaned up chat data for contact: ${contact.name} (${cleanupServers.size} server(s))")
                }

                // Delete all per-server rows + per-server config for this public key
                contactRepository.deleteContactAllServers(contact.pushToken)
                // Per-contact server config is keyed by public key alone, so one delete covers all
                // servers.
                contactServerConfigDao.deleteByContactKey(contact.pushToken)
            }
        }
    }

    /**
     * Only the push token of the passed contact is used; its alias is replaced by newName.
     */
    fun updateContact(contact: Contact, newName: String) {
        scope.launch {
            contactRepository.updateAlias(contact.pushToken, newName)
        }
    }

    /**
     * A blank key or a key not found in contacts falls to fallback; a blank fallback gives
     * "Unknown". It reads the current contacts snapshot only.
     */
    fun resolveContactName(publicKey: String?, fallback: String? = null): String {
        val resolvedKey = publicKey?.takeIf { it.isNotBlank() }
        val contactName = resolvedKey
            ?.let { key ->
                contacts.value.find { it.pushToken == key }?.name
            }

        return contactName ?: fallback?.takeIf { it.isNotBlank() } ?: "Unknown"
    }

    /**
     * Reads the current value of the repository's flow; it does not suspend or query.
     */
    fun isServerManaged(): Boolean = serverRepository.activeManaged.value

    /**
     * Returns at once; the result is seen only through the server watcher, which updates
     * serverConfig when the repository emits the change.
     */
    fun saveServerConfig(pushUrl: String, serverPublicKey: String? = null) {
        scope.launch {
            try {
                // Wait for the startup migrations before touching the server list.
                initialized.await()

                // An existing active server keeps its id, name and color; a null serverPublicKey
                // keeps its stored key.
                val active = serverRepository.getActiveServer()
                if (active != null) {
                    serverRepository.updateServer(
                        id = active.id,
                        name = active.name,
                        url = pushUrl,
                        publicKey = serverPublicKey ?: active.serverPublicKey,
                        color = active.color
                    )
                } else {
                    serverRepository.ensureDefaultServer(pushUrl, serverPublicKey)
                }
            } catch (e: Exception) {
                // Only the exception class is logged, not its message.
                Log.w(TAG, "❌ Server configuration rejected (${e.javaClass.simpleName})")
            }
        }
    }

    /**
     * Add call to history (async)
     */
    fun addCallToHistory(
        contactName: String,
        contactPublicKey: String,
        direction: CallDirection,
        initiatorPublicKey: String? = null,
        isGroupCall: Boolean = false,
        participants: List<GroupCallParticipant>? = null,
        conferenceTitle: String? = null
    ) {
        // New entries get the current time and zero duration, which updateCallDuration fills in
        // later; the lowercase name gives "outgoing" or "incoming", the strings the callHistory
        // mapping reads back.
        scope.launch {
            callHistoryRepository.addCall(
                serverId = _activeServerId.value,
                contactName = contactName,
                contactPublicKey = contactPublicKey,
                direction = direction.name.lowercase(),
                date = Date(),
                duration = 0.0,
                initiatorPublicKey = initiatorPublicKey,
                isGroupCall = isGroupCall,
                conferenceTitle = conferenceTitle
            )
        }
    }

    /**
     * Update call duration (async)
     */
    fun updateCallDuration(callId: String, duration: Long) {
        scope.launch {
            // The Long is stored as a Double; the entry is looked up on the active server at the
            // time the coroutine runs.
            callHistoryRepository.updateDuration(callId, duration.toDouble(), _activeServerId.value)
        }
    }

    /**
     * Find most recent call history entry for a contact
     * @param token The contact's push token
     * @return Most recent call history item for this contact, or null
     */
    fun findCallHistoryByContactToken(token: String): CallHistoryItem? {
        // Searches the in-memory list of the active server only and returns the first match in the
        // order that list holds.
        return callHistory.value.find { it.contactPublicKey == token }
    }

    /**
     * Clear all call history (async)
     */
    fun clearCallHistory() {
        scope.launch {
            // Clears only the active server's history.
            callHistoryRepository.deleteAll(_activeServerId.value)
        }
    }

    /**
     * Save that user has completed first-time registration
     */
    fun saveRegistrationComplete() {
        // The flow is set before preferences so observers react at once.
        _hasCompletedRegistration.value = true
        userPreferences.setCompletedRegistration(true)
    }

    /**
     * Set Expert/Simple mode based on first-time setup choice
     * @param isExpert true for Expert mode, false for Simple mode
     */
    fun setExpertMode(isExpert: Boolean) {
        // After this the mode is never null again until clearAllData.
        _isExpertMode.value = isExpert
        userPreferences.setExpertMode(isExpert)
    }

    /**
     * Set ICE transport policy
     * @param policy The ICE transport policy option
     */
    fun setIceTransportPolicy(policy: IceTransportPolicyOption) {
        // Managed value wins.
        if (managedIcePolicy != null) return
        // Reached only when no managed policy is set, so a refused change is neither shown nor
        // saved.
        _iceTransportPolicy.value = policy
        userPreferences.saveIceTransportPolicy(policy.value)
    }

    /**
     * Clear all data
     */
    fun clearAllData() {
        // Resets the in-memory flows and clears preferences; this method does not touch Room data,
        // the keychain or managedIcePolicy, and the managed-policy watcher can set the ICE flow
        // again on its next emission.
        _currentUser.value = null
        _serverConfig.value = null
        _hasCompletedRegistration.value = false
        _isExpertMode.value = null
        _iceTransportPolicy.value = IceTransportPolicyOption.ALL
        userPreferences.clearAll()
    }

    companion object {
        /**
         * Id of the server that legacy contacts, chat keys and call history are migrated to, and
         * the initial active server id.
         */
        private const val DEFAULT_SERVER_ID = "default"
        private const val TAG = "UserRepository"
    }
}
