/*
 * Keeps the app's settings in step with the configuration pushed by the Headwind MDM launcher.
 * start wires three triggers into refresh: registration completing, a call becoming idle or ended,
 * and a 30-second timer. refresh connects to the launcher only when its package is device or
 * profile owner. Once connected it hands off to readConfiguration, which holds one mutex while it
 * loads and parses the setting, verifies changed servers, applies the result when no call is
 * active, and registers the push token on enabled servers once per revision. Progress and failures
 * are reported through status, and initialCheck completes after the first check ends, however it
 * ends.
 */
package org.caltevex.mygram.data.mdm

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.os.Build
import android.util.Log
import com.hmdm.HeadwindMDM
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import org.caltevex.mygram.data.local.KeychainManager
import org.caltevex.mygram.data.local.db.dao.ManagedPolicyDao
import org.caltevex.mygram.data.local.db.dao.ServerDao
import org.caltevex.mygram.data.local.db.entity.ServerEntity
import org.caltevex.mygram.data.remote.ApiService
import org.caltevex.mygram.data.remote.SignedApiService
import org.caltevex.mygram.data.repository.UserRepository
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.domain.mdm.ManagedConfiguration
import org.caltevex.mygram.domain.mdm.ManagedConfigurationParser
import org.caltevex.mygram.domain.mdm.ManagedServer
import org.caltevex.mygram.service.PushTokenManager
import org.caltevex.mygram.ui.call.CallState
import org.caltevex.mygram.ui.call.CallStateManager

/**
 * Passes itself to connect as the event handler, so the launcher's connect and config-change
 * callbacks lead back into readConfiguration.
 */
@Singleton
class ManagedConfigurationManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: ManagedConfigurationRepository,
    private val userRepository: UserRepository,
    private val keychain: KeychainManager,
    private val crypto: CryptoManager,
    private val servers: ServerDao,
    private val policyDao: ManagedPolicyDao,
    private val api: SignedApiService,
    private val push: PushTokenManager,
) : HeadwindMDM.EventHandler {
    /**
     * SupervisorJob keeps one failed collector or read from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Serializes readConfiguration, so overlapping triggers queue up instead of applying the same
     * revision concurrently.
     */
    private val mutex = Mutex()
    private val headwind by lazy { HeadwindMDM.getInstance() }
    /**
     * Makes start idempotent.
     */
    private var started = false
    /**
     * Blocks a second connect while one is pending; it is cleared by the connected callback or by
     * a failed attempt.
     */
    private var connecting = false
    /**
     * Last revision whose push registration succeeded on every enabled server; null means none
     * yet, so the first registered pass always registers.
     */
    private var registeredRevision: Long? = null
    private val _status = MutableStateFlow<String?>(null)
    val status = _status.asStateFlow()
    /**
     * Started eagerly so that refresh can read policy.value synchronously; it stays null until the
     * DAO first emits.
     */
    val policy = policyDao.observe().stateIn(scope, SharingStarted.Eagerly, null)
    /**
     * Completing an already-completed deferred does nothing, so every exit path may call complete
     * safely.
     */
    val initialCheck = CompletableDeferred<Unit>()

    fun start() {
        if (started) return
        started = true
        refresh()
        // Collecting a StateFlow delivers its current value first, so an already-registered user
        // triggers an immediate extra refresh.
        scope.launch { userRepository.hasCompletedRegistration.collect { if (it) refresh() } }
        scope.launch { CallStateManager.shared.state.collect { if (it == CallState.IDLE || it == CallState.CALL_ENDED) refresh() } }
        scope.launch {
            while (isActive) { delay(30_000); refresh() }
        }
    }

    /**
     * A launcher installed as an ordinary app fails both checks and is never connected to.
     */
    private fun hasTrustedHeadwind(): Boolean {
        val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        return dpm.isDeviceOwnerApp("com.hmdm.launcher") || dpm.isProfileOwnerApp("com.hmdm.launcher")
    }

    fun refresh() {
        if (!hasTrustedHeadwind()) {
            initialCheck.complete(Unit)
            // Without a trusted launcher nothing is cleared; the stored policy stays, and the
            // status message only changes if that policy was managed.
            if (policy.value?.managed == true) _status.value = "MDM недоступен. Сохранена последняя конфигурация"
            return
        }
        try {
            if (headwind.isConnected) readConfiguration()
            else if (!connecting) {
                connecting = true
                _status.value = "Подключение к Headwind…"
                // A false return means no callback will arrive, so the pending flag and
                // initialCheck are settled here.
                if (!headwind.connect(context, this@ManagedConfigurationManager)) {
                    connecting = false
                    _status.value = "Headwind пока недоступен. Настройки сохранены"
                    initialCheck.complete(Unit)
                }
            }
        } catch (_: Exception) {
            connecting = false
            _status.value = "Не удалось подключиться к Headwind. Настройки сохранены"
            initialCheck.complete(Unit)
        }
    }

    /**
     * Clears the pending flag before reading so that a later refresh can reconnect after a
     * disconnect.
     */
    override fun onHeadwindMDMConnected() { connecting = false; readConfiguration() }
    override fun onHeadwindMDMDisconnected() { _status.value = "Связь с Headwind прервана. Настройки сохранены" }
    override fun onHeadwindMDMConfigChanged() { readConfiguration() }

    private fun readConfiguration() {
        scope.launch {
            mutex.withLock {
                try {
                    // Rechecked inside the lock, because ownership or the connection may have
                    // changed between the launch and acquiring the mutex.
                    if (!hasTrustedHeadwind() || !headwind.isConnected) return@withLock
                    userRepository.initialized.await()
                    val raw = withContext(Dispatchers.IO) { loadRawConfiguration() }
                    if (raw.isNullOrBlank()) {
                        _status.value = if (policyDao.get()?.managed == true) "Headwind не передал конфигурацию. Сохранены предыдущие настройки" else "Headwind подключён. MyGra не управляется"
                        return@withLock
                    }
                    val desired = withContext(Dispatchers.Default) { parseConfiguration(raw) }
                    // Counts as registered only when registration has completed and keys are
                    // stored.
                    val registered = userRepository.hasCompletedRegistration.value && keychain.hasKeys()
                    if (repository.needsApply(desired, registered)) {
                        val call = CallStateManager.shared.state.value
                        // Any state other than IDLE or CALL_ENDED defers the apply; the call-state
                        // collector in start retries once the call finishes.
                        if (call != CallState.IDLE && call != CallState.CALL_ENDED) {
                            _status.value = "Обновление MDM ожидает завершения звонка"
                            return@withLock
                        }
                        _status.value = "Проверка конфигурации MDM…"
                        val current = servers.getAll()
                        // A single short-timeout client is shared by all server checks in this
                        // pass.
                        val client = OkHttpClient.Builder().connectTimeout(5,TimeUnit.SECONDS)
                            .readTimeout(5,TimeUnit.SECONDS).callTimeout(8,TimeUnit.SECONDS).build()
                        desired.servers.forEach { ms ->
                            val same = current.any { it.isManaged && it.managedId == ms.id && it.serverURL == ms.url && it.serverPublicKey == ms.publicKey }
                            // syncServer throws on a mismatch or a network error, which aborts the
                            // pass before repository.apply, so nothing partial is stored.
                            if (!same) withContext(Dispatchers.IO) { syncServer(api, ms, client) }
                        }
                        // A call may have started while the servers were being checked
                        val afterNetworkCall = CallStateManager.shared.state.value
                        if (afterNetworkCall != CallState.IDLE && afterNetworkCall != CallState.CALL_ENDED) {
                            _status.value = "Обновление MDM ожидает завершения звонка"; return@withLock
                        }
                        // Null when no key pair exists yet; the repository receives it as-is.
                        val publicKey = keychain.loadKeyPair()?.let { crypto.exportPublicKey(it.public) }
                        repository.apply(desired, publicKey, registered)
                        Log.i("ManagedConfiguration", "✅ Applied MDM revision ${desired.revision}")
                    }
                    if (registered && registeredRevision != desired.revision) {
                        // Stops at the first server that fails and leaves registeredRevision
                        // unchanged, so the next trigger retries every server.
                        for (s in servers.getEnabledServersSnapshot()) {
                            if (!withContext(Dispatchers.IO) { registerServer(api, push, s) }) {
                                _status.value = "Конфигурация MDM применена. Регистрация уведомлений ожидает подключения"
                                return@withLock
                            }
                        }
                        registeredRevision = desired.revision
                    }
                    _status.value = if (desired.managed) "Управляется Headwind · ревизия ${desired.revision}${if (registered) "" else " · контакты появятся после регистрации"}" else "Управление MDM отключено. Настройки доступны для изменения"
                } catch (e: CancellationException) { throw e } catch (e: Exception) {
                    _status.value = if (e is IllegalArgumentException) e.message else "Не удалось применить MDM. Предыдущие данные сохранены"
                    Log.w("ManagedConfiguration", "❌ MDM update rejected (${e.javaClass.simpleName})")
                } finally { initialCheck.complete(Unit) }
            }
        }
    }

    /** The launcher hands the configuration over as the app setting ManagedConfigurationParser.SETTING. */
    private fun loadRawConfiguration(): String? = headwind.getString(ManagedConfigurationParser.SETTING)

    private fun parseConfiguration(raw: String): ManagedConfiguration = ManagedConfigurationParser.parse(raw)

    /** A managed server is taken only when its /health answer is signed with the key the configuration gives. */
    private suspend fun syncServer(api: SignedApiService, ms: ManagedServer, client: OkHttpClient) {
        // getOrThrow turns a transport failure into an exception; a false result means the key
        // does not match.
        val valid = api.validateServerPublicKey(ms.url, ms.publicKey, client).getOrThrow()
        // require throws IllegalArgumentException, whose message readConfiguration shows directly
        // as the status.
        require(valid) { "Ключ сервера ${ms.name} не совпадает с конфигурацией MDM" }
    }

    /**
     * Registers this install's push token on the server with that server's own key, active or not;
     * false when there is no token yet or the server refuses.
     */
    private suspend fun registerServer(api: SignedApiService, push: PushTokenManager, s: ServerEntity): Boolean {
        // Returns false without a network call while no token is available.
        val token = push.currentTokenOrLastSaved() ?: return false
        // The device description is the model followed by the OS release, for example "Pixel 7
        // 14".
        val body = api.gson.toJson(ApiService.RegisterPushTokenRequest(token, "android", "${Build.MODEL} ${Build.VERSION.RELEASE}", null))
        val client = OkHttpClient.Builder().callTimeout(8, TimeUnit.SECONDS).build()
        // Only the request's success is reported; the response body is ignored.
        return api.performSignedRequest("${s.serverURL}/api/push-token", "POST", body, client, serverPublicKeyOverride = s.serverPublicKey).isSuccess
    }
}
