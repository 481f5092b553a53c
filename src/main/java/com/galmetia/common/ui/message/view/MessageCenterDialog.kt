/*
 * Shows a dialog fragment with one ViewPager page per MessageFragmentBuilder held in its Builder,
 * adding a tab strip once there are two or more pages. The Builder is the dialog's only
 * configuration and is read at each stage: getTheme picks the theme, onCreateView inflates the
 * fragment_msg_center binding, and onViewCreated sets the pager adapter, then builds the tabs,
 * then applies the optional styling, in that order.
 */
package com.galmetia.common.ui.message.view

import android.app.AlertDialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import app.log.AppLog
import com.galmetia.common.ui.R
import com.galmetia.common.ui.binding.TabPagerBinding
import com.galmetia.common.ui.message.repository.MessageRepository
import com.galmetia.common.ui.util.createLogTag
import com.galmetia.common.ui.util.setSelectTab
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class MessageCenterDialog private constructor(private val config: Builder) : DialogFragment() {

    companion object {
        @Suppress("unused")
        val tag: String = MessageCenterDialog::class.java.simpleName

        /**
         * The tag under the name the action bar looks the dialog up by.
         */
        val dialogTag: String
            get() = tag
    }

    private lateinit var viewBinding: TabPagerBinding

    // Used by the fragment manager when it recreates the dialog; such an instance has no pages.
    constructor() : this(Builder())

    init {
        // getTheme returns config.themeRes instead when set.
        setStyle(STYLE_NORMAL, R.style.MessageCenterDialog)
    }

    override fun getTheme(): Int {
        return config.themeRes ?: super.getTheme()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A recreated dialog cannot rebuild its saved pages, so it restores none and closes.
        super.onCreate(if (config.fragments.isEmpty()) null else savedInstanceState)
        if (config.fragments.isEmpty()) dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Returning no view means onViewCreated is never called, so the lateinit viewBinding,
        // which is assigned only below, is never read on this path.
        if (config.fragments.isEmpty()) return null
        AlertDialog.Builder(this.context)

        viewBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_msg_center, container, false)
        return viewBinding.root
    }

    override fun onPause() {
        super.onPause()
        // The custom animation is set only by applyConfig during onViewCreated, so once it is
        // cleared here a resume does not restore it.
        this.dialog?.window?.setWindowAnimations(0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        AppLog.debugTagged(createLogTag(this), "onViewCreated")
        // The adapter must be on the pager before setupTabs, because TabLayoutMediator.attach
        // needs the pager to have an adapter.
        viewBinding.viewPager.adapter = MessagePagerAdapter(this, config)

        viewBinding.logoImage.setOnClickListener { dismiss() }

        setupTabs()
        applyConfig()
    }

    private fun setupTabs() {

        // The page count decides the strip: one entry gives a single page with no tabs, three
        // entries give three tabs.
        when (config.fragments.size) {

            // No tabs
            0, 1 -> {
                viewBinding.tabLayout.visibility = View.GONE
            }

            else -> {
                viewBinding.tabLayout.visibility = View.VISIBLE

                // Builds a custom message_tab view for each page, labelled with that page's
                // repository tabLabelName; only position 0 starts styled as selected.
                TabLayoutMediator(
                    viewBinding.tabLayout,
                    viewBinding.viewPager
                ) { tab, position ->
                    val tabLayout = layoutInflater.inflate(R.layout.message_tab, null)
                    val textView = tabLayout.findViewById<TextView>(R.id.tv_tab_name)
                    val isSelected = position == 0
                    textView.setSelectTab(isSelected, config)

                    textView.text = config.fragments[position].repository.tabLabelName
                    tab.customView = tabLayout
                }.attach()

                // Restyles the labels through setSelectTab whenever the selection moves, so the
                // selected style follows the current page; reselecting changes nothing.
                viewBinding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        tab?.customView?.also {
                            it.findViewById<TextView>(R.id.tv_tab_name)?.also { tv ->
                                tv.setSelectTab(true, config)
                            }
                        }
                    }

                    override fun onTabReselected(tab: TabLayout.Tab?) {}

                    override fun onTabUnselected(tab: TabLayout.Tab?) {
                        tab?.customView?.also {
                            it.findViewById<TextView>(R.id.tv_tab_name)?.also { tv ->
                                tv.setSelectTab(false, config)
                            }
                        }
                    }

                })
            }
        }
    }

    /**
     * Each option applies only when non-null and otherwise leaves the layout's own value; the
     * colour options hold colour resource IDs resolved with ContextCompat.getColor and are skipped
     * while there is no context.
     */
    private fun applyConfig() {

        config.headerBackgroundRes?.also {
            viewBinding.bottomDivider.setBackgroundResource(it)
        }

        config.titleRes?.also {
            viewBinding.titleText.setText(it)
        }

        config.titleTypeface?.also {
            viewBinding.titleText.typeface = it
        }

        config.titleColor?.also { color ->
            context?.also { ctx ->
                viewBinding.titleText.setTextColor(ContextCompat.getColor(ctx, color))
            }
        }

        // This targets the same view as headerBackgroundRes and runs after it, so when both are
        // set the colour wins.
        config.headerBackgroundColor?.also { color ->
            context?.also { ctx ->
                viewBinding.bottomDivider.setBackgroundColor(ContextCompat.getColor(ctx, color))
            }
        }

        config.dividerVisible?.also {
            viewBinding.topDivider.visibility = if (it) View.VISIBLE else View.GONE
        }

        config.dividerColor?.also { color ->
            context?.also { ctx ->
                viewBinding.topDivider.setBackgroundColor(ContextCompat.getColor(ctx, color))
            }
        }


        config.iconRes?.also {
            viewBinding.logoImage.setImageResource(it)
        }

        // Applied here because the dialog window exists by now.
        config.animationRes?.also {
            dialog?.window?.setWindowAnimations(it)
        }

        isCancelable = true
    }

    /**
     * The fragments list keeps insertion order, which is the page and tab order: first the vararg
     * entries, then each addFragment call. build passes this same Builder to the dialog, not a
     * copy.
     */
    class Builder(vararg fragmentBuilders: MessageFragmentBuilder<*>) {

        var headerBackgroundRes: Int? = null
            private set

        var titleRes: Int? = null
            private set

        /**
         * A colour resource ID, not a colour value.
         */
        var titleColor: Int? = null
            private set

        var titleTypeface: Typeface? = null

        var bodyTypeface: Typeface? = null
            private set

        var contentTypeface: Typeface? = null
            private set

        var dividerColor: Int? = null
            private set

        var dividerVisible: Boolean? = null
            private set

        var headerBackgroundColor: Int? = null
            private set

        var iconRes: Int? = null
            private set

        var animationRes: Int? = null
            private set

        /**
         * When set, getTheme returns it in place of the style set in init.
         */
        var themeRes: Int? = null
            private set

        val fragments: ArrayList<MessageFragmentBuilder<*>> = ArrayList()

        init {
            fragmentBuilders.forEach { builder -> this.fragments.add(builder) }
        }

        /**
         * Wraps the arguments with MessageFragmentBuilder.create, appends the result and returns
         * this for chaining, so Builder().addFragment(a, rowA, null).addFragment(b, rowB,
         * null).build() gives two tabs.
         */
        fun <DataType : Any> addFragment(
            repository: MessageRepository<DataType>,
            @LayoutRes rowLayout: Int,
            callback: DataListener<DataType>?
        ): Builder {
            fragments.add(
                MessageFragmentBuilder.create(
                    repository,
                    rowLayout,
                    callback
                )
            )
            return this
        }

        fun build(): MessageCenterDialog {
            return MessageCenterDialog(this)
        }
    }
}
