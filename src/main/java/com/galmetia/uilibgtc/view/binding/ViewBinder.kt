/*
 * Pushes scooter state into views: battery, diagnostic, maintenance, TPMS and usage data go to an
 * ActionItemAdapter, and connection type and enablement go to a ControlBarAdapter. Other methods
 * build display text straight into text views, such as parking distance, elapsed update time,
 * remaining range and the status chips. Three of them (parking click, parking distance and
 * distance text) turn two Location2 values into a Distance category through
 * LocationHelper.distanceCategoryBetween and branch on it. BatteryColorSets maps a RangeLevel to
 * the string or color resource used in the battery texts. The private helpers batteryChipText and
 * bulletSpan serve only bindChipGroup.
 */
package com.galmetia.uilibgtc.view.binding

import android.content.Context
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BulletSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.helper.widget.Flow
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.api.EventListener
import app.log.AppLog
import app.maintenance.BatteryCharge
import app.maintenance.BatteryInfo
import app.maintenance.Distance
import app.maintenance.ElapsedTime
import app.maintenance.HealthStatus
import app.maintenance.Location2
import app.maintenance.MaintenanceInfo
import app.maintenance.ObcAbnormal
import app.maintenance.RangeLevel
import app.maintenance.TpmsReport
import app.maintenance.Usage
import app.maintenance.ZeroTpmsReport
import app.monitor.LocationHelper
import com.galmetia.uilibgtc.R
import scooter.domain.ElapsedTimeUnit
import scooter.domain.LockState
import scooter.domain.FindScooterMode
import scooter.domain.ScooterEvent
import app.util.dpToPx
import app.util.getLocationString
import app.util.getTag
import com.galmetia.uilibgtc.m.BatteryColorSets
import com.galmetia.uilibgtc.view.adapter.ActionItemAdapter
import com.galmetia.uilibgtc.view.adapter.ControlBarAdapter
import com.galmetia.uilibgtc.view.component.BatteryStateTextView
import com.galmetia.uilibgtc.view.component.FindScooterItemView
import com.galmetia.uilibgtc.view.component.ParkingBackground
import com.galmetia.uilibgtc.view.component.ParkingCard
import com.galmetia.uilibgtc.view.component.RemainDistanceTextView
import com.galmetia.uilibgtc.view.component.StandardItemView
import com.galmetia.uilibgtc.view.component.UpdateTimeTextView
import com.google.android.material.chip.ChipGroup
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import org.joda.time.DateTime

/**
 * Has no fields, so each bind method depends only on its arguments and the view's resources and
 * may be called again, in any order, whenever the source data changes.
 */
class ViewBinder {

    /**
     * Returns the value of the when: a StringBuilder for level, mileage and charge data, the plain
     * no-battery string for NoBatteryData, and null for anything else, including a null battery. A
     * null result makes bindChipGroup clear the battery chip's text.
     */
    private fun batteryChipText(context: Context, battery: BatteryInfo?): String? {
        return StringBuilder().run {
            when (battery) {
                is BatteryInfo.BatteryMileage, is BatteryInfo.BatteryLevel -> {
                    append(context.getString(R.string.batteryPrefix)).append(" ")

                    // lowColors picks the text resource for the level. Only valueFormatText gets
                    // the numeric capacity in front of it: capacity 57 gives the prefix, a space,
                    // "57", then that text.
                    val textRes = BatteryColorSets.lowColors.valueFor(battery!!.level)
                    if (textRes == R.string.valueFormatText) {
                        append(battery.capacity.toString())
                    }
                    append(context.getString(textRes))
                }
                is BatteryCharge -> {
                    append(context.getString(R.string.chargeText))
                }
                is BatteryInfo.NoBatteryData -> {
                    context.getString(R.string.noBatteryText)
                }
                else -> null
            }?.toString()
        }
    }

    // the bullet radius is only supported from API 28
    private fun bulletSpan(context:Context ,gapWidth : Int = 2, @androidx.annotation.ColorRes colorId:Int = R.color.bullet_default, bullRadius:Int = 4):BulletSpan{
        // The gap and radius arguments are pixel values, and callers convert them from dp. Below
        // API 28 the radius argument is ignored and the platform's default bullet size is used.
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            BulletSpan(gapWidth, ContextCompat.getColor(context,colorId), bullRadius)
        }else{
            BulletSpan(gapWidth, ContextCompat.getColor(context,colorId))
        }
    }


    /**
     * The listener keeps the gtu flag and both locations from the time of binding, so the card
     * must be bound again when either location changes, or clicks will act on stale values.
     */
    fun bindParkingCardClick(parkingCard: ParkingCard, gtu: Boolean, navToScooter: EventListener, parkingLocation: Location2?, userLocation: Location2?) {
        AppLog.debugTagged(getTag(this), "setupParkingCardClickEvent gtu<$gtu> parking<$parkingLocation> user<$userLocation>")
        parkingCard.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (gtu) {
                    // in gtu status, navigate directly
                    navToScooter.handleEvent(parkingLocation)
                } else {
                    // not in gtu status, navigate only when the distance is known
                    val distance = LocationHelper.distanceCategoryBetween(userLocation, parkingLocation)
                    AppLog.debugTagged(getTag(this@ViewBinder), "setupParkingCardClickEvent distance : $distance")
                    when (distance) {
                        is Distance.UnknownDistance -> { }

                        else -> { navToScooter.handleEvent(parkingLocation) }
                    }
                }
            }
        })
    }

    /**
     * An abnormal OBC state takes precedence, so the adapter shows the ObcAbnormal value instead
     * of the battery data whenever it is not ObcNormal.
     */
    fun bindBatteryState(recyclerView: RecyclerView, batteryStatus: BatteryInfo, obcAbnormal: ObcAbnormal) {
        (recyclerView.adapter as? ActionItemAdapter)?.setBatteryState(when (obcAbnormal) {
            is ObcAbnormal.ObcNormal -> { batteryStatus }
            // when obc is abnormal, use obcAbnormal instead
            else -> { obcAbnormal }
        })
    }

    fun bindDiagnosticStatus(recyclerView: RecyclerView, diagnosticStatus: HealthStatus) {
        (recyclerView.adapter as? ActionItemAdapter)?.setDiagnosticStatus(diagnosticStatus)
    }

    fun bindMaintenanceStatus(recyclerView: RecyclerView, maintenanceInfo: MaintenanceInfo) {
        (recyclerView.adapter as? ActionItemAdapter)?.setMaintenanceStatus(maintenanceInfo)
    }

    /**
     * isTPMSInstall is evaluated on every bind. When it returns false, the adapter gets an empty
     * ZeroTpmsReport whatever tpmsReport holds. When it returns true, a null report is passed
     * through unchanged.
     */
    fun bindTpmsStatus(recyclerView: RecyclerView, tpmsReport: TpmsReport?, isTPMSInstall:()->Boolean) {
        (recyclerView.adapter as? ActionItemAdapter)?.setTpmsStatus(if(isTPMSInstall()) { tpmsReport } else { ZeroTpmsReport() })
    }

    fun bindUsage(recyclerView: RecyclerView, usage: Usage) {
        (recyclerView.adapter as? ActionItemAdapter)?.setRideStatus(usage)
    }

    /**
     * The color comes from zeroColors and the text from lowColors, both keyed by the same
     * RangeLevel, so one level can select a color and a text independently. The capacity number
     * appears only for the valueFormatText resource.
     */
    fun bindBatteryText(batteryStateTextView: BatteryStateTextView, battery: BatteryInfo) {
        battery.level.run rangeLevel@{
            val textColorRes = BatteryColorSets.zeroColors.valueFor(this)
            val textRes = BatteryColorSets.lowColors.valueFor(this)
            batteryStateTextView.apply {
                batteryStateTextView.resources.run {
                    val preText = getString(R.string.batteryPrefix) + " "
                    text = if (textRes == R.string.valueFormatText) { "$preText ${battery.capacity} ${getString(textRes)}" } else { preText + " " + getString(textRes) }
                }
                setTextColor(ContextCompat.getColor(batteryStateTextView.context, textColorRes))
            }
        }
    }

    fun bindControlType(recyclerView: RecyclerView, controlItemType: ControlBarAdapter.ConnectionType) {
        // A NONE connection type hides the whole control bar, and any other type makes it visible.
        // The type is forwarded to the adapter in both cases.
        recyclerView.visibility = if (controlItemType == ControlBarAdapter.ConnectionType.NONE) View.GONE else View.VISIBLE
        (recyclerView.adapter as? ControlBarAdapter)?.setType(controlItemType)
    }

    fun bindItemsEnabled(recyclerView: RecyclerView, enabled: Boolean) {
        (recyclerView.adapter as? ControlBarAdapter)?.setItemsEnabled(enabled)
    }

    // the vertical gap depends on whether finding the scooter is supported
    fun bindFindScooterGap(findScooterFrame: Flow, findScooterMode: FindScooterMode) {
        // get gap
        val gap = findScooterFrame.resources.getDimensionPixelSize(
                when (findScooterMode) {
                    // Only NOT_SUPPORT uses the unsupported gap; every other FindScooterMode value
                    // uses the normal gap.
                    FindScooterMode.NOT_SUPPORT -> R.dimen.findScooterGapUnsupported
                    else -> R.dimen.findScooterGap
                }
        )
        // set gap
        findScooterFrame.setVerticalGap(gap)
        AppLog.debugTagged(getTag(findScooterFrame), "parking_card_description gap Dimension <$gap>")
    }

    /**
     * The button is enabled only when the caller allows it, the last event is Lock, and the lock
     * state is not OPEN. A null lockState counts as not open.
     */
    fun bindFindScooterButton(remoteControlButton: FindScooterItemView, enabled: Boolean, scooterEvent: ScooterEvent?, lockState: LockState?) = run {
        AppLog.debugTagged(getTag(this), "updateFindScooterButtonConnectStatus")
        remoteControlButton.isEnabled = enabled && scooterEvent == ScooterEvent.Lock && lockState != LockState.OPEN
    }

    fun bindRemoteButton(remoteControlButton: StandardItemView, enabled: Boolean) {
        remoteControlButton.isEnabled = enabled
    }

    /**
     * ElapsedTime.fromTime chooses the unit and the count. A count of exactly one uses the
     * singular string, so 3 minutes renders as "3 " followed by minutesText. currentTime appears
     * only in the log line.
     */
    fun bindUpdateTime(updateTimeTextView: UpdateTimeTextView, gtu: Boolean?, updateTime: DateTime?, currentTime: DateTime?) {
        AppLog.debugTagged(getTag(this), "currentTime $currentTime")

        updateTimeTextView.resources.run {
            ElapsedTime.fromTime(updateTime).apply {
                when (type) {
                    ElapsedTimeUnit.SECOND -> updateTimeTextView.setText(R.string.justNowText)
                    ElapsedTimeUnit.MINUTE -> updateTimeTextView.setText( if (value == 1L) getText(R.string.oneMinuteText) else "$value ${getText(R.string.minutesText)}")
                    ElapsedTimeUnit.HOUR -> updateTimeTextView.setText( if (value == 1L) getText(R.string.oneHourText) else "$value ${getText(R.string.hoursText)}")
                    // One day shows the yesterday text. Any larger day count shows the absolute
                    // update date instead of a count.
                    ElapsedTimeUnit.DAY -> updateTimeTextView.setText(
                        if (value == 1L) {
                            getText(R.string.yesterdayText)
                        } else {
                            // SimpleDateFormat formats with the device's default locale and time
                            // zone, so the printed date follows the phone's settings.
                            val dateFormat = SimpleDateFormat("yyyy/MM/dd")
                            dateFormat.format(updateTime!!.toDate())
                        }
                    )
                    ElapsedTimeUnit.UNKNOWN -> updateTimeTextView.setText(getText(R.string.unknownTimeText))
                }
            }
        }

    }

    fun bindParkingBackground(parkingBackground: ParkingBackground, active: Boolean) {
        // change background image
        parkingBackground.run {
            // The image and the card height switch together on the same flag, so the on and off
            // backgrounds always go with their matching heights.
            setImageResource( if (active) { R.drawable.bg_parking_on } else { R.drawable.bg_parking_off } )
            // change location card height
            val params = layoutParams.apply {
                height = resources.getDimensionPixelSize(if (active) { R.dimen.parkingHeightActive } else { R.dimen.parkingHeightInactive })
            }
            // Assigning layoutParams back, rather than only mutating the object, makes the view
            // request a new layout so the height change takes effect.
            layoutParams = params
        }
    }

    /**
     * gtu is compared with true, so a null gtu is treated like false and the distance branch is
     * used.
     */
    fun bindParkingDistance(textView: TextView, gtu: Boolean?, parkingLocation: Location2?, userLocation: Location2?) {
        AppLog.debugTagged(getTag(this), "updateParkingDistance gtu<$gtu>, parkingLocation<$parkingLocation>, userLocation<$userLocation>")
        textView.resources.run {
            textView.setText (
                    // set show parking location description or distance refer to gtu status
                    if (true == gtu) {
                        // in gtu status, show the parking location description
                        var showText: CharSequence? = parkingLocation?.getLocationString(textView.context)?.takeIf { it.isNotEmpty() }

                        // check the information is exist
                        (showText ?: getString(R.string.unknownText))

                    } else {
                        // not in gtu status, show the distance to the parking location

                        val distance = LocationHelper.distanceCategoryBetween(userLocation, parkingLocation)
                        AppLog.debugTagged(getTag(this@ViewBinder), "distance : ${distance}")
                        // Kilometer and mileage categories render the distance value, its unit, a
                        // space and the suffix. The estimated and unknown categories show fixed
                        // text with no number.
                        when(distance){
                            is Distance.KilometerDistance -> {
                                "${distance.distance}${getString(R.string.kilometerUnit)} ${getString(R.string.distanceSuffix)}"
                            }
                            is Distance.MileageDistance -> {
                                "${distance.distance}${getString(R.string.mileUnit)} ${getString(R.string.distanceSuffix)}"
                            }
                            is Distance.EstimatedDistance ->{
                                getString(R.string.estimatedText)
                            }
                            is Distance.UnknownDistance ->{
                                getString(R.string.unknownText)
                            }
                        }
                    }
            )

        }
    }

    fun bindRemainDistance(textView: RemainDistanceTextView, battery: BatteryInfo) {
        // unknownColors supplies the text that follows the number, and for the UNKNOWN level it
        // supplies the whole text.
        val textRes = BatteryColorSets.unknownColors.valueFor(battery.level)
        textView.resources.run {
                // The mileage is cut to an Int before formatting, so 12.7 shows as "12" rather
                // than being rounded up.
                val decimalFormat = DecimalFormat("0")

                textView.text = when(battery.level) {
                    RangeLevel.LOW,
                    RangeLevel.ZERO,
                    RangeLevel.HIGH,
                    RangeLevel.MEDIUM_HIGH,
                    RangeLevel.MEDIUM,
                    RangeLevel.MEDIUM_LOW -> {
                        "${getString(R.string.remainingPrefix)} "+
                            "${decimalFormat.format(battery.estimatedRidingMileage.toInt())} " +
                            getString(textRes)

                    }
                    // Every RangeLevel is listed, so the when covers all values. Only UNKNOWN
                    // omits the remaining prefix and the number.
                    RangeLevel.UNKNOWN -> {
                        getString(textRes)
                    }
                }
        }
    }

    /**
     * A null prefix adds nothing. Estimated and unknown distances add no distance part, so the
     * text may be just the prefix or empty.
     */
    fun bindDistanceText(textView: TextView, prefix: String?, userLocation: Location2?, parkingLocation: Location2?) {
        textView.resources.run {
            textView.text = StringBuilder().run {
                prefix?.also { append(prefix) }

                val distance = LocationHelper.distanceCategoryBetween(userLocation, parkingLocation)
                when (distance) {
                    is Distance.KilometerDistance -> {
                        append(" / ")
                        append(distance.distance)
                        append(getString(R.string.kilometerUnit))
                    }
                    is Distance.MileageDistance -> {
                        append(" / ")
                        append(distance.distance)
                        append(getString(R.string.mileUnit))
                    }
                    else -> {
                        // The else branch returns the builder unchanged, so every branch of the
                        // when yields the StringBuilder that becomes the text.
                        this
                    }
                }
            }
        }
    }

    /**
     * In alert mode only the TPMS chip is visible. Otherwise the lock, trunk and battery chips are
     * visible and the TPMS chip is hidden.
     */
    fun bindChipGroup(chipGroup: ChipGroup, scooterEvent: ScooterEvent?, trunkState: LockState, battery: BatteryInfo?, tpmsInstalled: Boolean, tpmsAlert: Boolean) {

        chipGroup.resources.apply {
            // 是否顯示告警
            @StringRes val alertResId: Int = if (!tpmsInstalled && !tpmsAlert) {
                // When TPMS is neither installed nor alerting, the "none" text still counts as an
                // alert, which hides the other three chips.
                R.string.chipNoneText
            } else if (scooterEvent == ScooterEvent.UNKNOWN && trunkState == LockState.UNKNOWN && battery is BatteryInfo.NoBatteryData) {
                // The alert text is chosen only when the event, the trunk state and the battery
                // data are all unknown at once.
                R.string.chipAlertText
            } else {
                -1
            }
            // -1 marks the case with no alert, so showAlert is false only when neither condition
            // above matched.
            val showAlert = alertResId != -1

            // 胎壓狀態
            chipGroup.findViewById<TextView>(R.id.tpmsChip)?.apply {
                // Without an alert the TPMS text is cleared, and the visibility step below hides
                // the chip.
                this.text = (if (showAlert) getText(alertResId) else "")
            }

            // An 8dp gap and a 4dp radius are converted to pixels once. The same span object then
            // marks both the trunk chip and the battery chip.
            val bulletIcon = bulletSpan(chipGroup.context, dpToPx(8), bullRadius = dpToPx(4))

            // 車體狀態
            chipGroup.findViewById<TextView>(R.id.lockChip)?.apply {
                // Any event other than UNKNOWN or Lock, including null, shows the unlocked text.
                val stateRes = when (scooterEvent) {
                    ScooterEvent.UNKNOWN -> {
                        getText(R.string.lockUnknownText)
                    }
                    ScooterEvent.Lock -> {
                        getText(R.string.lockedText)
                    }
                    else -> {
                        getText(R.string.unlockedText)
                    }
                }
                this.text = stateRes
            }

            // 車廂狀態
            chipGroup.findViewById<TextView>(R.id.trunkChip)?.apply {
                val trunkSpanner = SpannableStringBuilder()
                // Any trunk state other than UNKNOWN or OPEN shows the closed text.
                val trunkRes = when (trunkState) {
                    LockState.UNKNOWN -> {
                        getText(R.string.trunkUnknownText)
                    }
                    LockState.OPEN -> {
                        getText(R.string.trunkOpenText)
                    }
                    else -> {
                        getText(R.string.trunkClosedText)
                    }
                }
                // The span covers the whole appended text, so the bullet is drawn before the chip
                // label.
                trunkSpanner.append(trunkRes)
                    .setSpan( bulletIcon, 0, trunkSpanner.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE )
                this.text = trunkSpanner
            }

            // 電量狀態
            chipGroup.findViewById<TextView>(R.id.batteryChip)?.apply {
                val batterySpanner = SpannableStringBuilder()
                val batteryColor = BatteryColorSets.mediumLowColors
                // A null chip text leaves the builder empty, which the check below turns into
                // cleared text without a bullet.
                batteryChipText(this.context, battery)?.let { batterySpanner.append(it) }

                if (batterySpanner.isEmpty()) {
                    this.text = null
                } else {
                    batterySpanner.setSpan( bulletIcon, 0, batterySpanner.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE )
                    this.text = batterySpanner
                }
            }

            // Visibility is set after the texts are filled in, so all four chips switch together
            // from the one showAlert value.
            chipGroup.findViewById<TextView>(R.id.tpmsChip)?.apply {
                visibility = (if (showAlert) { View.VISIBLE } else { View.GONE })
            }

            chipGroup.findViewById<TextView>(R.id.lockChip)?.apply {
                visibility = (if (!showAlert) { View.VISIBLE } else { View.GONE })
            }
            chipGroup.findViewById<TextView>(R.id.trunkChip)?.apply {
                visibility = (if (!showAlert) { View.VISIBLE } else { View.GONE })
            }
            chipGroup.findViewById<TextView>(R.id.batteryChip)?.apply {
                visibility = (if (showAlert) { View.GONE } else { View.VISIBLE })
            }
        }

    }
}
