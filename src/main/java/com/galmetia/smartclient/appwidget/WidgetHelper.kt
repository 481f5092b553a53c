/*
 * Builds the intents and extras that drive the app widgets and looks up their ids. Update intents
 * are explicit broadcasts to InfoWidget or ControlWidget, with an updateType extra that each
 * provider's onReceive compares against. Control intents target whatever class widgetClassProvider
 * returns, and that class stays null until setWidgetClassProvider is called.
 */
package com.galmetia.smartclient.appwidget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.log.AppLog

object WidgetHelper {

    private var widgetClassProvider: (() -> Class<out Any>)? = null

    @JvmStatic
    fun createInfoIntent(context: Context) = createControlIntent(context, ControlType.SHOW_INFO)

    @JvmStatic
    fun createSignInIntent(context: Context) = createControlIntent(context, ControlType.SIGN_IN)

    @JvmStatic
    fun createControlIntent(context: Context, controlType: ControlType) =
        Intent(context.applicationContext, widgetClassProvider?.invoke()).apply {
            action = "com.galmetia.smartclient.appwidget.DO"
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtras(createControlExtras(controlType))
        }

    @JvmStatic
    fun createControlExtras(controlType: ControlType) = Bundle().apply {
        putString("controlType", controlType.name)
    }

    @JvmStatic
    fun createUpdateIntent(context: Context, updateType: UpdateType) =
        when (updateType) {
            UpdateType.INFO -> Intent(context.applicationContext, InfoWidget::class.java)
            UpdateType.CONTROL -> Intent(context.applicationContext, ControlWidget::class.java)
        }.apply {
            action = "com.galmetia.smartclient.appwidget.UPDATE"
            putExtras(Bundle().apply {
                putString("updateType", updateType.name)
            })
        }

    @JvmStatic
    fun getWidgetIds(context: Context, clazz: Class<out Any>): IntArray {
        val packageName = context.packageName
        val javaClass = clazz
        AppLog.debugTagged("Widget", javaClass.name)
        // The ComponentName joins this app's package with the class's full name; a null result
        // from the manager becomes an empty array.
        return AppWidgetManager.getInstance(context)
            .getAppWidgetIds(ComponentName(packageName, javaClass.name)) ?: intArrayOf()
    }

    fun setWidgetClassProvider(provider: (() -> Class<out Any>)?) {
        widgetClassProvider = provider
    }

    enum class ControlType {
        SIGN_IN, OPEN_MAP, OPEN_TRUNK, LOCK, UNLOCK, SHOW_INFO
    }

    enum class UpdateType {
        INFO, CONTROL
    }
}
