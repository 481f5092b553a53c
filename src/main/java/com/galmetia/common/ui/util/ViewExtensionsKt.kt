/*
 * Gathers context and view helpers for the message UI. They find the LifecycleOwner behind a
 * context, build capped log tags, and widen a view's touch area. They also style a tab label with
 * the tab colours and the builder's typefaces. The functions share no state and each works only on
 * what it is given.
 */
@file:JvmName("ViewExtensionsKt")

package com.galmetia.common.ui.util

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.graphics.Rect
import android.util.TypedValue
import android.view.TouchDelegate
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.galmetia.common.ui.R
import com.galmetia.common.ui.message.view.MessageCenterDialog

// Unwraps ContextWrappers until a LifecycleOwner is found.
fun Context.getLifecycleOwner(): LifecycleOwner? {
    var context: Context? = this
    while (context != null && context !is LifecycleOwner) {
        val contextWrapper = (context as? ContextWrapper)
        val baseContext = contextWrapper?.baseContext
        // A wrapper whose base is itself would loop forever, so the search stops. A null base also
        // ends the loop and yields null.
        if (baseContext == context) return null
        context = baseContext
    }
    return context as? LifecycleOwner
}

// Log tags are limited to 23 characters.
/**
 * The log tag of any object, as [TAG] gives it.
 */
fun createLogTag(any: Any): String = any.TAG

val Any.TAG: String
    get() {
        val tag = "BaseUI-" + javaClass.getSimpleName()
        // For example, "BaseUI-" plus a 20-character class name gives 27 characters, which are cut
        // to the first 23.
        if (tag.length > 23) return tag.substring(0, 23)
        return tag
    }

fun View.increaseHitArea(dp: Float) {
    // For example, 8 dp at a density of 2 gives 16 px, which is added on every side.
    val pixel = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics
    ).toInt()
    // The direct parent must be a View, or this cast throws.
    val parent = (getParent() as View)
    // The parent's queue runs this later, so the hit rect is read after the parent's pending work,
    // such as layout.
    parent.post(object : Runnable {
        override fun run() {
            val rect = Rect()
            getHitRect(rect)
            rect.top -= pixel //extend hit area
            rect.left -= pixel
            rect.bottom += pixel
            rect.right += pixel
            // A parent holds one touch delegate, so widening a second child of the same parent
            // replaces the first.
            parent.setTouchDelegate(TouchDelegate(rect, this@increaseHitArea))
        }
    })
}

fun TextView.setSelectTab(select: Boolean, builder: MessageCenterDialog.Builder) {
    if (select) {
        // A null typeface in the builder leaves the label's current typeface in place.
        setTextColor(this.resources.getColor(R.color.tab_selected))
        builder.bodyTypeface?.also { setTypeface(it) }
    } else {
        setTextColor(this.resources.getColor(R.color.tab_unselected))
        builder.contentTypeface?.also { setTypeface(it) }
    }
}
