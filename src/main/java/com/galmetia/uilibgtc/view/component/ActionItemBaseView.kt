/*
 * Builds action-item cards from XML attributes: the init block copies an icon, three strings and
 * their text colors into child views found by id, then sets the action-item background. Those
 * views must already be inflated when init runs, since the lookups are used without null checks.
 * Later updates go through lazily cached view properties, and ActionItemClickListener maps a
 * clicked item's class to one callback.
 */
package com.galmetia.uilibgtc.view.component

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.log.AppLog
import app.util.getTag
import com.galmetia.uilibgtc.R
import com.galmetia.uilibgtc.StyleableIds

@SuppressLint("ViewConstructor")
abstract class ActionItemBaseView (
	context: Context,
	attrs: AttributeSet?,
	val type: ItemType,
) : ActionItemView(
	context,
	attrs,
	colorEnabled = ContextCompat.getColor(context, R.color.action_item_background)
) {
	
	/**
	 * Looked up on first access and then cached; because these are open, the setters below use a
	 * subclass override, while the init block always uses the fixed ids.
	 */
	open val iconView: ImageView by lazy { findViewById<AppCompatImageView>(R.id.iv_item_icon) }
	open val titleView: TextView by lazy { findViewById(R.id.tv_item_title) }
	open val subtitleView: TextView by lazy { findViewById(R.id.tv_item_subtitle) }
	open val descriptionView: TextView by lazy { findViewById(R.id.tv_item_description) }
	
	init {
		// With no attributes the child views keep their layout content, yet the background below
		// is still set.
		attrs?.also {
			val ta: TypedArray = context.obtainStyledAttributes(
				attrs,
				StyleableIds.h
			)
			
			findViewById<AppCompatImageView>(R.id.iv_item_icon).apply {
				setImageDrawable(ta.getDrawable(StyleableIds.i))
			}
			
			findViewById<TextView>(R.id.tv_item_title).apply {
				text = ta.getString(StyleableIds.k)
				// An absent color attribute falls back to action_item_text; an absent string
				// attribute sets null, which the TextView shows as empty text.
				setTextColor(ta.getColor(StyleableIds.o, ContextCompat.getColor(context, R.color.action_item_text)))
			}
			
			findViewById<TextView>(R.id.tv_item_subtitle).apply {
				text = ta.getString(StyleableIds.m)
				setTextColor(ta.getColor(StyleableIds.n, ContextCompat.getColor(context, R.color.action_item_text)))
			}
			
			findViewById<TextView>(R.id.tv_item_description).apply {
				text = ta.getString(StyleableIds.j)
				setTextColor(ta.getColor(StyleableIds.l, ContextCompat.getColor(context, R.color.action_item_text)))
			}
			
			// Recycled only after the last read; the array must not be used afterwards.
			ta.recycle()
		}
		
		background = resources.getDrawable(R.drawable.bg_action_item, null)
	}
	
	fun setIconDrawable(drawable: Drawable?) {
		iconView.setImageDrawable(drawable)
	}
	
	fun setIconResource(@androidx.annotation.DrawableRes res: Int) {
		// A null drawable clears the icon.
		setIconDrawable(ContextCompat.getDrawable(context, res))
	}
	
	fun setTitle(@StringRes res: Int) {
		setTitle(resources.getString(res))
	}
	
	fun setTitle(title: String) {
		titleView.text = title
	}

	
	enum class ItemType {
		BATTERY,
		DIAGNOSTIC,
		TIREPRESSURE,
		MAINTENANCE,
		RIDESTATUS
	}

	
	abstract class ActionItemClickListener {
		open fun onClick(v: View?) {
			AppLog.debugTagged(getTag(this), "ActionClickListener onClick $v")
			(v as? ActionItemView)?.run {
				if (this is BatteryItemView) {
					onBatteryClick()
				} else if (this is DiagnosticItemView) {
					onDiagnosticClick()
				} else if (this is TirePressureItemView) {
					onTirePressureClick()
				} else if ( this is MaintenanceItemView) {
					onMaintenanceClick()
				} else if ( this is RideStatusItemView) {
					onRideStatusClick()
				} else {
					AppLog.debugTagged("ActionClickListener", "$this handle event not implement...")
				}
			}
		}
		
		abstract fun onBatteryClick()
		abstract fun onDiagnosticClick()
		abstract fun onTirePressureClick()
		abstract fun onMaintenanceClick()
		abstract fun onRideStatusClick()
	}
}
