package com.galmetia.common.ui.message.view

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

internal class MessagePagerAdapter(
    fragment: Fragment,
    private val messageCenterBuilder: MessageCenterDialog.Builder
) :
    FragmentStateAdapter(fragment) {

    /**
     * Returns a new fragment from the position's builder on each call, as FragmentStateAdapter
     * requires.
     */
    override fun createFragment(position: Int): Fragment {
        return messageCenterBuilder.fragments[position].fragment
    }

    override fun getItemCount(): Int = messageCenterBuilder.fragments.size
}
