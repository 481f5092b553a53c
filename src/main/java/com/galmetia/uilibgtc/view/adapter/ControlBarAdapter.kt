/*
 * Supplies a control bar's remote-control buttons and picks which buttons exist from a
 * ConnectionType. KEY gives the two security buttons, BT and CONNECT give trunk, lock and unlock,
 * and NONE gives none. setType rebuilds the list from the type; setItems replaces it directly. All
 * buttons share one enabled flag, applied when a button is created and on every bind, and one
 * click listener read at click time. The view type is the RemoteControlType ordinal, which
 * createItemView maps back to a view class.
 */
package com.galmetia.uilibgtc.view.adapter

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.galmetia.uilibgtc.m.ObcBatteryInfo
import com.galmetia.uilibgtc.m.ObcChargeInfo
import com.galmetia.uilibgtc.m.ObcCellInfo
import com.galmetia.uilibgtc.m.ObcErrorInfo
import com.galmetia.uilibgtc.m.ObcFaultInfo
import com.galmetia.uilibgtc.m.ObcTempInfo
import com.galmetia.uilibgtc.view.component.LockItemView
import com.galmetia.uilibgtc.view.component.RemoteControlItemView
import com.galmetia.uilibgtc.view.component.RemoteControlItemView.RemoteControlType
import com.galmetia.uilibgtc.view.component.RemoteControlItemView.RemoteControlType.LOCK
import com.galmetia.uilibgtc.view.component.RemoteControlItemView.RemoteControlType.SECURITY_LOCK
import com.galmetia.uilibgtc.view.component.RemoteControlItemView.RemoteControlType.SECURITY_UNLOCK
import com.galmetia.uilibgtc.view.component.RemoteControlItemView.RemoteControlType.TRUNK
import com.galmetia.uilibgtc.view.component.RemoteControlItemView.RemoteControlType.UNLOCK
import com.galmetia.uilibgtc.view.component.SecurityLockItemView
import com.galmetia.uilibgtc.view.component.SecurityUnlockItemView
import com.galmetia.uilibgtc.view.component.TrunkItemView
import com.galmetia.uilibgtc.view.component.UnlockItemView

class ControlBarAdapter(type: ConnectionType) : RecyclerView.Adapter<ControlBarAdapter.ControlBarViewHolder>() {
	class ControlBarViewHolder(controlView: RemoteControlItemView) : RecyclerView.ViewHolder(controlView)

	enum class ConnectionType { NONE, KEY, BT, CONNECT }

	private val initialType: ConnectionType = type
	private var currentType: ConnectionType = type
	/**
	 * The initializer reads currentType, which must already be set, so this declaration has to
	 * stay below currentType.
	 */
	private var items: List<RemoteControlType> = buildItems()
	var listener: RemoteControlItemView.RemoteControlClickListener? = null
	/**
	 * Starts false, so every button is disabled until setItemsEnabled(true) is called.
	 */
	private var enabled = false

	private fun buildItems(): List<RemoteControlType> = when (currentType) {
		ConnectionType.KEY -> listOf(SECURITY_LOCK, SECURITY_UNLOCK)
		ConnectionType.BT, ConnectionType.CONNECT -> listOf(TRUNK, LOCK, UNLOCK)
		ConnectionType.NONE -> emptyList()
	}

	/**
	 * Maps each of the five supported button types to the object passed to setRemoteControlRes;
	 * any other type throws.
	 */
	private fun createRemoteControlRes(itemType: RemoteControlType): ObcErrorInfo = when (itemType) {
		LOCK -> ObcBatteryInfo()
		UNLOCK -> ObcCellInfo()
		TRUNK -> ObcFaultInfo()
		SECURITY_LOCK -> ObcTempInfo()
		SECURITY_UNLOCK -> ObcChargeInfo()
		else -> throw IllegalArgumentException("Control bar not support $itemType")
	}

	private fun createItemView(parent: ViewGroup, viewType: Int): RemoteControlItemView {
		val context = parent.context
		// viewType is an ordinal from getItemViewType, so it indexes values() directly.
		val type = RemoteControlType.values()[viewType]
		val view: RemoteControlItemView = when (type) {
			LOCK -> LockItemView(context)
			UNLOCK -> UnlockItemView(context)
			TRUNK -> TrunkItemView(context)
			SECURITY_LOCK -> SecurityLockItemView(context)
			SECURITY_UNLOCK -> SecurityUnlockItemView(context)
			else -> throw IllegalArgumentException("Control bar not support $type")
		}
		view.tag = type.name
		// The id comes from RemoteControlItemView.codeOf for the type, not from a generated id.
		view.id = RemoteControlItemView.codeOf(type)
		view.setRemoteControlRes(createRemoteControlRes(type))
		view.layoutParams = FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER
		)
		return view
	}


	override fun getItemCount(): Int = items.size
	override fun getItemViewType(position: Int) = items[position].ordinal

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ControlBarViewHolder {
		val controlView = createItemView(parent, viewType)
		controlView.isEnabled = enabled
		controlView.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				listener?.onClick(v)
			}
		})
		return ControlBarViewHolder(controlView)
	}

	override fun onBindViewHolder(holder: ControlBarViewHolder, position: Int) {
		// Rebinding only refreshes the enabled state; the view's content was set once in
		// createItemView.
		holder.itemView.isEnabled = enabled
	}

	fun setItemsEnabled(enabled: Boolean) {
		this.enabled = enabled
		// Rebinds the whole list so every visible button picks up the new flag.
		notifyDataSetChanged()
	}

	fun setType(value: ConnectionType) {
		currentType = value
		refreshItems()
		notifyDataSetChanged()
	}

	/**
	 * Accepts any list, even one that doesn't match currentType; a later setType or refreshItems
	 * replaces it with the list built for the type.
	 */
	fun setItems(value: List<RemoteControlType>) {
		items = value
		notifyDataSetChanged()
	}

	fun refreshItems() {
		setItems(buildItems())
	}
}
