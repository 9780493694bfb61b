/*
 * Shows each error string from the view model as a short Toast over the activity.
 */
package org.caltevex.mygram.ui.conference

import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

/** FlowCollector — показывает Toast при ошибке */
internal class ErrorCollector(
    private val activity: ConferenceChatActivity,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        Toast.makeText(activity, value, Toast.LENGTH_SHORT).show()
    }
}
