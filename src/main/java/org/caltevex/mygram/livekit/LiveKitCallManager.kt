package org.caltevex.mygram.livekit

import android.content.Context
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import io.livekit.android.ConnectOptions
import io.livekit.android.LiveKit
import io.livekit.android.RoomOptions
import io.livekit.android.e2ee.BaseKeyProvider
import io.livekit.android.e2ee.E2EEOptions
import io.livekit.android.e2ee.KeyProvider
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.util.LoggingLevel
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import livekit.org.webrtc.PeerConnection
import org.caltevex.mygram.data.repository.UserRepository
import org.caltevex.mygram.domain.model.IceTransportPolicyOption

@Singleton
class LiveKitCallManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val userRepository: UserRepository
) {
    companion object {
        private const val TAG = "LiveKitCallManager"
    }
    
    var room: Room? = null
        private set
    /**
     * SupervisorJob keeps one failed launch, such as a connect that rethrows, from cancelling the
     * scope and every later launch in it. Main dispatcher means room events and connect steps run
     * on the UI thread.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    
    // KeyProvider for E2EE of the current call
    private var currentKeyProvider: KeyProvider? = null
    
    /**
     * SharedFlow для трансляции событий Room
     */
    private val _roomEventsFlow = MutableSharedFlow<RoomEvent>(
        replay = 0, // No replay - only new events
        extraBufferCapacity = 64 // Buffer for events
    )
    
    val roomEvents: Flow<RoomEvent>
        get() = _roomEventsFlow.asSharedFlow()
    
    val keyProvider: KeyProvider?
        get() = currentKeyProvider
    
    private var eventsCollectJob: kotlinx.coroutines.Job? = null
    
    /**
     * Подключиться к LiveKit комнате с E2EE
     * @param wsUrl WebSocket URL LiveKit сервера (ws:// или wss://)
     * @param token JWT токен для авторизации в LiveKit
     * @param keyProvider Опциональный KeyProvider, используется, если не удалось создать собственный
     * @return Flow всех событий Room (ParticipantConnected, ParticipantDisconnected, TrackSubscribed, и т.д.)
     */
    fun connect(
        wsUrl: String,
        token: String,
        keyProvider: KeyProvider? = null
    ): Flow<RoomEvent> {
        Log.d(TAG, "========================================")
        Log.d(TAG, "Connecting to LiveKit room")
        Log.d(TAG, "WsUrl: $wsUrl")
        Log.d(TAG, "Token: ${token.take(50)}...")
        Log.d(TAG, "========================================")
        
        // Validate wsUrl format - LiveKit requires ws:// or wss://
        if (!wsUrl.startsWith("ws://") && !wsUrl.startsWith("wss://")) {
            throw IllegalArgumentException("Invalid wsUrl format: $wsUrl (must start with ws:// or wss://)")
        }
        
        // Disconnect the old room before creating a new one
        val oldRoom = room
        // The old room is torn down in a separate coroutine and is not awaited. The new room is
        // created and assigned while that teardown may still be running.
        if (oldRoom != null) {
            Log.w(TAG, "⚠️ Room already exists, disconnecting old room before creating new one")
            eventsCollectJob?.cancel()
            eventsCollectJob = null
            serviceScope.launch {
                disconnectInternal(oldRoom)
            }
        }
        
        // Enable LiveKit SDK DEBUG logging
        LiveKit.setLoggingLevel(LoggingLevel.DEBUG)
        
        try {
            // Create a temporary Room first so the native libraries are loaded
            // before the KeyProvider is created
            val tempRoom = LiveKit.create(context)
            Log.d(TAG, "✅ LiveKit native libraries loaded via temporary Room")
            
            // The temporary Room is only needed for loading the libraries
            tempRoom.disconnect()
            
            // Always create a NEW BaseKeyProvider instance for each call;
            // fall back to the provided keyProvider if that fails
            val actualKeyProvider = run {
                val result: KeyProvider? = try {
                    // A ratchet window of 0 and a shared key mean one key for the whole room. It
                    // is added later through setSharedKey, so no key is set here.
                    val newKeyProvider = BaseKeyProvider(
                        ratchetWindowSize = 0,
                        enableSharedKey = true
                    )
                    Log.d(TAG, "✅ Created new BaseKeyProvider after loading native libraries (no dummy key)")
                    currentKeyProvider = newKeyProvider
                    newKeyProvider
                } catch (e: Exception) {
                    Log.e(TAG, "❌ Failed to create BaseKeyProvider even after loading libraries: ${e.message}", e)
                    if (keyProvider != null) {
                        Log.w(TAG, "⚠️ Falling back to provided keyProvider")
                        currentKeyProvider = keyProvider
                        keyProvider
                    } else {
                        currentKeyProvider = null
                        null
                    }
                }
                result
            }
            
            // Create Room with or without encryption based on KeyProvider
            room = if (actualKeyProvider != null) {
                val e2eeOptions = E2EEOptions(keyProvider = actualKeyProvider)
                
                Log.d(TAG, "🔍 DIAGNOSTIC E2EE: Creating RoomOptions with E2EEOptions")
                Log.d(TAG, "🔍 DIAGNOSTIC E2EE: KeyProvider class: ${actualKeyProvider.javaClass.simpleName}")
                
                val roomOptions = RoomOptions(
                    e2eeOptions = e2eeOptions,
                    adaptiveStream = true,
                    dynacast = true
                )
                
                Log.d(TAG, "✅ Created RoomOptions with e2eeOptions=$e2eeOptions, adaptiveStream=true, dynacast=true")
                
                LiveKit.create(context, roomOptions)
            } else {
                // Create Room without encryption if KeyProvider is not available
                LiveKit.create(context)
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Failed to pre-initialize LiveKit or create KeyProvider: ${e.message}", e)
            // Fallback: try to create Room without E2EE options
            room = LiveKit.create(context)
            currentKeyProvider = null
            Log.d(TAG, "⚠️ Room created without E2EE (failed to create KeyProvider)")
        }
        
        val currentRoom = room ?: throw IllegalStateException("Room was not created")
        
        // KeyProvider is already set in Room initialization above if available
        if (currentKeyProvider != null) {
            Log.d(TAG, "🔐 Room created with E2EE enabled, key will be set via setSharedKey() when received")
        } else {
            Log.d(TAG, "⚠️ Room created without E2EE (no KeyProvider available)")
        }
        
        Log.d(TAG, "📞 Room created: $currentRoom")
        
        // Start collecting room events in background
        eventsCollectJob = serviceScope.launch {
            Log.d(TAG, "📞 Starting to collect room events...")
            try {
                currentRoom.events.events.collect { event: RoomEvent ->
                    Log.d(TAG, "📞📞📞 Room event received: ${event.javaClass.simpleName}")
                    _roomEventsFlow.emit(event)
                }
            } catch (e: CancellationException) {
                Log.d(TAG, "📞 Events collection cancelled")
                // Cancellation is rethrown so the job actually stops. Other errors end collection
                // quietly, and no further events reach roomEvents.
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error collecting room events", e)
            }
        }
        
        // Connect to room
        serviceScope.launch {
            try {
                Log.d(TAG, "📞 Connecting to room...")
                
                // Get ICE transport policy from settings
                val icePolicy = userRepository.iceTransportPolicy.value
                
                // Configure RTCConfiguration with ICE transport policy
                // ALL: try all candidates (STUN + TURN fallback)
                // RELAY: force TURN servers
                val rtcConfig = PeerConnection.RTCConfiguration(emptyList())
                // Any policy other than RELAY, including future options, maps to ALL.
                rtcConfig.iceTransportsType = if (icePolicy == IceTransportPolicyOption.RELAY) {
                    PeerConnection.IceTransportsType.RELAY  // Force TURN
                } else {
                    PeerConnection.IceTransportsType.ALL  // Try all
                }
                
                // Create ConnectOptions with RTCConfiguration
                val connectOptions = ConnectOptions(rtcConfig = rtcConfig)
                
                Log.d(TAG, "ICE transport policy: ${icePolicy.value}")
                
                // Connect to room
                currentRoom.connect(wsUrl, token, connectOptions)
                
                val localParticipant = currentRoom.localParticipant
                Log.d(TAG, "✅ Connecting to LiveKit room, local participant: ${localParticipant.identity?.value}")
                
                // Enable microphone automatically after connection
                try {
                    currentRoom.localParticipant.setMicrophoneEnabled(true)
                    Log.d(TAG, "✅ Microphone enabled after room connection")
                } catch (e: Exception) {
                    Log.e(TAG, "❌ Failed to enable microphone after connection: ${e.message}", e)
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Failed to connect to LiveKit room", e)
                throw e
            }
        }
        
        // The same shared stream is returned for every call. It is never completed, so collectors
        // must cancel their own collection.
        return roomEvents
    }
    
    /**
     * Disconnect from LiveKit room
     * MUST be called to release native WebRTC resources and prevent memory leaks
     */
    suspend fun disconnect() {
        val currentRoom = room ?: return
        // Clear room reference before disconnecting
        room = null
        disconnectInternal(currentRoom)
    }
    
    private suspend fun disconnectInternal(currentRoom: Room) {
        try {
            Log.d(TAG, "Disconnecting Room...")
            
            // Cancel events collection job first to stop event flow collection, unless a newer room owns it
            if (room == null || room === currentRoom) {
                eventsCollectJob?.cancel()
                eventsCollectJob = null
            }
            
            try {
                // Disable microphone first to stop audio capture
                try {
                    currentRoom.localParticipant?.setMicrophoneEnabled(false)
                    Log.d(TAG, "✅ Microphone disabled before disconnect")
                    // The 200 ms pause lets audio capture stop before the room is disposed. The
                    // 300 ms pause below gives disconnect time to finish before the caller
                    // continues.
                    delay(200) // Wait for microphone to fully stop
                } catch (e: Exception) {
                    Log.w(TAG, "⚠️ Error disabling microphone: ${e.message}")
                }
                
                currentRoom.disconnect()
                Log.d(TAG, "✅ Room disconnect() called")
                
                // Give the room time to disconnect before proceeding
                delay(300)
            } catch (e: Exception) {
                // Errors about already disposed tracks are only logged at debug level
                val errorMessage = e.message ?: ""
                if (errorMessage.contains("MediaStreamTrack has been disposed", ignoreCase = true) ||
                    errorMessage.contains("already been disposed", ignoreCase = true)) {
                    Log.d(TAG, "Room already disposed, this is normal: ${e.message}")
                } else {
                    Log.w(TAG, "Error disconnecting room: ${e.message}")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error in disconnectInternal: ${e.message}", e)
        } finally {
            // Always clear references, even if disconnect() failed, unless a newer room owns them
            if (room == null || room === currentRoom) {
                currentKeyProvider = null
            }
            Log.d(TAG, "✅ Room and KeyProvider set to null, resources cleaned up")
        }
    }
    
    /**
     * Включить/выключить микрофон
     */
    suspend fun setMicrophoneEnabled(enabled: Boolean) {
        val currentRoom = room
        if (currentRoom == null) {
            Log.w(TAG, "Cannot set microphone: Room is null")
            return
        }
        
        try {
            currentRoom.localParticipant.setMicrophoneEnabled(enabled)
            Log.d(TAG, "✅ Microphone ${if (enabled) "enabled" else "disabled"}")
        } catch (e: Exception) {
            Log.e(TAG, "❌ Failed to set microphone enabled=$enabled: ${e.message}", e)
            throw e
        }
    }
    
    /**
     * Включить/выключить камеру
     */
    suspend fun setCameraEnabled(enabled: Boolean) {
        val currentRoom = room
        if (currentRoom == null) {
            Log.w(TAG, "Cannot set camera: Room is null")
            return
        }
        
        try {
            currentRoom.localParticipant.setCameraEnabled(enabled)
            Log.d(TAG, "✅ Camera ${if (enabled) "enabled" else "disabled"}")
        } catch (e: Exception) {
            Log.e(TAG, "❌ Failed to set camera enabled=$enabled: ${e.message}", e)
            throw e
        }
    }
    
    /**
     * Переключить камеру (фронтальная/задняя)
     */
    suspend fun switchCamera() {
        val currentRoom = room
        if (currentRoom == null) {
            Log.w(TAG, "Cannot switch camera: Room is null")
            return
        }
        
        // The first LocalVideoTrack among the publications is used. If the camera was never
        // enabled, the method logs and returns without throwing.
        val localVideoTrack = currentRoom.localParticipant.videoTrackPublications
            .mapNotNull { it.second as? LocalVideoTrack }
            .firstOrNull()
        
        if (localVideoTrack == null) {
            Log.w(TAG, "Cannot switch camera: Local video track is null")
            return
        }
        
        try {
            localVideoTrack.switchCamera()
            Log.d(TAG, "✅ Camera switched")
        } catch (e: Exception) {
            Log.e(TAG, "❌ Failed to switch camera: ${e.message}", e)
            throw e
        }
    }
    
    /**
     * Initialize a video renderer via the Room.
     * Uses reflection to find an initVideoRenderer method accepting the renderer.
     */
    fun <T : Any> initVideoRenderer(viewRenderer: T) {
        val currentRoom = room
        if (currentRoom == null) {
            Log.w(TAG, "Cannot init video renderer: Room is null")
            return
        }
        
        try {
            // The method is found by reflection. Any public initVideoRenderer taking one parameter
            // that the renderer's class can be assigned to is accepted.
            val method = currentRoom.javaClass.methods.firstOrNull { 
                it.name == "initVideoRenderer" && it.parameterTypes.size == 1 &&
                it.parameterTypes[0].isAssignableFrom(viewRenderer.javaClass)
            }

            if (method != null) {
                method.invoke(currentRoom, viewRenderer)
                Log.d(TAG, "✅ Video renderer initialized")
            } else {
                // Otherwise an exact parameter-type lookup is tried. It throws
                // NoSuchMethodException, which the catch below rethrows.
                val roomMethod = currentRoom.javaClass.getMethod("initVideoRenderer", viewRenderer.javaClass)
                roomMethod.invoke(currentRoom, viewRenderer)
                Log.d(TAG, "✅ Video renderer initialized")
            }
        } catch (e: Exception) {
            val errorMessage = ((e as? InvocationTargetException)?.targetException ?: e).message ?: ""
            // Only an "already initialized" message is tolerated, which makes repeated calls for
            // the same renderer harmless. Errors raised by the reflected method arrive wrapped in
            // InvocationTargetException, so the wrapped error's message is the one checked here.
            if (!errorMessage.contains("already initialized", ignoreCase = true)) {
                Log.e(TAG, "❌ Error initializing video renderer: ${e.message}", e)
                throw e
            } else {
                Log.w(TAG, "⚠️ Video renderer already initialized")
            }
        }
    }
    
    fun cleanup() {
        Log.d(TAG, "Cleaning up LiveKitCallManager")
        // Cleanup should happen in coroutine scope since it's suspend;
        // the service scope stays usable for later calls
        serviceScope.launch {
            room?.let {
                room = null
                disconnectInternal(it)
            }
        }
    }
}
