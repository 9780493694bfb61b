/*
 * Dialog that asks whether to take a call that arrives during another call, showing the caller's
 * name from the arguments that show() packs. Both buttons go through choose(), which takes the
 * pending callback pair from the injected CallActivityManager and runs one of the two.
 */
package org.caltevex.mygram.ui.call

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Asks what to do with a call that comes in during another call (the SHOW_PARALLEL_CALL_DIALOG
 * broadcast): accept it, ending the current call, or decline it. The choices run the callbacks
 * CallActivityManager holds for that call.
 */
@AndroidEntryPoint
class ParallelCallDialogFragment : Hilt_ParallelCallDialogFragment() {

    companion object {
        const val ACTION_SHOW = "org.caltevex.mygram.SHOW_PARALLEL_CALL_DIALOG"
        private const val TAG = "ParallelCallDialog"
        private const val ARG_CONTACT_NAME = "new_call_contact_name"
        private const val ARG_CALL_ID = "new_call_id"

        /**
         * Uses TAG as the fragment tag; the name and the call id travel in the arguments Bundle.
         */
        fun show(fragmentManager: FragmentManager, contactName: String, callId: String) {
            ParallelCallDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CONTACT_NAME, contactName)
                    putString(ARG_CALL_ID, callId)
                }
            }.show(fragmentManager, TAG)
        }
    }

    @Inject lateinit var callActivityManager: CallActivityManager

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Not cancelable, so neither back nor an outside tap dismisses it; the user must press one
        // of the two buttons.
        isCancelable = false
        val contactName = arguments?.getString(ARG_CONTACT_NAME).orEmpty()
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle("Входящий звонок")
            .setMessage("$contactName звонит вам. Завершить текущий звонок и ответить?")
            .setPositiveButton("Ответить") { _, _ -> choose(accept = true) }
            .setNegativeButton("Отклонить") { _, _ -> choose(accept = false) }
            .create()
    }

    private fun choose(accept: Boolean) {
        val callbacks = callActivityManager.getParallelCallCallbacks()
        // Cleared before invoking, so callbacks set while onAccept or onDecline runs are kept, and
        // a second choose() finds null and does nothing.
        callActivityManager.clearParallelCallCallbacks()
        callbacks?.let { (onAccept, onDecline) -> if (accept) onAccept() else onDecline() }
    }
}
