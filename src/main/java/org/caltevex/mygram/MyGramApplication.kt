package org.caltevex.mygram

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import com.google.firebase.messaging.FirebaseMessaging
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.caltevex.mygram.data.local.KeychainManager
import org.caltevex.mygram.data.mdm.ManagedConfigurationManager
import org.caltevex.mygram.data.repository.UserRepository
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.service.BackgroundTaskManager
import org.caltevex.mygram.service.BadgeManager
import org.caltevex.mygram.service.CallCoordinator
import org.caltevex.mygram.service.PushTokenManager
import org.caltevex.mygram.ui.call.CallActivity
import org.caltevex.mygram.utils.NetworkMonitor
import org.caltevex.mygram.utils.SentryManager

/**
 * Application class for MyGram Secure Messenger.
 * 
 * Annotated with [@HiltAndroidApp] to enable Hilt dependency injection
 * throughout the application.
 */
@HiltAndroidApp
class MyGramApplication : Hilt_MyGramApplication(), Configuration.Provider {
    
    @Inject
    lateinit var workerFactory: HiltWorkerFactory
    
    @Inject
    lateinit var pushTokenManager: PushTokenManager
    
    @Inject
    lateinit var userRepository: UserRepository
    
    @Inject
    lateinit var keychainManager: KeychainManager
    
    @Inject
    lateinit var cryptoManager: CryptoManager
    
    @Inject
    lateinit var backgroundTaskManager: BackgroundTaskManager
    
    @Inject
    lateinit var callCoordinator: CallCoordinator
    
    @Inject
    lateinit var networkMonitor: NetworkMonitor
    
    @Inject
    lateinit var badgeManager: BadgeManager
    
    @Inject
    lateinit var managedConfiguration: ManagedConfigurationManager
    
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope and its other
     * children. Work runs on the main thread.
     */
    private val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    
    private var liveKitCallTerminatedReceiver: BroadcastReceiver? = null
    private var callCancelledReceiver: BroadcastReceiver? = null
    private var redialCallReceiver: BroadcastReceiver? = null
    
    // Number of started activities, used to detect foreground/background transitions
    private var activityReferences = 0
    /**
     * Holds the isChangingConfigurations value of the last stopped activity. A rotation then
     * counts as neither leaving nor entering the foreground.
     */
    private var isActivityChangingConfigurations = false
    
    override fun onCreate() {
        super.onCreate()
        
        // Start MDM configuration monitoring
        managedConfiguration.start()
        
        // Initialize Sentry crash logging
        SentryManager.initialize(
            context = this,
            userRepository = userRepository,
            keychainManager = keychainManager,
            cryptoManager = cryptoManager
        )
        
        // Start network connectivity monitoring
        networkMonitor.start()
        
        // Clear call state when CallActivity is destroyed
        registerActivityLifecycleCallbacks(createCallActivityLifecycleCallback())
        
        // Register call-related broadcast receivers
        registerLiveKitCallTerminatedReceiver()
        registerCallCancelledReceiver()
        registerRedialCallReceiver()
        
        // Posting to the main looper defers token fetch, badge update and sync scheduling until
        // onCreate has returned and the first queued main-thread work has run.
        Handler(Looper.getMainLooper()).post {
            requestFcmToken()
            badgeManager.updateBadge()
            backgroundTaskManager.schedulePeriodicSync()
        }
        
        // Set up lifecycle observer for app foreground/background
        registerActivityLifecycleCallbacks(createAppLifecycleCallback())
    }
    
    /**
     * Registers a broadcast receiver to listen for LiveKit call termination.
     * When the broadcast arrives, this receiver clears the call state.
     */
    private fun registerLiveKitCallTerminatedReceiver() {
        liveKitCallTerminatedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == "org.caltevex.mygram.LIVEKIT_CALL_TERMINATED") {
                    Log.d("MyGramApplication", "📞 Received LIVEKIT_CALL_TERMINATED broadcast")
                    // Clear the call state in CallCoordinator
                    callCoordinator.clearCallState(intent.getStringExtra("call_id"))
                }
            }
        }
        
        val filter = IntentFilter("org.caltevex.mygram.LIVEKIT_CALL_TERMINATED")
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app's own package, so
        // other apps cannot clear call state or trigger calls through these actions.
        androidx.core.content.ContextCompat.registerReceiver(
            this,
            liveKitCallTerminatedReceiver,
            filter,
            androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }
    
    /**
     * Registers a broadcast receiver to listen for call cancellation.
     */
    private fun registerCallCancelledReceiver() {
        callCancelledReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == "org.caltevex.mygram.CALL_CANCELLED") {
                    val callId = intent.getStringExtra("call_id")
                    Log.d("MyGramApplication", "📞 Received CALL_CANCELLED broadcast for callId: $callId")
                    // Clear the call state in CallCoordinator
                    callCoordinator.clearCallState(callId)
                }
            }
        }
        
        val filter = IntentFilter("org.caltevex.mygram.CALL_CANCELLED")
        androidx.core.content.ContextCompat.registerReceiver(
            this,
            callCancelledReceiver,
            filter,
            androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }
    
    /**
     * Registers a broadcast receiver to listen for redial requests.
     * The contact is looked up by public key, or by name, and an outgoing call is started.
     */
    private fun registerRedialCallReceiver() {
        redialCallReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == "org.caltevex.mygram.REDIAL_CALL") {
                    val contactName = intent.getStringExtra("contact_name")
                    val contactPublicKey = intent.getStringExtra("contact_public_key")
                    Log.d("MyGramApplication", "📞 Received REDIAL_CALL broadcast for: $contactName")
                    
                    // At least one identifier is required. With both absent the broadcast is
                    // ignored.
                    if (!contactPublicKey.isNullOrEmpty() || !contactName.isNullOrEmpty()) {
                        // Get contact from UserRepository via EntryPoint
                        val entryPoint = EntryPointAccessors.fromApplication(
                            this@MyGramApplication,
                            RedialCallEntryPoint::class.java
                        )
                        // The receiver is registered on the Application, which reaches the Hilt
                        // singleton graph (the context onReceive gets may be its base context).
                        val userRepository = entryPoint.userRepository()
                         
                        // Get the contact and server config
                        val serverConfig = userRepository.serverConfig.value
                        // Without a server configuration there is no URL to call, so the redial is
                        // dropped without notice.
                        if (serverConfig != null) {
                            // Find contact by publicKey first, then by name
                            val contact = if (!contactPublicKey.isNullOrEmpty()) {
                                // The public key extra is compared against the contact's
                                // pushToken.
                                userRepository.contacts.value.find { it.pushToken == contactPublicKey }
                            } else {
                                userRepository.contacts.value.find { it.name == contactName }
                            }
                            
                            // An unknown contact produces no call and no log entry.
                            if (contact != null) {
                                // Use CallCoordinator to initiate the call
                                callCoordinator.startOutgoingCall(
                                    recipientPublicKey = contact.pushToken,  // Use pushToken as contact ID
                                    recipientName = contact.name,
                                    pushServerUrl = serverConfig.pushServerUrl
                                )
                            }
                        }
                    }
                }
            }
        }
        
        val filter = IntentFilter("org.caltevex.mygram.REDIAL_CALL")
        androidx.core.content.ContextCompat.registerReceiver(
            this,
            redialCallReceiver,
            filter,
            androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }
    
    /**
     * onTerminate is only invoked in emulated environments, not on production devices, so this
     * cleanup is not guaranteed to run.
     */
    override fun onTerminate() {
        super.onTerminate()
        networkMonitor.stop()
        // Each receiver is unregistered only if its registration step assigned it.
        liveKitCallTerminatedReceiver?.let { unregisterReceiver(it) }
        callCancelledReceiver?.let { unregisterReceiver(it) }
        redialCallReceiver?.let { unregisterReceiver(it) }
    }
    
    /**
     * Provides the WorkManager configuration with Hilt-aware worker factory.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()
    
    /**
     * Creates an activity lifecycle callback to notify CallCoordinator when
     * the CallActivity is destroyed, so the call state is cleared.
     */
    private fun createCallActivityLifecycleCallback(): ActivityLifecycleCallbacks {
        return object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            
            override fun onActivityDestroyed(activity: Activity) {
                // A destroyed CallActivity clears the coordinator's call state, unless a newer
                // call has taken its place.
                if (activity is CallActivity) {
                    Log.d("MyGramApplication", "📞 CallActivity destroyed, clearing call state")
                    callCoordinator.clearCallState(activity.intent?.getStringExtra("call_id"))
                }
            }
        }
    }
    
    /**
     * Creates a lifecycle callback to handle app foreground/background transitions.
     * Used for MDM configuration refresh when app returns to foreground.
     * Also notifies BackgroundTaskManager when the app goes to background.
     */
    private fun createAppLifecycleCallback(): ActivityLifecycleCallbacks {
        return object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            
            override fun onActivityStarted(activity: Activity) {
                // The count goes from 0 to 1 only for the first started activity. When the stop
                // before it came from a configuration change, the restart is not treated as a new
                // foreground entry.
                if (++activityReferences == 1 && !isActivityChangingConfigurations) {
                    // App entered foreground - trigger MDM config refresh
                    managedConfiguration.refresh()
                    Log.d("MyGramApplication", "📱 App entered foreground")
                }
            }
            
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            
            override fun onActivityStopped(activity: Activity) {
                // Recorded before the decrement so the following onActivityStarted of the
                // recreated activity can see it. For example, on rotation: stop (flag true, count
                // 1→0, no background), start (count 0→1, no refresh).
                isActivityChangingConfigurations = activity.isChangingConfigurations
                activityReferences--
                
                // When all activities are stopped, app is in background
                if (activityReferences == 0 && !isActivityChangingConfigurations) {
                    Log.d("MyGramApplication", "📱 App entered background")
                    backgroundTaskManager.onAppBackground()
                }
            }
            
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        }
    }
    
    /**
     * Requests the FCM token from Firebase and passes it to PushTokenManager.
     */
    private fun requestFcmToken() {
        // The listener is registered without an executor, so the Tasks API delivers the result on
        // the main thread.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                android.util.Log.w("MyGramApplication", "⚠️ Failed to get FCM token", task.exception)
                // A failed fetch is logged and skipped. Nothing retries it here.
                return@addOnCompleteListener
            }
            
            val token = task.result
            // Null and empty tokens are both treated as absent.
            if (token?.isNotEmpty() == true) {
                // Only the first 16 characters are logged, so the full token never reaches the
                // log.
                Log.d("MyGramApplication", "📱 FCM Token retrieved: ${token.take(16)}...")
                
                // Launch a coroutine on the Main dispatcher to process the token
                applicationScope.launch {
                    // The exception is caught inside the coroutine so a failing token handler is
                    // logged rather than propagated to the scope.
                    try {
                        pushTokenManager.onTokenReceived(token)
                    } catch (e: Exception) {
                        android.util.Log.e("MyGramApplication", "Failed to process token", e)
                    }
                }
            } else {
                android.util.Log.w("MyGramApplication", "⚠️ FCM token is null or empty")
            }
        }
    }
    
    /**
     * Hilt entry point for performing dependency injection in BroadcastReceiver context.
     */
    @dagger.hilt.EntryPoint
    @dagger.hilt.InstallIn(dagger.hilt.components.SingletonComponent::class)
    interface RedialCallEntryPoint {
        /**
         * Lets non-injected code, here the redial receiver, pull the singleton UserRepository from
         * the application component.
         */
        fun userRepository(): UserRepository
    }
}
