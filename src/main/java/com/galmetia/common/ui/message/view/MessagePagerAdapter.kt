package com.galmetia.common.ui.message.view

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

internal class MessagePagerAdapter(
    fragment: Fragment,
    private val messageCenterBuilder: MessageCenterDialog.Builder
) :
    FragmentStateAdapter(fragment) {

    /**
     * Returns the builder's prebuilt instance, so a position always maps to the same fragment
     * object.
     */
    override fun createFragment(position: Int): Fragment {
        return messageCenterBuilder.fragments[position].fragment
    }

    override fun getItemCount(): Int = messageCenterBuilder.fragments.size
}
