/*
 * Shows the chosen day of the week as its text and, when tapped, opens a bottom-sheet dialog that
 * lists the days. A tap goes through onClick to popUp, which gets a fragment manager from the
 * context and shows the one Popup this spinner owns. The Popup's adapter reports the picked day
 * back to onSelect, which updates the text and passes the day on to mOnItemClickListener. The
 * title and done-button texts come from XML attributes or setters and are forwarded to the Popup.
 * An outside click listener is only stored, so the spinner's own handler runs first and then calls
 * it.
 */
package com.galmetia.network.maputil.greenhour

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.galmetia.network.maputil.R
import com.galmetia.network.maputil.databinding.ItemDayofweekBinding
import com.galmetia.network.maputil.databinding.LayoutDayOfWeekSpinnerPopupBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.joda.time.DateTime

class DayOfWeekSpinner : AppCompatTextView, View.OnClickListener,
    DayOfWeekAdapter.IOnItemSelectListener {

    /**
     * Created first in every constructor, because the popTitle and popCloseText setters write into
     * it and initByAttrs calls those setters.
     */
    private val mPopup: Popup
    var clickListener: View.OnClickListener? = null
    var mOnItemClickListener: DayOfWeekAdapter.IOnItemSelectListener? = null

    var popTitle: String? = null
        set(value) {
            field = value
            mPopup.titleText = value
        }

    var popCloseText: String? = null
        set(value) {
            field = value
            mPopup.doneText = value
        }

    constructor(context: Context) : super(context) {
        mPopup = Popup().apply {
            mOnItemClickListener = this@DayOfWeekSpinner
            // Both values are still null here because attributes are read later; the setters then
            // push the real texts into mPopup.
            titleText = popTitle
            doneText = popCloseText
            doneAction = View.OnClickListener {
                dismiss()
            }
        }
        // Registered through super because this class's setOnClickListener override only stores
        // the listener and would not install this one.
        super.setOnClickListener(this)
        setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            ContextCompat.getDrawable(context, R.drawable.arrow_drop_down_weekday),
            null
        )
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mPopup = Popup().apply {
            mOnItemClickListener = this@DayOfWeekSpinner
            titleText = popTitle
            doneText = popCloseText
            doneAction = View.OnClickListener {
                dismiss()
            }
        }
        super.setOnClickListener(this)
        setCompoundDrawablesWithIntrinsicBounds(
            null, null,
            ContextCompat.getDrawable(context, R.drawable.arrow_drop_down_weekday),
            null
        )
        // Must run after mPopup is assigned; a null attrs leaves both texts null.
        attrs?.run {
            initByAttrs(context, this)
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        mPopup = Popup().apply {
            mOnItemClickListener = this@DayOfWeekSpinner
            titleText = popTitle
            doneText = popCloseText
            doneAction = View.OnClickListener {
                dismiss()
            }
        }
        super.setOnClickListener(this)
        setCompoundDrawablesWithIntrinsicBounds(
            null, null,
            ContextCompat.getDrawable(context, R.drawable.arrow_drop_down_weekday),
            null
        )
        attrs?.run {
            initByAttrs(context, this)
        }
    }

    /**
     * Returns null for any context that is not an AppCompatActivity or a Fragment, and popUp then
     * shows nothing.
     */
    private fun findFragmentManager(): FragmentManager? {
        return when (context) {
            is AppCompatActivity -> (context as AppCompatActivity).supportFragmentManager
            is Fragment -> (context as Fragment).childFragmentManager
            else -> null
        }
    }

    private fun initByAttrs(context: Context, attrs: AttributeSet) {
        context.obtainStyledAttributes(attrs, R.styleable.DayOfWeekSpinner, 0, 0).apply {
            try {
                popCloseText = getString(R.styleable.DayOfWeekSpinner_closeText)
                popTitle = getString(R.styleable.DayOfWeekSpinner_android_title)
            } finally {
                // In finally so the TypedArray is recycled even if reading a string throws.
                recycle()
            }
        }
    }

    /**
     * The popup opens before the outside listener is told about the click.
     */
    override fun onClick(v: View?) {
        popUp()
        clickListener?.onClick(v)
    }

    /**
     * Called by the popup's adapter; for example, a DateTime falling on a Monday sets the text to
     * that day's name in the default locale.
     */
    override fun onSelect(dateTime: DateTime) {
        text = dateTime.getDefaultDayOfWeekString()
        mOnItemClickListener?.onSelect(dateTime)
    }

    fun popUp() {
        findFragmentManager()?.let {
            // Showing a fragment that is already added throws, so a popup still on screen is
            // dismissed before it is shown again under the same "DayPick" tag.
            if (mPopup.isAdded) {
                mPopup.dismiss()
            }

            mPopup.show(it, "DayPick")
        }
    }

    /**
     * Keeps this view's own handler in place, so l runs after popUp.
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        clickListener = l
    }

    class Popup : BottomSheetDialogFragment() {

        override fun getTheme(): Int {
            return R.style.DayOfWeekSpinnerDialogTheme
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // A popup restored after recreation has lost its listener, title and done action, so
            // it closes; the spinner opens its own popup on the next tap.
            if (savedInstanceState != null) dismissAllowingStateLoss()
        }

        /**
         * Lives as long as the fragment, so the same adapter is reattached when the view is
         * recreated. It has no listener until mOnItemClickListener is set.
         */
        val adapter: DayOfWeekSpinnerAdapter = DayOfWeekSpinnerAdapter().apply {
            previousWeek = true
            onItemSelectListener = null
        }

        var mOnItemClickListener: DayOfWeekAdapter.IOnItemSelectListener? = null
            set(value) {
                field = value
                adapter.onItemSelectListener = field
            }

        /**
         * This setter and the two below it update the view only if it already exists; otherwise
         * the stored value is applied later in onCreateView.
         */
        var titleText: String? = null
            set(value) {
                field = value
                view?.run {
                    // Binding the root looks up the child views again on each set, so no binding
                    // object is kept between calls.
                    LayoutDayOfWeekSpinnerPopupBinding.bind(this).title.text = field
                }
            }

        var doneText: String? = null
            set(value) {
                field = value
                view?.run {
                    LayoutDayOfWeekSpinnerPopupBinding.bind(this).buttonDone.text = field
                }
            }

        var doneAction: View.OnClickListener? = null
            set(value) {
                field = value
                view?.run {
                    LayoutDayOfWeekSpinnerPopupBinding.bind(this).buttonDone.setOnClickListener(value)
                }
            }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            // Applies the stored values, which covers setters that were called before the view
            // existed.
            return LayoutDayOfWeekSpinnerPopupBinding.inflate(inflater, container, false).apply {
                dayList.adapter = adapter
                title.text = titleText
                buttonDone.text = doneText
                buttonDone.setOnClickListener(doneAction)
            }.run {
                root
            }
        }

    }

    class DayOfWeekSpinnerAdapter : DayOfWeekAdapter<DayOfWeekSpinnerAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
            return ItemDayofweekBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                .run {
                    ViewHolder(root)
                }
        }

        override fun onBindViewHolder(holder: ViewHolder, i: Int) {
            super.onBindViewHolder(holder, i)
            // Only the row at the position of currentSelect shows the background. Every other row
            // hides it, which clears a background left on a recycled row.
            ItemDayofweekBinding.bind(holder.itemView).selectedBackground.visibility = if (i == getItemPosition(currentSelect))
                View.VISIBLE else
                View.GONE
        }

        class ViewHolder(itemView: View) : DayOfWeekAdapter.ViewHolder(itemView) {
            override fun onBind(dateTime: DateTime) {
                ItemDayofweekBinding.bind(itemView).itemName.text = dateTime.getDefaultDayOfWeekString()
            }
        }
    }
}
