/*
 * Toggles the activity's progress bar from the loading flag: true shows it, false hides it with
 * GONE so it takes no layout space.
 */
package org.caltevex.mygram.ui.conference

import android.view.View
import kotlinx.coroutines.flow.FlowCollector

/** FlowCollector — показывает/скрывает индикатор загрузки */
internal class LoadingCollector(
    private val activity: ConferenceChatActivity,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        activity.progressBar.visibility = if (value) View.VISIBLE else View.GONE
    }
}
