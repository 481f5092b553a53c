/*
 * Shows a three-step cruise control tutorial as swipeable Lottie animations and leads to the setup
 * page for cruise control. onCreateView inflates the binding, then onViewCreated wires the back
 * and action buttons, fills the pager from a lazily built item list and links the tab strip to the
 * pager. The first page's animation depends on the scooter model and its description on platform
 * and firmware, both read once from shared singletons. One page-change callback instance is handed
 * to the pager's h on resume and o on pause.
 */
package com.galmetia.smartclient.pages.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.galmetia.smartclient.R
import com.galmetia.smartclient.btservice.FWVersionData
import com.galmetia.smartclient.control.BaseFragment
import com.galmetia.smartclient.helper.NavigationHelper
import com.galmetia.smartclient.model.AppSession
import com.galmetia.smartclient.setup.SetupPage
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import databinding.CruiseTutorialPageBinding
import com.galmetia.smartclient.customize.CustomizeMgr

class CruiseTutorialPage : BaseFragment() {

    /**
     * Set in onCreateView, so it must not be read before the view exists; navigateToSetup and the
     * lifecycle methods all depend on it.
     */
    private lateinit var binding: CruiseTutorialPageBinding


    private class PageChangeCallback : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }
    }

    /**
     * One instance kept for the fragment's life so resume and pause give the pager the same
     * object.
     */
    private val pageChangeCallback = PageChangeCallback()


    /**
     * Leaves every tab as created, so tabs get no text or icon from here.
     */
    private fun onConfigureTab(tab: TabLayout.Tab, position: Int) {

    }

    fun navigateToSetup() {
        // Navigates from the action button and passes the cruise_control id as the setup page's
        // arguments.
        NavigationHelper.navigate(
            binding.actionButton, R.id.action_cruiseTutorialPage_to_setupPage,
            SetupPage.createArguments(R.id.cruise_control)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        NavigationHelper.prepareFragment(this)
        binding = CruiseTutorialPageBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Built on first access, so firmware and model flags are read once and later view recreations
     * reuse the same list.
     */
    private val tutorialItems: List<TutorialItem> by lazy {
        val version: FWVersionData? = AppSession.getInstance().getFwVersionData()
        // EXK models get their own first animation file; both variants share one image folder.
        val item1 = if (CustomizeMgr.getInstance().isExkModel()) Pair(
            "lottie_cruise_tutorial/android_cruise_mode_01_v2/android_cruise_mode_01_exk.json",
            "lottie_cruise_tutorial/android_cruise_mode_01_v2/images"
        ) else Pair(
            "lottie_cruise_tutorial/android_cruise_mode_01_v2/android_cruise_mode_01_general.json",
            "lottie_cruise_tutorial/android_cruise_mode_01_v2/images"
        )
        // True only when the firmware version is known and not newer than MR0.5.777
        val isMoreThanMR0_5_777: () -> Boolean = {
            if (version != null) {
                !version.isMoreThanMR0_5_777()
            } else false
        }
        // Description A needs both a phase-one platform and the firmware check; phase one with
        // unknown firmware still gets the phase 2 text.
        val tutorial_description_1 = if (CustomizeMgr.getInstance().isPhaseOnePlatform() && isMoreThanMR0_5_777())
            R.string.cruise_control_tutorial_description_A
        else
            R.string.cruise_control_tutorial_description_a_phase2
        val tutorial1 = TutorialItem.builder().setImageRes(0).setLottie(true).setLottieFile(item1.first).setImageFolder(item1.second)
            .setTitle(R.string.cruise_control_tutorial_title).setDescription(tutorial_description_1).build()
        val item2 = Pair(
            "lottie_cruise_tutorial/android_cruise_mode_02_v2/android_cruise_mode_02.json",
            "lottie_cruise_tutorial/android_cruise_mode_02_v2/images"
        )
        val tutorial2 = TutorialItem.builder().setImageRes(0).setLottie(true).setLottieFile(item2.first).setImageFolder(item2.second)
            .setTitle(R.string.cruise_control_tutorial_title)
            .setDescription(R.string.cruise_control_tutorial_description_B).build()
        val item3 = Pair(
            "lottie_cruise_tutorial/android_cruise_mode_03_v2/android_cruise_mode_03.json",
            "lottie_cruise_tutorial/android_cruise_mode_03_v2/images"
        )
        val tutorial3 = TutorialItem.builder().setImageRes(0).setLottie(true).setLottieFile(item3.first).setImageFolder(item3.second)
            .setTitle(R.string.cruise_control_tutorial_title)
            .setDescription(R.string.cruise_control_tutorial_description_C).build()
        arrayListOf(tutorial1, tutorial2, tutorial3)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Enabled from the start, so setup can be reached from any page, not only the last.
        binding.actionButton.isEnabled = true
        binding.backButton.setOnClickListener {
            goBack()
        }

        binding.actionButton.setOnClickListener {
            navigateToSetup()
        }

        binding.actionButton.setText(R.string.general_lets_go_button)

        binding.viewPager.setAdapter(
            TutorialAdapter(
                context,
                tutorialItems,
                R.layout.tutorial_lottie_scale_item_layout
            )
        )
        // Hides the tab strip when there is at most one page to switch between.
        if (tutorialItems.size <= 1)
            binding.tabLayout.setVisibility(View.GONE)
        // Attaching creates one tab per adapter item and keeps tab and page selection in step, so
        // it must follow setting the adapter.
        TabLayoutMediator(
            binding.tabLayout, binding.viewPager, { tab, position ->
                onConfigureTab(
                    tab,
                    position
                )
            }).attach()

    }

    override fun onPause() {
        super.onPause()
        binding.viewPager.o(pageChangeCallback)
    }

    override fun onResume() {
        super.onResume()
        binding.viewPager.h(pageChangeCallback)
    }

    fun goBack() {
        NavigationHelper.navigateBack(activity)
    }

    companion object {
        private var TAG = "CruiseTutorialPage"
    }
}
