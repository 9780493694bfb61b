package org.caltevex.mygram.ui.contacts

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import org.caltevex.mygram.ui.callhistory.ConferencesFragment

/**
 * Pages of the contacts tab: 0 the contact list, 1 the conferences ("Группы").
 */
class ContactsPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    /**
     * Only two pages exist; every position other than 0 creates the conferences page.
     */
    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> ContactsListFragment()
        else -> ConferencesFragment()
    }
}
