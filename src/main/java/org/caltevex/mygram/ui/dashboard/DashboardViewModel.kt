/*
 * Holds a fixed dashboard text, exposed read-only as LiveData while the mutable holder stays
 * private.
 */
package org.caltevex.mygram.ui.dashboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DashboardViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is dashboard Fragment"
    }
    val text: LiveData<String> = _text
}
