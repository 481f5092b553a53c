/*
 * Feeds a RecyclerView with five status cards (battery, diagnostic, tire pressure, maintenance,
 * ride usage), one card per ItemType. Each card's latest data is kept in its own field. A setter
 * stores the new value and calls notifyItemChanged on that card's position. RecyclerView then
 * calls onBindViewHolder, which picks a bind function by type; that function reads the field and
 * writes text, icon and color into the card. getItemViewType returns the enum ordinal, and
 * createItemView turns it back into the matching view class, so positions and view types both come
 * from itemTypes.
 */
package com.galmetia.uilibgtc.view.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.log.AppLog
import app.maintenance.BatteryCharge
import app.maintenance.BatteryInfo
import app.maintenance.HealthStatus
import app.maintenance.MaintenanceInfo
import app.maintenance.ObcAbnormal
import app.maintenance.RangeLevel
import app.maintenance.TpmsReport
import app.maintenance.Usage
import app.maintenance.UsageUnit
import app.maintenance.ZeroTpmsReport
import app.util.getTag as logTag
import com.galmetia.uilibgtc.R
import com.galmetia.uilibgtc.level.BatteryCapacityColors
import com.galmetia.uilibgtc.m.BatteryColorSets
import com.galmetia.uilibgtc.view.component.ActionItemBaseView
import com.galmetia.uilibgtc.view.component.ActionItemBaseView.ItemType
import com.galmetia.uilibgtc.view.component.ActionItemBaseView.ItemType.BATTERY
import com.galmetia.uilibgtc.view.component.ActionItemBaseView.ItemType.DIAGNOSTIC
import com.galmetia.uilibgtc.view.component.ActionItemBaseView.ItemType.MAINTENANCE
import com.galmetia.uilibgtc.view.component.ActionItemBaseView.ItemType.RIDESTATUS
import com.galmetia.uilibgtc.view.component.ActionItemBaseView.ItemType.TIREPRESSURE
import com.galmetia.uilibgtc.view.component.ActionItemView
import com.galmetia.uilibgtc.view.component.BatteryItemView
import com.galmetia.uilibgtc.view.component.DiagnosticItemView
import com.galmetia.uilibgtc.view.component.MaintenanceItemView
import com.galmetia.uilibgtc.view.component.RideStatusItemView
import com.galmetia.uilibgtc.view.component.TirePressureItemView
import androidx.core.view.ViewCompat
import java.text.DecimalFormat

class ActionItemAdapter : RecyclerView.Adapter<ActionItemAdapter.ActionItemViewHolder>() {
	var listener: ActionItemBaseView.ActionItemClickListener? = null

	/**
	 * This order sets the adapter positions and the positions each setter notifies. Entries must
	 * be distinct, because setters find a position with indexOf, which returns the first match, or
	 * -1 when the type is absent.
	 */
	private var itemTypes: List<ItemType> = listOf(
		ItemType.BATTERY,
		ItemType.DIAGNOSTIC,
		ItemType.TIREPRESSURE,
		ItemType.MAINTENANCE,
		ItemType.RIDESTATUS
	)

	/**
	 * Null means no report has arrived yet; the tire card shows the disabled text in pink until
	 * setTpmsStatus supplies one.
	 */
	private var tpmsStatus: TpmsReport? = null

	/**
	 * These defaults make every card show its placeholder state if it is bound before any setter
	 * runs.
	 */
	private var maintenanceStatus: MaintenanceInfo = MaintenanceInfo.NoData

	private var batteryState: BatteryInfo = BatteryInfo.NoBatteryData()
	private var diagnosticStatus: HealthStatus = HealthStatus.GOOD
	private var rideStatus: Usage = Usage.NoUsage()

	/**
	 * The holder is declared on ActionItemView, but onBindViewHolder only binds views that are
	 * ActionItemBaseView.
	 */
	class ActionItemViewHolder(actionItemView: ActionItemView) : RecyclerView.ViewHolder(actionItemView)

	/**
	 * This reverses getItemViewType: viewType is an ItemType ordinal, so it indexes values()
	 * directly, and an int outside the enum range throws ArrayIndexOutOfBoundsException.
	 */
	private fun createItemView(viewType: Int, parent: ViewGroup): ActionItemBaseView {
		val type = ItemType.values()[viewType]
		val view = when (type) {
			ItemType.BATTERY -> BatteryItemView(parent.context)
			ItemType.DIAGNOSTIC -> DiagnosticItemView(parent.context)
			ItemType.TIREPRESSURE -> TirePressureItemView(parent.context)
			ItemType.MAINTENANCE -> MaintenanceItemView(parent.context)
			ItemType.RIDESTATUS -> RideStatusItemView(parent.context)
		}
		view.layoutParams = FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.WRAP_CONTENT,
			Gravity.CENTER
		)
		view.tag = type.name
		// A fresh generated id gives each card instance a unique view id.
		view.id = ViewCompat.generateViewId()
		return view
	}

	override fun getItemCount() = itemTypes.size
	override fun getItemViewType(position: Int) = itemTypes[position].ordinal

	/**
	 * The value is truncated toward zero before formatting, so 12.9 becomes "12". The "#" pattern
	 * adds no decimals and no grouping.
	 */
	private fun formatMileage(mileage: Double): String {
		val format = DecimalFormat("#")
		return format.format(mileage.toInt())
	}

	/**
	 * Builds "value unit" and shrinks only the unit to 16 dip; the true argument means dip.
	 * indexOf finds the first occurrence of unit. For example, value "42" with unit "km" gives "42
	 * km", with the span covering indices 3 to 5.
	 */
	private fun buildUnitText(value: String, unit: String): Spannable {
		val unitSpan = AbsoluteSizeSpan(16, true)
		val sBuilder = SpannableStringBuilder().append(value).append(" ").append(unit)
		val startS = sBuilder.indexOf(unit)
		AppLog.debugTagged(logTag(), "unti string start")
		sBuilder.setSpan(unitSpan, startS, startS + unit.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
		return sBuilder
	}

	/**
	 * Checks run top to bottom. No report, a zero report, or both sensors invalid gives pink.
	 * Otherwise, a status on either wheel gives orange, and anything else gives green.
	 */
	private fun resolveTireColor(context: Context, report: TpmsReport?): Int =
		ContextCompat.getColor(
			context, when {
				report == null -> R.color.s_pink
				report is ZeroTpmsReport -> R.color.s_pink
				report.bothInvalid -> R.color.s_pink
				report.front.hasStatus() || report.rear.hasStatus() -> R.color.s_orange
				else -> R.color.s_green
			}
		)

	// Bind battery item
	private fun bindRangeText(view: TextView, colors: BatteryCapacityColors) {
		// colors maps the battery's RangeLevel to a string resource. A number is shown only when
		// that resource is i_battery_unit_capacity; otherwise the mapped resource's own text is
		// displayed.
		val capacity = batteryState.level
		val valueString = colors.valueFor(capacity)
		if (valueString == R.string.i_battery_unit_capacity) {
			// Copied to a local so the when branches can smart-cast it; a var property can't be
			// smart-cast.
			val state = batteryState
			// Level and charge states show capacity with the capacity unit. Any other state shows
			// truncated estimated mileage with the kilometer unit.
			val unitString = when (state) {
				is BatteryInfo.BatteryLevel, is BatteryCharge -> state.capacity.toString()
				else -> formatMileage(state.estimatedRidingMileage)
			}
			val unit = when (state) {
				is BatteryInfo.BatteryLevel, is BatteryCharge -> valueString
				else -> R.string.i_battery_unit_kilometer
			}
			view.text = buildUnitText(unitString, view.resources.getString(unit))

		} else {
			// update UI
			view.setText(valueString)
		}
	}

	/**
	 * The unit text comes from mediumColors keyed by level. LOW and ZERO show a "-- unit"
	 * placeholder instead of a distance. Other levels show truncated estimated mileage with a
	 * smaller unit, for example 37.6 becomes "37 unit".
	 */
	private fun bindBatteryDescription(view: TextView) {
		val unit = view.resources.getString(BatteryColorSets.mediumColors.valueFor(batteryState.level))
		val description: CharSequence = when (batteryState.level) {
			RangeLevel.LOW, RangeLevel.ZERO -> "-- $unit"
			else -> buildUnitText(formatMileage(batteryState.estimatedRidingMileage), unit)
		}
		view.text = description
	}

	/**
	 * Icon, subtitle, description and description color all come from the single batteryState
	 * snapshot taken below. Each when lists the same state cases, so a new BatteryInfo kind has to
	 * be handled in each of them.
	 */
	private fun bindBatteryItem(view: BatteryItemView) {
		AppLog.debugTagged(logTag(), "updateBattery : $batteryState")
		// This local copy lets the when branches smart-cast the state.
		val state = batteryState
		val capacity = state.level
		// icon
		view.iconView.setImageResource(
			when (state) {
				is BatteryCharge.FullCharged -> R.mipmap.ic_battery_full_charged
				is BatteryCharge.Charging -> BatteryColorSets.mediumHighColors.valueFor(capacity)
				is BatteryInfo.BatteryMileage, is BatteryInfo.BatteryLevel -> BatteryColorSets.highColors.valueFor(capacity)
				is BatteryInfo.NoBatteryData -> R.mipmap.ic_battery_no_data
				is ObcAbnormal.ObcError -> R.drawable.bg_item_action_normal
				is ObcAbnormal.ObcWarning -> R.drawable.bg_item_action_maintenance
				is ObcAbnormal.ObcNormal -> TODO()
			}
		)

		// subtitle
		view.subtitleView.visibility = if (state is BatteryInfo.NoBatteryData) View.GONE else View.VISIBLE
		// For NoBatteryData the subtitle is hidden, but its text is still set.
		view.subtitleView.setText(
			when (state) {
				is BatteryCharge.FullCharged -> R.string.i_battery_subtitle_empty
				is BatteryCharge.Charging -> BatteryColorSets.disabledColors.valueFor(state.level)
				is BatteryInfo.BatteryMileage -> R.string.i_battery_subtitle_kmh
				is BatteryInfo.BatteryLevel -> R.string.i_battery_subtitle_mileage
				is BatteryInfo.NoBatteryData -> R.string.i_battery_subtitle_mileage
				is ObcAbnormal.ObcError, is ObcAbnormal.ObcWarning -> R.string.i_battery_subtitle_warning
				is ObcAbnormal.ObcNormal -> TODO()
			}
		)

		// description
		val descriptionView = view.descriptionView

		// Charging formats through defaultColors and BatteryLevel through mediumLowColors, both
		// via bindRangeText. BatteryMileage uses bindBatteryDescription instead.
		when (state) {
			is BatteryCharge.FullCharged -> descriptionView.setText(R.string.i_battery_description_disabled)
			is BatteryCharge.Charging -> bindRangeText(descriptionView, BatteryColorSets.defaultColors)
			is BatteryInfo.BatteryMileage -> bindBatteryDescription(descriptionView)
			is BatteryInfo.BatteryLevel -> bindRangeText(descriptionView, BatteryColorSets.mediumLowColors)
			is BatteryInfo.NoBatteryData -> descriptionView.setText(R.string.i_battery_description_unknow)
			is ObcAbnormal.ObcError, is ObcAbnormal.ObcWarning -> descriptionView.setText(R.string.i_battery_description_warning)
			is ObcAbnormal.ObcNormal -> TODO()
		}

		// Every state except NoBatteryData gets green, including the warning and error states.
		val color = ContextCompat.getColor(
			descriptionView.context,
			if (state is BatteryInfo.NoBatteryData) R.color.s_pink else R.color.s_green
		)
		descriptionView.setTextColor(color)
	}

	// Bind diagnostic item
	private fun bindDiagnosticItem(view: ActionItemView) {
		// Only ABNORMAL changes this card. GOOD, and any other HealthStatus, shows the normal text
		// in green.
		val descriptionView: TextView = view.findViewById(R.id.tv_item_description)

		descriptionView.setText(
			if (diagnosticStatus == HealthStatus.ABNORMAL)
				R.string.i_diagnostic_description_abnormal
			else
				R.string.i_diagnostic_description_normal
		)

		val color = if (diagnosticStatus == HealthStatus.ABNORMAL) {
			ContextCompat.getColor(view.context, R.color.s_orange)
		} else {
			ContextCompat.getColor(view.context, R.color.s_green)
		}
		view.findViewById<TextView>(R.id.tv_item_description).setTextColor(color)
	}

	// Bind maintenance item
	private fun bindMaintenanceItem(view: ActionItemBaseView) {
		// This local copy lets the branches smart-cast info. Day and mileage maintenance print the
		// raw value and a unit; for example, value 30 gives "30 " followed by the day unit.
		// NoMaintenance uses the disabled subtitle. Every other case, NoData included, falls to
		// the else branch.
		val info = maintenanceStatus
		// subtitle
		when {
			info is MaintenanceInfo.DayMaintenance -> {
				view.subtitleView.setText(R.string.i_maintenance_subtitle)
				view.findViewById<TextView>(R.id.tv_item_description).text =
					"${info.value} ${view.resources.getString(R.string.i_maintenance_unit_day)}"
			}
			info is MaintenanceInfo.MileageMaintenance -> {
				view.subtitleView.setText(R.string.i_maintenance_subtitle)
				view.findViewById<TextView>(R.id.tv_item_description).text =
					"${info.value} ${view.resources.getString(R.string.i_maintenance_unit_kilometer)}"
			}
			info is MaintenanceInfo.NoMaintenance -> {
				view.subtitleView.setText(R.string.i_maintenance_subtitle_disabled)
				view.findViewById<TextView>(R.id.tv_item_description).setText(R.string.i_maintenance_description)
			}
			else -> {
				view.subtitleView.setText(R.string.i_maintenance_subtitle)
				view.findViewById<TextView>(R.id.tv_item_description).setText(R.string.i_item_description_disabled)
			}
		}
		// description
		val color = ContextCompat.getColor(
			view.context,
			if (info is MaintenanceInfo.NoData) R.color.s_pink else R.color.s_green
		)
		view.findViewById<TextView>(R.id.tv_item_description).setTextColor(color)
	}

	// Bind tire pressure item
	private fun bindTirePressureItem(view: ActionItemView) {
		// Copied to a local so the null check and the when branches can smart-cast it.
		val report = tpmsStatus
		if (report == null) {
			view.findViewById<TextView>(R.id.tv_item_description).setText(R.string.i_item_description_disabled)

		} else {
			val message = when (report) {
				is ZeroTpmsReport -> view.resources.getText(R.string.i_tire_description_zero)
				else -> when (report.bothInvalid) {
					true -> view.resources.getText(R.string.i_item_description_disabled)
					// Joins the formatted front value, the rear value and the kPa string into the
					// pattern "front / rear unit".
					false -> String.format(
						"%s / %s %s",
						report.front.formatValue(),
						report.rear.formatValue(),
						view.resources.getString(R.string.i_tire_description_kpa)
					)
				}
			}
			view.findViewById<TextView>(R.id.tv_item_description).text = message
		}

		val descriptionView: TextView = view.findViewById(R.id.tv_item_description)
		// The color comes from the same report through resolveTireColor, so text and color agree
		// on the null, zero and both-invalid cases.
		val color = resolveTireColor(view.context, tpmsStatus)
		descriptionView.setTextColor(color)
	}

	// Bind ride status item
	fun formatWithUnit(usage: Usage, unit: String): String =
		StringBuilder()
			.append(usage.value?.toInt() ?: 0)
			.append(' ')
			.append(unit)
			.toString()

	/**
	 * Usage values are truncated to Int, and a null value prints as 0. For example, 12.7 with AH
	 * gives "12 " followed by the Ah unit. NO_DATA shows the disabled text in pink.
	 */
	private fun bindRideStatusItem(view: ActionItemBaseView) {
		val descriptionView: TextView = view.descriptionView
		descriptionView.text = when (rideStatus.unit) {
			UsageUnit.AH -> formatWithUnit(rideStatus, descriptionView.resources.getString(R.string.i_ride_unit_ah))
			UsageUnit.KM -> formatWithUnit(
				rideStatus,
				descriptionView.resources.getString(R.string.i_ride_unit_km)
			)
			UsageUnit.NO_DATA -> descriptionView.resources.getString(R.string.i_item_description_disabled)
		}

		descriptionView.setTextColor(
			ContextCompat.getColor(
				descriptionView.context,
				if (rideStatus.unit == UsageUnit.NO_DATA) R.color.s_pink else R.color.s_green
			)
		)
	}


	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionItemViewHolder {
		val actionView = createItemView(viewType, parent)
		// The listener is read at click time, so a listener set after the views exist still
		// receives clicks; while it is null, clicks are dropped.
		actionView.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				AppLog.debugTagged(actionView.logTag(), "actionClickListener $listener")
				listener?.let { it.onClick(v) }
			}
		})
		return ActionItemViewHolder(actionView)
	}

	override fun onBindViewHolder(holder: ActionItemViewHolder, position: Int) {
		val view = holder.itemView
		// Views that aren't ActionItemBaseView are left unbound.
		if (view !is ActionItemBaseView) {
			return
		}
		when (itemTypes[position]) {
			// This cast holds because the viewType and the position come from the same itemTypes
			// entry, and createItemView builds a BatteryItemView for BATTERY.
			BATTERY -> bindBatteryItem(view as BatteryItemView)
			DIAGNOSTIC -> bindDiagnosticItem(view)
			TIREPRESSURE -> bindTirePressureItem(view)
			MAINTENANCE -> bindMaintenanceItem(view)
			RIDESTATUS -> bindRideStatusItem(view)
		}
	}

	/**
	 * Each setter redraws only its own card, at the position of its type in itemTypes.
	 */
	fun setBatteryState(value: BatteryInfo) {
		this.batteryState = value
		notifyItemChanged(itemTypes.indexOf(BATTERY))
	}

	fun setDiagnosticStatus(status: HealthStatus) {
		this.diagnosticStatus = status
		notifyItemChanged(itemTypes.indexOf(DIAGNOSTIC))
	}

	fun setMaintenanceStatus(value: MaintenanceInfo) {
		this.maintenanceStatus = value
		notifyItemChanged(itemTypes.indexOf(MAINTENANCE))
	}

	fun setTpmsStatus(report: TpmsReport?) {
		// Logs the old and new report before replacing the field.
		AppLog.debug("[ActionItemAdapter] ScooterTPMSStatus field $tpmsStatus, value $report")
		this.tpmsStatus = report
		notifyItemChanged(itemTypes.indexOf(TIREPRESSURE))
	}

	fun setRideStatus(value: Usage) {
		this.rideStatus = value
		notifyItemChanged(itemTypes.indexOf(RIDESTATUS))
	}
}
