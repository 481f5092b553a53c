/*
 * Home-screen widget provider for the info widgets, refreshed two ways: an UPDATE broadcast whose
 * updateType extra is INFO, and PeriodUpdateWorker runs, which WorkManager starts on the schedule
 * set in ControlWidget.onEnabled. Both paths call updateInfoWidget for each id WidgetHelper
 * reports for this class. onReceive goes through onUpdate, while the worker uses the companion's
 * updateWidgets, which needs no provider instance.
 */
package com.galmetia.smartclient.appwidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.util.getTag
import app.log.AppLog

class InfoWidget : AppWidgetProvider() {

    override fun onEnabled(context: Context) {
        AppLog.debugTagged(getTag(), "onEnabled")
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        AppLog.debugTagged(getTag(), "onReceive $intent, extra ${intent.extras}")
        // Refresh only when the update broadcast targets the info widgets
        if ("com.galmetia.smartclient.appwidget.UPDATE" == intent.action && intent.hasExtra("updateType")) {
            intent.extras
                ?.getString("updateType")
                ?.let {
                    if (it.contentEquals(WidgetHelper.UpdateType.INFO.name)) {
                        getWidgetIds(context)?.let {
                            val appWidgetManager: AppWidgetManager =
                                AppWidgetManager.getInstance(context)
                            onUpdate(context, appWidgetManager, it)
                        }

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
            updateInfoWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onDisabled(context: Context) {
        // Nothing to clean up when the last widget is disabled
    }

    /**
     * Background worker that refreshes every info widget on each run and returns success whenever
     * updateWidgets returns normally, so WorkManager does not retry it.
     */
    class PeriodUpdateWorker(appContext: Context, workerParams: WorkerParameters) :
        Worker(appContext, workerParams) {

        override fun doWork(): Result {
            AppLog.debugTagged(getTag(), "doWork ${System.currentTimeMillis()}")
            // Update all info widgets.
            val context = applicationContext
            updateWidgets(context)
            // Indicate whether the work finished successfully with the Result
            return Result.success()
        }
    }

    companion object {
        fun getWidgetIds(context: Context) = WidgetHelper.getWidgetIds(context, InfoWidget::class.java)

        /**
         * Ids are looked up fresh on each call, so widgets added or removed since the last run are
         * picked up; with an empty array nothing is drawn.
         */
        fun updateWidgets(context: Context) {
            AppLog.debugTagged(getTag(), "update ${getWidgetIds(context)}")
            getWidgetIds(context).forEach { appWidgetId ->
                updateInfoWidget(context, AppWidgetManager.getInstance(context), appWidgetId)
            }
        }
    }
}
