/*
 * Combines the image slider list with a placeholder image and a counter text view, all inflated
 * from one binding into this ConstraintLayout. Layout attributes set the placeholder drawable and
 * the counter's text style when the view is built. The counter is refreshed through the list's
 * adapterDataObserver whenever the adapter's data is replaced. A scroll listener also refreshes
 * it, hiding it while the list moves and restoring it once scrolling stops. Assigning an adapter
 * through this view routes item clicks to onItemClick here, which only logs them.
 */
package com.galmetia.network.maputil.ui

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.IntDef
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.galmetia.network.maputil.R
import com.galmetia.network.maputil.databinding.LayoutViewImagesSliderBinding
import com.galmetia.network.maputil.findCurrentItemPosition
import com.galmetia.network.maputil.utils.ILog
import java.net.URL

class ImagesSliderView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null) : ConstraintLayout(context, attr), IRecycleViewItemClickListener<URL?> {

    /**
     * Lets lint limit counterTextVisible to the View visibility constants; source retention keeps
     * the annotation out of the compiled classes.
     */
    @IntDef(VISIBLE, INVISIBLE, GONE)
    @Retention(AnnotationRetention.SOURCE)
    annotation class Visibility

    companion object {
        const val TAG = "ImagesSliderView"
        const val DEFAULT_COUNTER_TEXT_SIZE = 12F
        /**
         * Negative pixel offset given to all four sides of every item, which lets each page reach
         * 8 px past its slot on each side.
         */
        const val ITEM_MARGIN_REMOVE_SIZE = -8
    }

    var iLog: ILog? = null

    private val layoutViewImagesSliderBinding: LayoutViewImagesSliderBinding = LayoutViewImagesSliderBinding.inflate(LayoutInflater.from(context), this)

    @Visibility
    var counterTextVisible: Int
        @Visibility
        get() = layoutViewImagesSliderBinding.imageCountTextview.visibility
        set(value) {
            layoutViewImagesSliderBinding.imageCountTextview.visibility = value
        }

    var counterText: CharSequence?
        get() = layoutViewImagesSliderBinding.imageCountTextview.text
        set(value) {
            layoutViewImagesSliderBinding.imageCountTextview.text = value
        }
    @DrawableRes
    var counterBackgroundRes = -1
        set(value) {
            field = value
            layoutViewImagesSliderBinding.imageCountTextview.setBackgroundResource(value)
        }

    /**
     * When true, updateCounter also sets the counter's visibility, hiding it for one item or none,
     * and shows position 0 as 1.
     */
    var counterAutoVisibility = true

    var adapter: ImagesSliderRecyclerView.UrlAdapter?
        get() = layoutViewImagesSliderBinding.imagesRecyclerView.adapter as? ImagesSliderRecyclerView.UrlAdapter
        set(value) {
            // The list's setAdapter points the click listener at the list itself, so setupAdapter
            // must run afterwards to send clicks here instead.
            layoutViewImagesSliderBinding.imagesRecyclerView.adapter = value

            value?.apply {
                setupAdapter(value)
            }
        }

    @DrawableRes
    private var defaultPlaceholderResourceId = -1

    init {

        attr?.also {
            context.obtainStyledAttributes(it, R.styleable.ImagesSliderView).apply {
                try {

                    defaultPlaceholderResourceId = getResourceId(R.styleable.ImagesSliderView_placeholder, defaultPlaceholderResourceId)

                    // no placeholder attribute means there is no drawable to load
                    if (defaultPlaceholderResourceId != -1) {
                        ContextCompat.getDrawable(context, defaultPlaceholderResourceId)?.also { drawable ->
                            layoutViewImagesSliderBinding.placeHolder.apply {

                                setImageDrawable(drawable)
                                // FIT_XY stretches the placeholder to the view's bounds without
                                // keeping its aspect ratio.
                                scaleType = ImageView.ScaleType.FIT_XY
                            }
                        }
                    }

                    initCounterView(this)

                } finally {
                    // A TypedArray must be recycled once read, and finally does so even if reading
                    // an attribute throws.
                    recycle()
                }

            }

        }

        // Runs whenever the adapter's data array is replaced, so the counter follows the new item
        // count.
        layoutViewImagesSliderBinding.imagesRecyclerView.adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                updateCounter()
            }
        }

        layoutViewImagesSliderBinding.imagesRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

                // remove item margin
                outRect.set(ITEM_MARGIN_REMOVE_SIZE, ITEM_MARGIN_REMOVE_SIZE, ITEM_MARGIN_REMOVE_SIZE, ITEM_MARGIN_REMOVE_SIZE)
            }

        })

        layoutViewImagesSliderBinding.imagesRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Visibility the counter had before the current scroll, or null when no scroll is in
            // progress.
            private var counterVisibilityTemp: Int? = null

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                iLog?.debug(TAG, "onScrollStateChanged : $newState")
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    counterVisibilityTemp?.also {
                        // Restores the saved visibility before updateCounter, which may override
                        // it again when counterAutoVisibility is true.
                        counterTextVisible = it
                        counterVisibilityTemp = null
                    }

                    updateCounter()

                } else {
                    // Saves the visibility only when scrolling begins, so a change from dragging
                    // to settling keeps the visibility from before the scroll.
                    counterVisibilityTemp = counterVisibilityTemp ?: counterTextVisible
                    counterTextVisible = GONE
                }
            }

        })

    }

    /**
     * Each style attribute is applied only when present, so the text view otherwise keeps its
     * layout-defined values; getDimension returns pixels, which is why COMPLEX_UNIT_PX is used.
     */
    private fun initCounterView(typedArray: TypedArray) {
        layoutViewImagesSliderBinding.imageCountTextview.apply {
            if (typedArray.hasValue(R.styleable.ImagesSliderView_android_textAppearance)) {
                TextViewCompat.setTextAppearance(this, typedArray.getResourceId(R.styleable.ImagesSliderView_android_textAppearance, -1))
            }

            if (typedArray.hasValue(R.styleable.ImagesSliderView_android_textAlignment)) {
                textAlignment = typedArray.getInteger(R.styleable.ImagesSliderView_android_textAlignment, View.TEXT_ALIGNMENT_CENTER)
            }

            if (typedArray.hasValue(R.styleable.ImagesSliderView_android_text)) {
                counterText = typedArray.getText(R.styleable.ImagesSliderView_android_text)
            }

            if (typedArray.hasValue(R.styleable.ImagesSliderView_android_textColor)) {
                setTextColor(typedArray.getColorStateList(R.styleable.ImagesSliderView_android_textColor))
            }

            if (typedArray.hasValue(R.styleable.ImagesSliderView_android_textSize)) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimension(R.styleable.ImagesSliderView_android_textSize, DEFAULT_COUNTER_TEXT_SIZE))
            }

            updateCounter()
        }

    }

    private fun setupAdapter(value: ImagesSliderRecyclerView.UrlAdapter) {

        value.iRecycleViewItemClickListener = this

    }

    /**
     * The item count comes from the layout manager and the position from findCurrentItemPosition.
     * With auto visibility, 3 items at position 0 read "1/3" and at position 2 read "2/3", while a
     * single item hides the counter. Without auto visibility, position 0 of 3 reads "0/3" and
     * visibility is left unchanged.
     */
    fun updateCounter() {
        layoutViewImagesSliderBinding.imagesRecyclerView.apply {
            val itemCount = layoutManager?.itemCount ?: 0
            val currentPosition = findCurrentItemPosition()

            if (counterAutoVisibility) {
                counterTextVisible = if (itemCount <= 1) View.GONE else View.VISIBLE
                counterText = "${if (itemCount > 1 && currentPosition == 0) 1 else currentPosition}/$itemCount"
            } else {
                counterText = "$currentPosition/$itemCount"
            }
        }

    }

    /**
     * Receives clicks from any adapter set through the adapter property and only writes them to
     * iLog, if one is set.
     */
    override fun onItemClick(view: View, url: URL?, i: Int) {
        iLog?.debug(ImagesSliderView::class.java.simpleName, "onItemClick View< ${view.javaClass.simpleName}> position[$i] : $url  ")
    }


}
