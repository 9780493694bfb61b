/*
 * Hands back the fragment it was built with on each call.
 */
package org.caltevex.mygram.ui.server

import androidx.fragment.app.Fragment

internal class FragmentForFactory(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
