/*
 * Base for remote-control tiles: inflateLayout puts a shared item layout inside the view and gives
 * five subclasses a fixed id from RemoteControlCodes, and the init block fills the icon and title
 * from XML attributes. The ids come from ViewCompat.generateViewId, so they hold for the process
 * but not across runs. Click dispatch and id choice both go by the item's concrete class.
 */
package com.galmetia.uilibgtc.view.component

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.log.AppLog
import app.util.getTag
import com.galmetia.uilibgtc.R
import com.galmetia.uilibgtc.StyleableIds
import com.galmetia.uilibgtc.m.ObcErrorInfo
import androidx.core.view.ViewCompat

/**
 * This class will wrap basic setup to create individual custom item view
 */
open class RemoteControlItemView(
	context: Context,
	attrs: AttributeSet?
) : ActionItemView(
	context,
	attrs,
	colorEnabled = ContextCompat.getColor(context, R.color.remote_control_background)
) {
	
	enum class RemoteControlType {
		LOCK,
		UNLOCK,
		TRUNK,
		HORN,
		LIGHT,
		FINDSCOOTER,
		SECURITY_LOCK,
		SECURITY_UNLOCK
	}
	
	/**
	 * Routes a click to one of eight callbacks by concrete class; a plain RemoteControlItemView
	 * matches none and is only logged, and a null or foreign view stops after the first log.
	 */
	abstract class RemoteControlClickListener {
		open fun onClick(v: View?) {
			AppLog.debugTagged(getTag(this), "RemoteControlItem ClickListener onClick $v")
			(v as? RemoteControlItemView)?.run {
				if (this is TrunkItemView) {
					onTrunkClick()
				} else if (this is LockItemView) {
					onLockClick()
				} else if (this is UnlockItemView) {
					onUnlockClick()
				} else if (this is FindScooterItemView) {
					onFindScooterClick()
				} else if (this is HornItemView) {
					onHornClick()
				} else if (this is LightItemView) {
					onLightClick()
				} else if (this is SecurityLockItemView) {
					onSecurityLockClick()
				} else if (this is SecurityUnlockItemView) {
					onSecurityUnlockClick()
				} else {
					AppLog.debugTagged(getTag(this@RemoteControlClickListener), "$this handle event not implement...")
				}
			}
		}
		
		abstract fun onTrunkClick()
		abstract fun onLockClick()
		abstract fun onUnlockClick()
		abstract fun onFindScooterClick()
		abstract fun onHornClick()
		abstract fun onLightClick()
		abstract fun onSecurityLockClick()
		abstract fun onSecurityUnlockClick()
	}
	
	/**
	 * codeOf is a when expression over every RemoteControlType, so a new enum value won't compile
	 * until mapped; LOCK, for example, returns the same id inflateLayout gives a LockItemView.
	 */
	companion object RemoteControlCodeMapper {
		/**
		 * Maps [RemoteControlType] values to [RemoteControlCodes] view ids.
		 */
		fun codeOf(type: RemoteControlType) = when (type) {
			RemoteControlType.LOCK -> RemoteControlCodes.getLockCode()
			RemoteControlType.UNLOCK -> RemoteControlCodes.getUnlockCode()
			RemoteControlType.TRUNK -> RemoteControlCodes.getTrunkCode()
			RemoteControlType.HORN -> RemoteControlCodes.getHornCode()
			RemoteControlType.LIGHT -> RemoteControlCodes.getLightCode()
			RemoteControlType.FINDSCOOTER -> RemoteControlCodes.getFindScooterCode()
			RemoteControlType.SECURITY_LOCK -> RemoteControlCodes.getSecurityLockCode()
			RemoteControlType.SECURITY_UNLOCK -> RemoteControlCodes.getSecurityUnlockCode()
		}
	}
	
	/**
	 * Each id is created once, when this object is first accessed; generateViewId values don't
	 * repeat in the process or clash with R.id values, but change between runs, so they can't be
	 * persisted.
	 */
	object RemoteControlCodes {
		private val lockCode = ViewCompat.generateViewId()
		private val unlockCode = ViewCompat.generateViewId()
		private val trunkCode = ViewCompat.generateViewId()
		private val securityLockCode = ViewCompat.generateViewId()
		private val securityUnlockCode = ViewCompat.generateViewId()
		private val hornCode = ViewCompat.generateViewId()
		private val lightCode = ViewCompat.generateViewId()
		private val findScooterCode = ViewCompat.generateViewId()
		
		/**
		 * Get the unique code of lock item view.
		 */
		fun getLockCode() = lockCode
		
		/**
		 * Get the unique code of unlock item view.
		 */
		fun getUnlockCode() = unlockCode
		
		/**
		 * Get the unique code of light item view.
		 */
		fun getLightCode() = lightCode
		
		/**
		 * Get the unique code of trunk item view.
		 */
		fun getTrunkCode() = trunkCode
		
		/**
		 * Get the unique code of find scooter item view.
		 */
		fun getFindScooterCode() = findScooterCode
		
		/**
		 * Get the unique code of security lock item view.
		 */
		fun getSecurityLockCode() = securityLockCode
		
		/**
		 * Get the unique code of security unlock item view.
		 */
		fun getSecurityUnlockCode() = securityUnlockCode
		
		/**
		 * Get the unique code of horn item view.
		 */
		fun getHornCode() = hornCode
	}
	
	init {
		// The lookups below need the item layout already inflated; with no attributes the layout's
		// own icon and title remain.
		attrs?.also {
			val ta: TypedArray = context.obtainStyledAttributes(
				attrs,
				StyleableIds.p
			)
			
			findViewById<AppCompatImageView>(R.id.iv_item_icon).apply {
				setImageDrawable(ta.getDrawable(StyleableIds.q))
			}
			
			findViewById<TextView>(R.id.tv_item_title).apply {
				text = ta.getText(StyleableIds.r)
			}
			
			ta.recycle()
		}
		// Runs after the superclass constructor and whether or not attrs exist, so this value
		// overrides one set there.
		preventCornerOverlap = false
	}
	
	override fun inflateLayout() {
		(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
			.inflate(R.layout.layout_item_remote_control, this, true)
		// Inflating children in code doesn't trigger onFinishInflate, so it is called here; if
		// this item itself comes from XML, the outer inflater may call it again.
		onFinishInflate()
		
		val newId = when (this) {
			is LockItemView -> RemoteControlCodes.getLockCode()
			is UnlockItemView -> RemoteControlCodes.getUnlockCode()
			is TrunkItemView -> RemoteControlCodes.getTrunkCode()
			is SecurityLockItemView -> RemoteControlCodes.getSecurityLockCode()
			is SecurityUnlockItemView -> RemoteControlCodes.getSecurityUnlockCode()
			else -> null
		}
		// Horn, light and find-scooter items get null and keep their id; rootView is the top of
		// the current hierarchy, which is this item only while it has no parent.
		newId?.also { rootView.id = it }
	}
	
	fun setRemoteControlRes(remoteControlRes: ObcErrorInfo) {
		findViewById<AppCompatImageView>(R.id.iv_item_icon).apply {
			// titleResId is loaded as the icon drawable and messageResId as the title text; an
			// unknown id throws Resources.NotFoundException.
			setImageDrawable(ContextCompat.getDrawable(context, remoteControlRes.titleResId))
		}
		findViewById<TextView>(R.id.tv_item_title).setText(remoteControlRes.messageResId)
	}
}
