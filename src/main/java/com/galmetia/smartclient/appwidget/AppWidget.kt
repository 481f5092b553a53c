/*
 * Fills the RemoteViews for two home-screen widgets: a control widget and an info widget. The
 * top-level helpers turn battery, usage and sync-time data into text, colors, icons and
 * PendingIntents. updateControlWidget and updateInfoWidget read the first value of each
 * WidgetDataRepository flow on a background coroutine, fill a fresh RemoteViews and push it
 * through AppWidgetManager. Both show only the sign-in button while the login status says not
 * logged in. LevelMapper's range buckets decide battery text, color and icon, so all three move
 * together.
 */
package com.galmetia.smartclient.appwidget

import android.app.PendingIntent
import android.app.PendingIntent.FLAG_UPDATE_CURRENT
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Typeface.BOLD
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.RemoteViews
import androidx.core.content.res.ResourcesCompat
import app.log.AppLog
import com.galmetia.smartclient.R
import app.maintenance.BatteryCharge
import app.maintenance.BatteryInfo
import app.maintenance.RangeLevel.*
import app.maintenance.ElapsedTime
import app.maintenance.LevelMapper
import app.maintenance.Usage
import app.monitor.PendingIntentUtil
import scooter.domain.ElapsedTimeUnit
import kotlin.properties.Delegates
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime

/**
 * The ranges that show a raw number here are exactly the ones isLowBatteryLevel reports, so
 * buildBatterySpannable adds the percent suffix only after a number and never after a word.
 */
fun getBatteryLevelText(res: Resources, level: Int): String {
    return when (LevelMapper.toRangeLevel(level)) {
        HIGH, MEDIUM_HIGH -> res.getString(R.string.widget_battery_level_high)
        MEDIUM -> res.getString(R.string.widget_battery_level_medium)
        // Only the lower ranges show the raw number. Higher ranges show a word, and UNKNOWN shows
        // the no-data text.
        MEDIUM_LOW, LOW, ZERO -> level.toString()
        UNKNOWN -> res.getString(R.string.widget_battery_level_no_data)
    }
}

/**
 * The result colors the whole text built by buildBatterySpannable. MEDIUM_LOW and LOW share one
 * color, while ZERO gets its own critical color.
 */
fun getBatteryColorRes(level: Int): Int {
    return when (LevelMapper.toRangeLevel(level)) {
        HIGH, MEDIUM_HIGH -> R.color.widget_battery_high
        MEDIUM -> R.color.widget_battery_medium
        MEDIUM_LOW, LOW -> R.color.widget_battery_low
        ZERO -> R.color.widget_battery_critical
        UNKNOWN -> R.color.widget_battery_no_data
    }
}

/**
 * Any battery that is not BatteryCharge.FullCharged gets the charging text. updateBattery calls
 * this only after checking for BatteryCharge.
 */
fun getChargingText(res: Resources, battery: BatteryInfo): String {
    return res.getString(
        if (battery is BatteryCharge.FullCharged) {
            R.string.widget_battery_level_full_charged
        } else {
            R.string.widget_battery_level_charging
        }
    )
}

fun buildBatterySpannable(context: Context, battery: BatteryInfo): SpannableStringBuilder {
    val res = context.resources
    // 電池資訊
    val level = battery.capacity
    val batteryText = getBatteryLevelText(res, level)
    val builder = SpannableStringBuilder(batteryText)

    // 數字電量後附加縮小的文字
    if (isLowBatteryLevel(level)) {
        builder.append(" ")
        // The suffix gets a RelativeSizeSpan below 1, so it draws smaller than the number. For
        // example, a low-range level of 12 becomes "12", a space, then the smaller percent string.
        builder.append(res.getString(R.string.widget_battery_percent), RelativeSizeSpan(0.64285714285714f), SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    // 顯示顏色
    val colorValue: Int = ResourcesCompat.getColor(res, getBatteryColorRes(level), context.theme)
    // The span is set after the append, so the color covers the suffix as well as the number.
    builder.setSpan(ForegroundColorSpan(colorValue), 0, builder.length, SPAN_EXCLUSIVE_EXCLUSIVE)
    return builder
}

/**
 * The request code is the caller's view id, so each view keeps its own PendingIntent.
 * FLAG_UPDATE_CURRENT makes a repeat call with the same id refresh the existing intent's extras.
 */
fun getBroadcastPendingIntent(context: Context, requestCode: Int, intent: Intent): PendingIntent {
    return PendingIntentUtil.getActivity(context, requestCode, intent, FLAG_UPDATE_CURRENT)
}

/**
 * The default request code is the info layout's id, which keeps it apart from the sign-in button's
 * PendingIntent.
 */
fun getMainPendingIntent(context: Context, widgetId: Int = R.id.layout_info): PendingIntent {
    return getBroadcastPendingIntent(context, widgetId, WidgetHelper.createInfoIntent(context))
}

/**
 * The default request code is the sign-in button's id, matching the view this intent is attached
 * to.
 */
fun getControlPendingIntent(context: Context, widgetId: Int = R.id.btn_sign_in): PendingIntent {
    return getBroadcastPendingIntent(context, widgetId, WidgetHelper.createSignInIntent(context))
}

fun getBatteryIconRes(battery: BatteryInfo): Int {
    // FullCharged is checked before Charging, and both are checked before BatteryLevel. Any other
    // BatteryInfo falls to the no-data icon.
    return when {
        (battery is BatteryCharge.FullCharged) -> R.drawable.ic_widget_battery_charged
        (battery is BatteryCharge.Charging) -> R.drawable.ic_widget_battery_charging
        (battery is BatteryInfo.BatteryLevel) -> {
            // HIGH and MEDIUM_HIGH get separate icons here, though text and color treat them
            // alike.
            when (LevelMapper.toRangeLevel(battery.capacity)) {
                HIGH -> R.drawable.ic_widget_battery_full
                MEDIUM_HIGH -> R.drawable.ic_widget_battery_high
                MEDIUM -> R.drawable.ic_widget_battery_medium
                MEDIUM_LOW -> R.drawable.ic_widget_battery_low
                LOW -> R.drawable.ic_widget_battery_very_low
                ZERO -> R.drawable.ic_widget_battery_empty
                UNKNOWN -> R.drawable.ic_widget_battery_no_data
            }
        }
        else -> R.drawable.ic_widget_battery_no_data
    }
}

fun getControlIntent(context: Context, id: Int, enable: Boolean): Intent {
    // Only the three control buttons get a real intent, and only while enable is true. Every other
    // case, including a disabled button, yields an Intent with no action or component, so the view
    // still gets a click handler.
    return when {
        enable && id == R.id.btn_open_trunk -> WidgetHelper.createControlIntent(context, WidgetHelper.ControlType.OPEN_TRUNK)
        enable && id == R.id.btn_lock -> WidgetHelper.createControlIntent(context, WidgetHelper.ControlType.LOCK)
        enable && id == R.id.btn_unlock -> WidgetHelper.createControlIntent(context, WidgetHelper.ControlType.UNLOCK)
        else -> Intent()
    }
}

fun buildUsageText(res: Resources, usage: Usage): SpannableStringBuilder {
    val usageText = SpannableStringBuilder(res.getString(R.string.widget_riding_history))

    // 顯示空白
    usageText.append(" ")

    // 顯示里程 Bold
    val usageValue = usage.value?.let { if (it != -1f) it.toString() else "---" } ?: "---"
    // The start index is read before append runs, because Kotlin evaluates arguments left to
    // right, so the bold span covers exactly the value. A null or -1 value shows "---". Example: a
    // value of 12.5 gives the label, a space, a bold "12.5", a space, then the unit.
    usageText.setSpan(
        StyleSpan(BOLD),
        usageText.length,
        usageText.append(usageValue).length,
        SPAN_INCLUSIVE_EXCLUSIVE
    )

    // 顯示空白
    usageText.append(" ")

    // 顯示里程單位
    val usageUnitText = res.getString(
        if (usage is Usage.AHUsage) R.string.widget_unit_ah else R.string.widget_unit_km
    )
    // The unit is Ah only for Usage.AHUsage and km for every other Usage.
    usageText.append(usageUnitText)
    return usageText
}

fun getLastSyncText(res: Resources, lastUpdate: DateTime?): CharSequence {
    // The nullable time goes to ElapsedTime.fromTime as it is, and an UNKNOWN unit yields an empty
    // string.
    val elapsedTime = ElapsedTime.fromTime(lastUpdate)
    return when (elapsedTime.type) {
        ElapsedTimeUnit.SECOND -> res.getString(R.string.widget_last_sync_just_now)
        ElapsedTimeUnit.DAY -> {
            // A count of exactly 1 uses the singular resource. Any other count is prefixed, so 3
            // becomes "3 " plus the days-ago text. Putting getText into a string template turns it
            // into a plain String, which drops any styling.
            if (elapsedTime.value == 1L) {
                res.getText(R.string.widget_last_sync_a_day_ago)
            } else {
                "${elapsedTime.value} ${res.getText(R.string.widget_last_sync_days_ago)}"
            }
        }
        ElapsedTimeUnit.HOUR -> {
            if (elapsedTime.value == 1L) {
                res.getText(R.string.widget_last_sync_an_hour_ago)
            } else {
                "${elapsedTime.value} ${res.getText(R.string.widget_last_sync_hours_ago)}"
            }
        }
        // Minutes have no singular branch, so 1 shows as "1 " plus the minutes-ago text.
        ElapsedTimeUnit.MINUTE -> "${elapsedTime.value} ${res.getText(R.string.widget_last_sync_minutes_ago)}"
        ElapsedTimeUnit.UNKNOWN -> ""
    }
}

fun setControlClickIntent(context: Context, remoteViews: RemoteViews, id: Int, enable: Boolean) {
    // Each button's own id is its request code, so the three control buttons do not overwrite each
    // other's PendingIntent.
    remoteViews.setOnClickPendingIntent(id, getBroadcastPendingIntent(context, id, getControlIntent(context, id, enable)))
}

fun isCharging(battery: BatteryInfo): Boolean = battery is BatteryInfo.BatteryLevel

fun isLowBatteryLevel(level: Int): Boolean {
    return when (LevelMapper.toRangeLevel(level)) {
        ZERO, LOW, MEDIUM_LOW -> true
        else -> false
    }
}

fun updateBattery(
    context: Context,
    views: RemoteViews,
    signedIn: Boolean,
    battery: BatteryInfo
) {
    run {
        // Returning from run leaves every battery view as the layout defines it.
        if (!signedIn) return@run
        AppLog.debugTagged("Widget", "updateBattery : ${battery}")
        views.setImageViewResource(R.id.iv_battery_icon, getBatteryIconRes(battery))
        // The spannable from buildBatterySpannable carries its own ForegroundColorSpan, which wins
        // over this view color for its text. This color therefore shows mainly on the charging
        // text.
        val textColor = ResourcesCompat.getColor(
            context.resources,
            if (battery is BatteryInfo.NoBatteryData) R.color.widget_battery_no_data else R.color.widget_text,
            context.theme
        )
        views.setTextColor(R.id.tv_battery_level, textColor)
        views.setTextColor(R.id.tv_battery_status, textColor)

        // The same text goes into both views, and the visibility calls below decide which view is
        // shown.
        val text = if (battery is BatteryCharge) getChargingText(context.resources, battery) else buildBatterySpannable(context, battery)
        views.setTextViewText(R.id.tv_battery_level, text)
        views.setTextViewText(R.id.tv_battery_status, text)
        views.setTextViewText(R.id.tv_battery_label, context.resources.getText(R.string.widget_battery_label))
        // isCharging is true only for BatteryInfo.BatteryLevel. That case shows the label and
        // level views, and every other state shows only the status view.
        val isCharging = isCharging(battery)
        views.setViewVisibility(R.id.tv_battery_label, if (isCharging) VISIBLE else GONE)
        views.setViewVisibility(R.id.tv_battery_level, if (isCharging) VISIBLE else GONE)
        views.setViewVisibility(R.id.tv_battery_status, if (isCharging) GONE else VISIBLE)
    }
}

fun updateControlWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
    val views = RemoteViews(context.packageName, R.layout.widget_control)
    // A notNull delegate throws IllegalStateException if read before it is set. Both values are
    // assigned inside runBlocking before any read.
    var isSignIn: Boolean by Delegates.notNull()
    var isConnected: Boolean by Delegates.notNull()

    // The function returns at once. The IO coroutine blocks its thread in runBlocking until each
    // flow emits its first value, one flow after the other, and only then builds and pushes the
    // views.
    GlobalScope.launch(Dispatchers.IO) {
        runBlocking {
            isSignIn = WidgetDataRepository.loginStatusFlow.first().isLogin
            isConnected = WidgetDataRepository.connectStatusFlow.first().isConnected
        }

        // 依登入狀態顯示控制區或登入按鈕
        views.setViewVisibility(R.id.layout_control, if (isSignIn) VISIBLE else GONE)
        views.setViewVisibility(R.id.btn_sign_in, if (!isSignIn) VISIBLE else GONE)

        if (isSignIn) {
            // 連線狀態提示
            views.setTextViewText(R.id.tv_connection_status, context.getText(
                if (isConnected) R.string.widget_connected else R.string.widget_disconnected
            ))

            // 查看車輛
            views.setOnClickPendingIntent(R.id.btn_open_map, getBroadcastPendingIntent(context, R.id.btn_open_map, WidgetHelper.createControlIntent(context, WidgetHelper.ControlType.OPEN_MAP)))
            // 開啟車廂
            views.setImageViewResource(R.id.btn_open_trunk, if (isConnected) R.drawable.ic_widget_trunk else R.drawable.ic_widget_trunk_disabled)
            // While disconnected, trunk, lock and unlock show disabled icons and get empty
            // intents. The map button above is wired whatever the connection state.
            setControlClickIntent(context, views, R.id.btn_open_trunk, isConnected)

            // 上鎖
            views.setImageViewResource(R.id.btn_lock, if (isConnected) R.drawable.ic_widget_lock else R.drawable.ic_widget_lock_disabled)
            setControlClickIntent(context, views, R.id.btn_lock, isConnected)

            // 解鎖
            views.setImageViewResource(R.id.btn_unlock, if (isConnected) R.drawable.ic_widget_unlock else R.drawable.ic_widget_unlock_disabled)
            setControlClickIntent(context, views, R.id.btn_unlock, isConnected)
        } else {
            // 連結登入按鈕
            views.setOnClickPendingIntent(R.id.btn_sign_in, getControlPendingIntent(context))
        }

        // Pushes the whole RemoteViews, replacing everything the widget showed before.
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }
}

fun updateInfoWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
    val views = RemoteViews(context.packageName, R.layout.widget_info)
    // battery and ridingHistory stay unset when not signed in. Reading them then would throw, so
    // every read below sits under isSignIn.
    var isSignIn: Boolean by Delegates.notNull()
    var battery: BatteryInfo by Delegates.notNull()
    var ridingHistory: Usage by Delegates.notNull()
    var lastSync: DateTime? = null

    GlobalScope.launch(Dispatchers.IO) {
        runBlocking {
            isSignIn = WidgetDataRepository.loginStatusFlow.first().isLogin
            // This early return skips the battery, history and sync flows entirely.
            if (!isSignIn) return@runBlocking
            battery = WidgetDataRepository.batteryStatusFlow.first()
            ridingHistory = WidgetDataRepository.ridingHistoryFlow.first()
            lastSync = WidgetDataRepository.lastUpdateTimeFlow.first()
        }

        // 依登入狀態顯示資訊區或登入按鈕
        views.setViewVisibility(R.id.layout_info, if (isSignIn) VISIBLE else GONE)
        views.setViewVisibility(R.id.btn_sign_in, if (!isSignIn) VISIBLE else GONE)

        if (isSignIn) {
            // 電量資訊
            updateBattery(context, views, isSignIn, battery)

            // 行程紀錄
            views.setTextViewText(R.id.tv_riding_history, buildUsageText(context.resources, ridingHistory))

            // 行程紀錄文字顏色
            val textColor = ResourcesCompat.getColor(
                context.resources,
                if ((ridingHistory.value ?: -1f) > 0) R.color.widget_text else R.color.widget_text_inactive,
                context.resources.newTheme()
            )
            // A null value counts as -1, so only a value above 0 gets the normal text color. The
            // color lookup uses a fresh newTheme() instead of context.theme.
            views.setTextColor(R.id.tv_riding_history, textColor)

            // 最後同步時間
            views.setTextViewText(R.id.tv_last_sync, getLastSyncText(context.resources, lastSync))
        }

        // 連結主畫面 || 連結登入
        views.setOnClickPendingIntent(
            if (!isSignIn) R.id.btn_sign_in else R.id.layout_info,
            if (isSignIn) getMainPendingIntent(context) else getControlPendingIntent(context)
        )

        // Signed in, the whole info layout opens the main intent. Otherwise only the sign-in
        // button is clickable, and it opens the sign-in intent.
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }
}
