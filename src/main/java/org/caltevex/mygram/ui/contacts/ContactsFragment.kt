package org.caltevex.mygram.ui.contacts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayoutMediator
import dagger.hilt.android.AndroidEntryPoint
import org.caltevex.mygram.R
import org.caltevex.mygram.databinding.FragmentContactsContainerBinding

@AndroidEntryPoint
class ContactsFragment : Hilt_ContactsFragment() {

    private var _binding: FragmentContactsContainerBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentContactsContainerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewPager()
    }

    override fun onResume() {
        super.onResume()
        ((requireActivity()) as? AppCompatActivity)?.supportActionBar?.setTitle(getString(
            R.string.title_contacts))
    }

    private fun setupViewPager() {
        val adapter = ContactsPagerAdapter(this)
        binding.viewPager.adapter = adapter
        // Disable swiping - use tabs instead
        binding.viewPager.isUserInputEnabled = false
        
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = when (position) {
                0 -> "Контакты"
                1 -> "Группы"
                else -> ""
            }
        }.attach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
