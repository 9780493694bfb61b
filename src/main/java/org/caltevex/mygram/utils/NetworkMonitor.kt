/*
 * Tracks device connectivity by reading the active network's capabilities into three state flows
 * (connected, transport type, metered) that callers can observe or poll. start reads the current
 * state once, then registers a callback for networks with internet capability. Every callback
 * event rereads the active network instead of using the network passed to it, then logs what
 * changed. stop unregisters the callback and clears it so start can run again. getCurrentStatus
 * and isNetworkAvailable return the values held in the same flows.
 */
package org.caltevex.mygram.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Network Monitor for Android
 * 
 * Monitors network connectivity status via ConnectivityManager and exposes
 * connection state, connection type and expense as StateFlows.
 */
@Singleton
class NetworkMonitor @Inject constructor(
    private val context: Context
) {
    companion object {
        private const val TAG = "NetworkMonitor"
    }
    
    /**
     * Current network connectivity status
     */
    private val _isConnected = MutableStateFlow(false)
    /**
     * These are read-only views of the private mutable flows, and readCurrentState is the only
     * method that writes to them.
     */
    val isConnected: StateFlow<Boolean> = _isConnected.asStateFlow()
    
    /**
     * Current connection type (WiFi, Cellular, etc.)
     */
    private val _connectionType = MutableStateFlow(ConnectionType.UNKNOWN)
    val connectionType: StateFlow<ConnectionType> = _connectionType.asStateFlow()
    
    /**
     * Whether the current connection is metered
     */
    private val _isExpensive = MutableStateFlow(false)
    val isExpensive: StateFlow<Boolean> = _isExpensive.asStateFlow()
    
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * This is non-null exactly while a callback is registered, so start and stop use it as the
     * running flag.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    
    /**
     * Connection types
     */
    enum class ConnectionType(val displayName: String) {
        WIFI("WiFi"),
        /**
         * handleNetworkChange puts displayName into its log lines.
         */
        CELLULAR("Сотовая сеть"),
        ETHERNET("Ethernet"),
        UNKNOWN("Неизвестно")
    }
    
    /**
     * Start monitoring network changes
     */
    fun start() {
        // A second start would register another callback and overwrite this reference, so it
        // returns early instead.
        if (networkCallback != null) {
            Log.w(TAG, "⚠️ NetworkMonitor already started")
            return
        }
        
        // Get initial state
        readCurrentState()
        
        // Create network callback
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            // All three events go through the same refresh, which reads
            // connectivityManager.activeNetwork. A lost event for a non-default network therefore
            // still recomputes state from whichever network is active.
            override fun onAvailable(network: Network) {
                handleNetworkChange()
            }
            
            override fun onLost(network: Network) {
                handleNetworkChange()
            }
            
            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                handleNetworkChange()
            }
        }
        
        // Register callback
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
            
        // The callback was assigned just above on this same call path, so the non-null assertion
        // holds.
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback!!)
        
        Log.i(TAG, "✅ NetworkMonitor started")
    }
    
    /**
     * Stop monitoring network changes
     */
    fun stop() {
        // The safe call makes stop a no-op when the monitor was never started or is already
        // stopped.
        networkCallback?.let { callback ->
            connectivityManager.unregisterNetworkCallback(callback)
            networkCallback = null
            Log.i(TAG, "🛑 NetworkMonitor stopped")
        }
    }
    
    /**
     * Get current network status information
     */
    fun getCurrentStatus(): NetworkStatus {
        // Copies the three current flow values into one immutable value.
        return NetworkStatus(
            isConnected = _isConnected.value,
            type = _connectionType.value,
            isExpensive = _isExpensive.value
        )
    }
    
    /**
     * Check if network is currently connected
     */
    fun isNetworkAvailable(): Boolean {
        return _isConnected.value
    }
    
    /**
     * Read the active network's capabilities into the state flows
     */
    private fun readCurrentState() {
        val activeNetwork = connectivityManager.activeNetwork
        // With no active network, networkCapabilities is null and every check below compares null.
        // The result is disconnected and UNKNOWN, and since null == false is false, not expensive.
        val networkCapabilities = activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
        
        // Update connectivity status
        _isConnected.value = networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        
        // Update connection type
        _connectionType.value = when {
            // The order of these checks sets priority: a network reporting both Wi-Fi and cellular
            // transports becomes WIFI.
            networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> ConnectionType.WIFI
            networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> ConnectionType.CELLULAR
            networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true -> ConnectionType.ETHERNET
            else -> ConnectionType.UNKNOWN
        }
        
        // Update expensive status: a network without NOT_METERED is metered
        _isExpensive.value = networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) == false
    }
    
    /**
     * Refresh network state and log what changed
     */
    private fun handleNetworkChange() {
        // The old values are captured before rereading so the comparisons below can see what
        // changed.
        val wasConnected = _isConnected.value
        val oldType = _connectionType.value
        val oldExpensive = _isExpensive.value
        
        readCurrentState()
        
        // Log changes
        val nowConnected = _isConnected.value
        val newType = _connectionType.value
        val newExpensive = _isExpensive.value
        
        if (wasConnected != nowConnected) {
            if (nowConnected) {
                Log.i(TAG, "🌐 Network connected via ${newType.displayName}")
            } else {
                Log.w(TAG, "❌ Network disconnected")
            }
        }
        
        // This requires a connection both before and after the change. On a loss where the type
        // goes from WIFI to UNKNOWN, only the disconnect line is logged.
        if (oldType != newType && wasConnected && nowConnected) {
            Log.i(TAG, "🔄 Network type changed: ${oldType.displayName} -> ${newType.displayName}")
        }
        
        // For example, moving from Wi-Fi to a cellular network without NOT_METERED logs false ->
        // true.
        if (oldExpensive != newExpensive) {
            Log.i(TAG, "💰 Network expensive flag changed: $oldExpensive -> $newExpensive")
        }
    }
    
    /**
     * Network status data class
     */
    data class NetworkStatus(
        val isConnected: Boolean,
        val type: ConnectionType,
        val isExpensive: Boolean
    )
}
