/*
 * Shows app-wide toasts one at a time: each call is posted to the main looper, which cancels the
 * previous toast and shows the new one, so calls from any thread run in order.
 */
package org.caltevex.mygram.ui.common

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ToastManager @Inject constructor(
    private val application: Application
) {
    /**
     * Read and written only inside posted runnables, so only on the main thread.
     */
    private var currentToast: Toast? = null
    private val handler = Handler(Looper.getMainLooper())

    fun show(message: String, type: ToastType = ToastType.INFO, duration: Int = Toast.LENGTH_SHORT) {
        handler.post {
            // Cancelling first means the latest call replaces any toast still visible.
            currentToast?.cancel()

            currentToast = Toast.makeText(application, message, duration)
            currentToast?.show()
        }
    }

    fun showError(message: String) {
        show(message, ToastType.ERROR, Toast.LENGTH_LONG)
    }

    fun showSuccess(message: String) {
        show(message, ToastType.INFO, Toast.LENGTH_LONG)
    }

    fun showInfo(message: String) {
        show(message, ToastType.INFO, Toast.LENGTH_SHORT)
    }

    fun showWarning(message: String) {
        show(message, ToastType.WARNING, Toast.LENGTH_SHORT)
    }

    fun showMissedCall(message: String) {
        show(message, ToastType.MISSED_CALL, Toast.LENGTH_LONG)
    }

    fun dismiss() {
        handler.post {
            currentToast?.cancel()
        }
    }
}
