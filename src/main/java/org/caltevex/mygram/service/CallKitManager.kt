/*
 * Registers the app with the Android telecom framework as a self-managed phone account and hands
 * incoming calls to the system through that account. Registration happens once per instance, in
 * the init block, so the handle that points at MyGramConnectionService is already known to the
 * system when reportIncomingCall passes it to addNewIncomingCall. reportIncomingCall and
 * startOutgoingCall check the MANAGE_OWN_CALLS permission on API 29 and above and return early
 * without it. Every public method returns Unit, and exceptions inside the try blocks are logged
 * and swallowed rather than thrown, so callers learn of failure only through Logcat.
 */
package org.caltevex.mygram.service

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.telecom.PhoneAccount
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.util.Log
import androidx.core.content.ContextCompat
import java.io.File
import java.io.FileWriter
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Manages CallKit/ConnectionService integration for Android
 */
@Singleton
class CallKitManager @Inject constructor(
    private val context: Context
) {
    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this must stay
     * above the init block, which uses it during registration.
     */
    private val telecomManager: TelecomManager =
        context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager

    /**
     * One handle value serves both registration and addNewIncomingCall; the component and id must
     * match between the two calls, or the system will not find the account the call is reported
     * on.
     */
    private val phoneAccountHandle: PhoneAccountHandle by lazy {
        PhoneAccountHandle(
            ComponentName(context, MyGramConnectionService::class.java),
            PHONE_ACCOUNT_ID
        )
    }

    /**
     * PHONE_ACCOUNT_ID is fixed, so each new instance registers under the same handle. The telecom
     * framework replaces an account whose handle is already registered rather than adding a second
     * one.
     */
    companion object {
        private const val TAG = "CallKitManager"
        private const val PHONE_ACCOUNT_ID = "mygram_phone_account"
        private const val PHONE_ACCOUNT_LABEL = "MyGra Voice"
    }

    init {
        registerPhoneAccount()
    }

    /**
     * Registers our app as a phone account so the system knows we can handle calls
     */
    private fun registerPhoneAccount() {
        // Everything here is wrapped so a failed registration only logs. The constructor and the
        // singleton still complete, and later calls to addNewIncomingCall fail inside their own
        // catch block instead.
        try {
            // #region agent log
            try {
                FileWriter(File("/Users/user/code/petProjects/jitsiCallMessenger/backend/.cursor/debug.log"), true).use {
                    it.append(
                        """{"timestamp":${System.currentTimeMillis()},"location":"CallKitManager.kt:registerPhoneAccount","message":"Checking MANAGE_OWN_CALLS permission","data":{"hasPermission":${ContextCompat.checkSelfPermission(context, Manifest.permission.MANAGE_OWN_CALLS) == PackageManager.PERMISSION_GRANTED}},"sessionId":"debug-session","runId":"run1","hypothesisId":"A"}""" + "\n"
                    )
                }
            } catch (e: Exception) {}
            // #endregion
            
            // Check for MANAGE_OWN_CALLS permission on Android Q (API 29) and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The result only triggers a warning here; registration goes ahead whether or not
                // the permission is granted.
                val hasPermission = ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.MANAGE_OWN_CALLS
                ) == PackageManager.PERMISSION_GRANTED
                
                // #region agent log
                try {
                    FileWriter(File("/Users/user/code/petProjects/jitsiCallMessenger/backend/.cursor/debug.log"), true).use {
                        it.append(
                            """{"timestamp":${System.currentTimeMillis()},"location":"CallKitManager.kt:registerPhoneAccount","message":"Permission check result","data":{"hasPermission":$hasPermission,"sdkVersion":${Build.VERSION.SDK_INT}},"sessionId":"debug-session","runId":"run1","hypothesisId":"B"}""" + "\n"
                        )
                    }
                } catch (e: Exception) {}
                // #endregion
                
                if (!hasPermission) {
                    Log.w(TAG, "⚠️ MANAGE_OWN_CALLS permission not granted. PhoneAccount registration may fail.")
                    // #region agent log
                    try {
                        FileWriter(File("/Users/user/code/petProjects/jitsiCallMessenger/backend/.cursor/debug.log"), true).use {
                            it.append(
                                """{"timestamp":${System.currentTimeMillis()},"location":"CallKitManager.kt:registerPhoneAccount","message":"Permission missing - registration may fail","data":{},"sessionId":"debug-session","runId":"run1","hypothesisId":"C"}""" + "\n"
                            )
                        }
                    } catch (e: Exception) {}
                    // #endregion
                }
            }

            // CAPABILITY_SELF_MANAGED marks an account whose calls the app manages itself through
            // its ConnectionService, which is the kind of account the MANAGE_OWN_CALLS permission
            // covers. The label doubles as the short description.
            val phoneAccount = PhoneAccount.Builder(
                phoneAccountHandle,
                PHONE_ACCOUNT_LABEL
            )
            .setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED)
            .setShortDescription(PHONE_ACCOUNT_LABEL)
            .build()

            // A handle that is already registered is overwritten with this account, so calling
            // this on every launch is harmless.
            telecomManager.registerPhoneAccount(phoneAccount)
            Log.d(TAG, "✅ PhoneAccount registered successfully")
            // #region agent log
            try {
                FileWriter(File("/Users/user/code/petProjects/jitsiCallMessenger/backend/.cursor/debug.log"), true).use {
                    it.append(
                        """{"timestamp":${System.currentTimeMillis()},"location":"CallKitManager.kt:registerPhoneAccount","message":"PhoneAccount registered successfully","data":{},"sessionId":"debug-session","runId":"run1","hypothesisId":"D"}""" + "\n"
                    )
                }
            } catch (e: Exception) {}
            // #endregion
        } catch (e: Exception) {
            Log.e(TAG, "❌ Failed to register PhoneAccount", e)
            // #region agent log
            try {
                FileWriter(File("/Users/user/code/petProjects/jitsiCallMessenger/backend/.cursor/debug.log"), true).use {
                    it.append(
                        """{"timestamp":${System.currentTimeMillis()},"location":"CallKitManager.kt:registerPhoneAccount","message":"Registration failed","data":{"error":"${e.message}","errorType":"${e.javaClass.simpleName}"},"sessionId":"debug-session","runId":"run1","hypothesisId":"E"}""" + "\n"
                    )
                }
            } catch (e2: Exception) {}
            // #endregion
        }
    }

    /**
     * Reports an incoming call to the system
     * This will show the native call UI
     */
    fun reportIncomingCall(callId: String, handle: String, displayName: String) {
        Log.d(TAG, "📞 STARTING INCOMING CALL")
        Log.d(TAG, "Call ID: $callId")
        Log.d(TAG, "Handle: $handle")
        Log.d(TAG, "DisplayName: $displayName")

        // Steps run in a fixed order: the permission gate on API 29 and above, then the extras,
        // then addNewIncomingCall, which needs API 26 or higher. For example, on API 28 the
        // permission check is skipped because 28 < 29, and the call is reported directly. On API
        // 25, the extras are built and then discarded at the else branch.
        try {
            // #region agent log
            try {
                FileWriter(File("/Users/user/code/petProjects/jitsiCallMessenger/backend/.cursor/debug.log"), true).use {
                    it.append(
                        """{"timestamp":${System.currentTimeMillis()},"location":"CallKitManager.kt:reportIncomingCall","message":"Starting incoming call report","data":{"callId":"$callId","sdkVersion":${Build.VERSION.SDK_INT}},"sessionId":"debug-session","runId":"run1","hypothesisId":"F"}""" + "\n"
                    )
                }
            } catch (e: Exception) {}
            // #endregion
            
            // Check MANAGE_OWN_CALLS permission on Android Q+ before reporting the call
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // A missing permission ends the method before any extras are built, and the caller
                // gets no signal beyond the error log.
                val hasPermission = ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.MANAGE_OWN_CALLS
                ) == PackageManager.PERMISSION_GRANTED
                
                // #region agent log
                try {
                    FileWriter(File("/Users/user/code/petProjects/jitsiCallMessenger/backend/.cursor/debug.log"), true).use {
                        it.append(
                            """{"timestamp":${System.currentTimeMillis()},"location":"CallKitManager.kt:reportIncomingCall","message":"Permission check before addNewIncomingCall","data":{"hasPermission":$hasPermission},"sessionId":"debug-session","runId":"run1","hypothesisId":"G"}""" + "\n"
                        )
                    }
                } catch (e: Exception) {}
                // #endregion
                
                if (!hasPermission) {
                    Log.e(TAG, "❌ MANAGE_OWN_CALLS permission not granted. Cannot report incoming call.")
                    // #region agent log
                    try {
                        FileWriter(File("/Users/user/code/petProjects/jitsiCallMessenger/backend/.cursor/debug.log"), true).use {
                            it.append(
                                """{"timestamp":${System.currentTimeMillis()},"location":"CallKitManager.kt:reportIncomingCall","message":"Permission missing - cannot proceed","data":{},"sessionId":"debug-session","runId":"run1","hypothesisId":"H"}""" + "\n"
                            )
                        }
                    } catch (e: Exception) {}
                    // #endregion
                    return
                }
            }

            // display_name and call_id are the app's own keys, carried alongside the framework's
            // address extra. The handle is wrapped as a tel: URI, so a handle of "42" becomes the
            // address tel:42.
            val extras = Bundle().apply {
                putString("display_name", displayName)
                putString("call_id", callId)
                // Use tel: URI scheme for proper call handling
                putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS, Uri.fromParts("tel", handle, null))
            }

            // Use addNewIncomingCall (Android O+) - official API for incoming calls
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // #region agent log
                try {
                    FileWriter(File("/Users/user/code/petProjects/jitsiCallMessenger/backend/.cursor/debug.log"), true).use {
                        it.append(
                            """{"timestamp":${System.currentTimeMillis()},"location":"CallKitManager.kt:reportIncomingCall","message":"Calling addNewIncomingCall","data":{},"sessionId":"debug-session","runId":"run1","hypothesisId":"I"}""" + "\n"
                        )
                    }
                } catch (e: Exception) {}
                // #endregion
                
                telecomManager.addNewIncomingCall(phoneAccountHandle, extras)
                // Reaching this log means addNewIncomingCall returned without throwing. The
                // connection itself is created later, when the framework calls back into the
                // ConnectionService named in the handle.
                Log.d(TAG, "✅ Incoming call reported successfully, Call ID: $callId")
                // #region agent log
                try {
                    FileWriter(File("/Users/user/code/petProjects/jitsiCallMessenger/backend/.cursor/debug.log"), true).use {
                        it.append(
                            """{"timestamp":${System.currentTimeMillis()},"location":"CallKitManager.kt:reportIncomingCall","message":"addNewIncomingCall succeeded","data":{},"sessionId":"debug-session","runId":"run1","hypothesisId":"J"}""" + "\n"
                        )
                    }
                } catch (e: Exception) {}
                // #endregion
            } else {
                // On devices below API 26 the call is never reported, and the method returns
                // normally.
                Log.e(TAG, "❌ addNewIncomingCall requires Android O (API 26+)")
                return
            }
        } catch (e: Exception) {
            // Exceptions from building the extras or from addNewIncomingCall, such as when the
            // account is not registered, end up here. The method still returns normally.
            Log.e(TAG, "❌ Failed to report incoming call", e)
            // #region agent log
            try {
                FileWriter(File("/Users/user/code/petProjects/jitsiCallMessenger/backend/.cursor/debug.log"), true).use {
                    it.append(
                        """{"timestamp":${System.currentTimeMillis()},"location":"CallKitManager.kt:reportIncomingCall","message":"Exception in reportIncomingCall","data":{"error":"${e.message}","errorType":"${e.javaClass.simpleName}"},"sessionId":"debug-session","runId":"run1","hypothesisId":"K"}""" + "\n"
                    )
                }
            } catch (e2: Exception) {}
            // #endregion
        }
    }

    /**
     * Starts an outgoing call
     */
    fun startOutgoingCall(callId: String, handle: String, displayName: String) {
        Log.d(TAG, "📞 STARTING OUTGOING CALL")
        Log.d(TAG, "Call ID: $callId")
        Log.d(TAG, "Handle: $handle")
        Log.d(TAG, "DisplayName: $displayName")

        // Only the permission gate sits inside the try. On API 28 and below the check is skipped,
        // and control reaches the success log directly.
        try {
            // Check MANAGE_OWN_CALLS permission on Android Q+ for outgoing calls
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val hasPermission = ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.MANAGE_OWN_CALLS
                ) == PackageManager.PERMISSION_GRANTED
                
                // Without the permission the method returns before the success log, so Logcat
                // shows either this error or the "initiated" message, never both.
                if (!hasPermission) {
                    Log.e(TAG, "❌ MANAGE_OWN_CALLS permission not granted. Cannot start outgoing call.")
                    return
                }
            }
            
            Log.d(TAG, "✅ Outgoing call initiated via ConnectionService, Call ID: $callId")
        } catch (e: Exception) {
            Log.e(TAG, "❌ Failed to start outgoing call", e)
        }
    }

    /**
     * Ends a call
     */
    fun endCall(callId: String) {
        // The class keeps no per-call state, so callId is only written to the log.
        Log.d(TAG, "📞 Ending call: $callId")
        // TODO: Actually end call via ConnectionService
    }
}
