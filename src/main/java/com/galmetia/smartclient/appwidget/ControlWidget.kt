/*
 * Home-screen widget provider that redraws its widgets when an UPDATE broadcast names the CONTROL
 * type, and that schedules periodic refresh work when the first instance is placed. onReceive lets
 * the base class dispatch system broadcasts first, then filters the custom action and extra,
 * fetches all current ids through WidgetHelper and passes them to onUpdate, which calls
 * updateControlWidget per id.
 */
package com.galmetia.smartclient.appwidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.util.getTag
import app.log.AppLog
import java.util.concurrent.TimeUnit

class ControlWidget : AppWidgetProvider() {

    /**
     * Runs when the first ControlWidget is added; cancelling by tag before enqueueing leaves a
     * single periodic request carrying that tag.
     */
    override fun onEnabled(context: Context) {
        // Replace any scheduled refresh with a new periodic one for the info widgets
        WorkManager.getInstance(context).apply {
            cancelAllWorkByTag("javaClass")
            // WorkManager does not allow a periodic interval below 15 minutes, so this is the
            // shortest one available.
            PeriodicWorkRequest.Builder(
                InfoWidget.PeriodUpdateWorker::class.java,
                15,
                TimeUnit.MINUTES
            )
                .addTag("javaClass")
                .build().let(this::enqueue)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        AppLog.debugTagged(getTag(), "onReceive $intent")
        // Refresh only when the update broadcast targets the control widgets
        if ("com.galmetia.smartclient.appwidget.UPDATE" == intent.action && intent.hasExtra("updateType")) {
            intent.extras
                ?.getString("updateType")
                ?.let {
                    if (it.contentEquals(WidgetHelper.UpdateType.CONTROL.name)) {
                        // goAsync keeps the broadcast alive until finish is called; the update
                        // here runs synchronously in between, so finish is reached only after it
                        // returns.
                        val result = goAsync()
                        getWidgetIds(context)?.let {
                            val appWidgetManager: AppWidgetManager =
                                AppWidgetManager.getInstance(context)
                            onUpdate(context, appWidgetManager, it)
                        }
                        result.finish()
                    }
                }
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // There may be multiple widgets active, so update all of them
        appWidgetIds.forEach { appWidgetId ->
            AppLog.debugTagged(getTag(), "onUpdate $appWidgetId")
            updateControlWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onDisabled(context: Context) {
        // Nothing to clean up when the last widget is disabled
    }

    companion object {
        fun getWidgetIds(context: Context) = WidgetHelper.getWidgetIds(context, ControlWidget::class.java)
    }
}
