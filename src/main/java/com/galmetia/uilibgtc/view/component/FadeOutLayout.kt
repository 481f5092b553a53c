/*
 * Frame layout that stacks a background image, a MessageDrawer and the fade-out layout, then fades
 * the image and the drawer as the inner scroll view moves. The constructor adds those views while
 * inflaterFinished is false, then sets it through onFinishInflate. After that, every addView
 * overload sends children into contentContainer, so XML children of this layout land in the
 * scrolling content.
 */
package com.galmetia.uilibgtc.view.component

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.log.AppLog
import com.galmetia.uilibgtc.R
import com.galmetia.uilibgtc.StyleableIds
import com.galmetia.uilibgtc.view.MessageDrawer

class FadeOutLayout(
        context: Context,
        attrs: AttributeSet?
) : FrameLayout(context, attrs, 0) {

    var inflaterFinished: Boolean = false

    private val backgroundImageView: AppCompatImageView by lazy {
        findViewWithTag("backgroundImageView") as AppCompatImageView
    }

    private val messageDrawer: MessageDrawer by lazy {
        findViewWithTag("messageDrawer") as MessageDrawer
    }

    val backgroundImage: AppCompatImageView
        get() = backgroundImageView

    init {
        // Null when there are no attrs or the backgroundImage attribute is unset; the typed array
        // is recycled right after reading.
        val backgroundImageResource = attrs?.let { attributeSet ->
            context.obtainStyledAttributes(attributeSet, StyleableIds.FadeOutLayout).let { typedArray ->
                typedArray.getDrawable(StyleableIds.FadeOutLayout_backgroundImage).also {
                    typedArray.recycle()
                }
            }
        }

        super.addView(AppCompatImageView(context).apply {
            tag = "backgroundImageView"
            layoutParams = FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT,
                    Gravity.TOP or Gravity.END
            ).apply {
                // The negative margin pulls the image up behind the bars: 168 px of action bar
                // plus 72 px of status bar give a top margin of -240 px.
                topMargin = (getActionBarHeight() + getStatusBarHeight()) * -1
            }

            scaleType = ImageView.ScaleType.FIT_START
            setImageDrawable(backgroundImageResource)
        })

        super.addView(MessageDrawer(context).apply {
            tag = "messageDrawer"
            layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
            )
            isNestedScrollingEnabled = false
        })

        // Inflated while inflaterFinished is still false, so the layout's root joins this frame
        // directly; it must contain the scrollView and contentContainer ids used below.
        inflate(context, R.layout.layout_fade_out, this)

        onFinishInflate()

        background = ContextCompat.getDrawable(context, R.drawable.bg_fade_out)

        findViewById<PositionCallbackScrollView>(R.id.scrollView).positionListener = object : PositionCallbackScrollView.PositionListener {
            override fun onPositionChanged(position: Float) {
                // Position runs from 0 to 1 and the drawer fades five times faster: at 0.1 the
                // image is at 0.9 and the drawer at 0.5, and from 0.2 on the drawer stays at 0.
                backgroundImageView.alpha = 1 - position
                messageDrawer.alpha = (1 - position * 5).coerceAtLeast(0f)
            }
        }

        // Moves the drawer to the end of the child list, so it draws above the fade-out layout
        // that was added after it.
        messageDrawer.bringToFront()

    }

    private fun getActionBarHeight(): Int {
        val actionBarHeight = TypedValue()

        val actionBarHeightPx =
                if (context.theme.resolveAttribute(R.attr.actionBarSize, actionBarHeight, true)) {
                    TypedValue.complexToDimensionPixelSize(actionBarHeight.data, resources.displayMetrics)
                } else {
                    AppLog.debugTagged("getActionBarHeight", "fail to get action bar height.")
                    0
                }

        return actionBarHeightPx
    }

    /**
     * Looks up the platform status_bar_height dimension by name; an identifier of 0 means it was
     * not found, giving 0.
     */
    private fun getStatusBarHeight(): Int {
        var result = 0
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")

        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        } else {
            AppLog.debugTagged("getStatusBarHeight", "Cannot find the height of status bar.")
        }
        return result
    }

    /**
     * Once inflaterFinished is set, each overload looks up contentContainer on every call; before
     * that, children go straight into this frame.
     */
    override fun addView(child: View?) {
        if (inflaterFinished) {
            findViewById<FrameLayout>(R.id.contentContainer).addView(child)
        } else {
            super.addView(child)
        }
    }

    override fun addView(child: View?, index: Int) {
        if (inflaterFinished) {
            findViewById<FrameLayout>(R.id.contentContainer).addView(child, index)
        } else {
            super.addView(child, index)
        }
    }

    override fun addView(child: View?, width: Int, height: Int) {
        if (inflaterFinished) {
            findViewById<FrameLayout>(R.id.contentContainer).addView(child, width, height)
        } else {
            super.addView(child, width, height)
        }
    }

    override fun addView(child: View?, params: ViewGroup.LayoutParams?) {
        if (inflaterFinished) {
            findViewById<FrameLayout>(R.id.contentContainer).addView(child, params)
        } else {
            super.addView(child, params)
        }
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        if (inflaterFinished) {
            findViewById<FrameLayout>(R.id.contentContainer).addView(child, index, params)
        } else {
            super.addView(child, index, params)
        }
    }

    /**
     * Called by hand at the end of construction, which is what redirects later XML children; the
     * inflater's own later call only sets the flag again.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        inflaterFinished = true
    }
}
