/*
 * Reports whether runtime permissions are granted to the injected context, each by comparing
 * ContextCompat.checkSelfPermission with PERMISSION_GRANTED. On older Android versions,
 * notification and own-call permissions count as granted without a check.
 */
package org.caltevex.mygram.service

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PermissionsManager @Inject constructor(
    private val context: Context
) {
    fun hasMicrophonePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED
    }
    
    fun hasCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }
    
    fun hasNotificationPermission(): Boolean {
        // Notifications need a runtime grant only from API 33 (TIRAMISU); below that this
        // short-circuits to true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }
    
    fun hasManageOwnCallsPermission(): Boolean {
        // Below API 29 (Q) this returns true without checking MANAGE_OWN_CALLS.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.MANAGE_OWN_CALLS
        ) == PackageManager.PERMISSION_GRANTED
    }
    
    fun allPermissionsGranted(): Boolean {
        // Only microphone and notification grants decide this; camera and own-call permissions are
        // not included.
        return hasMicrophonePermission() && hasNotificationPermission()
    }
}
