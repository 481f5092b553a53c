/*
 * A dialog that reads a message from its arguments and binds it through AbnormalInfo into the
 * fragment_msg_scooter layout. Tapping the title runs the primary callback and tapping the time
 * runs the secondary one, each then dismissing the dialog. Tapping the icon only dismisses it. Use
 * newInstance to create the dialog with callbacks. The listeners live only in constructor fields,
 * so a fragment that the framework rebuilds through the no-argument constructor has none, and
 * those taps then do nothing.
 */
package com.galmetia.uilibgtc.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import app.log.AppLog
import com.galmetia.uilibgtc.R
import com.galmetia.uilibgtc.StringIds
import com.galmetia.uilibgtc.databinding.ScooterBindingBase
import com.galmetia.uilibgtc.message.MsgScooterEntity
import com.galmetia.uilibgtc.view.alert.AbnormalInfo
import org.joda.time.LocalDate

/**
 * Dialog showing the details of a scooter message.
 */
class MsgScooterFragment private constructor(
    private var primaryListener: ActionCallback?,
    private var secondaryListener: ActionCallback?
) : DialogFragment() {

    /**
     * No-argument constructor for the framework to re-instantiate the fragment. Both listeners are
     * null.
     */
    constructor() : this(null, null)

    private var message: MsgScooterEntity? = null
    private lateinit var binding: ScooterBindingBase

    private fun setupViews() {
        binding.titleView.setOnClickListener {
            // Without a listener the tap does nothing and the dialog stays open.
            primaryListener?.let {
                it.onConfirm()
                dismiss()
            }
        }

        binding.timeView.setOnClickListener {
            secondaryListener?.let {
                it.onConfirm()
                dismiss()
            }
        }

        binding.iconView.setOnClickListener {
            dismiss()
        }

        // A message updated today shows, for example, "03:15 Today" in 12-hour form with no AM/PM
        // marker. Any other day shows "2023-01-09 15-15", using dashes in the time.
        binding.dateView.text =
            if (LocalDate.now().compareTo(LocalDate(message?.updateDate)) == 0) {
                message?.updateDate?.toString("hh:mm") + " Today"
            } else {
                message?.updateDate?.toString("yyyy-MM-dd HH-mm")
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The message is read under "KEY_MESSAGE". Missing arguments leave it null, which binds a
        // null view model.
        arguments?.let { args ->
            message = args.getParcelable(
                "KEY_MESSAGE"
            )
        }

        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_msg_scooter, container, false
        )
        binding.setViewModel(message?.let { AbnormalInfo(it) })
        AppLog.debugTagged(
            TAG,
            "message:$message"
        )

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * Class simple name, used as the log tag and returned by logTag.
         */
        val TAG = MsgScooterFragment::class.java.simpleName

        /**
         * The companion under the name the action bar reads it by.
         */
        @JvmField
        val FACTORY = this

        val logTag: String
            get() = TAG

        /**
         * Only the message goes into the arguments. The listeners are kept in constructor fields.
         */
        fun newInstance(
            message: MsgScooterEntity?,
            primaryListener: ActionCallback?,
            secondaryListener: ActionCallback?
        ): MsgScooterFragment {
            val args = Bundle().apply {
                putParcelable(
                    "KEY_MESSAGE",
                    message
                )
            }

            // Applies STYLE_NORMAL with StringIds.stringResId as the theme before the dialog is
            // shown.
            return MsgScooterFragment(primaryListener, secondaryListener).also {
                it.arguments = args
                it.setStyle(DialogFragment.STYLE_NORMAL, StringIds.stringResId)
            }
        }
    }

}
