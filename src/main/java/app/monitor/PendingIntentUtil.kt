package app.monitor

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

/**
 * PendingIntent factories that add FLAG_IMMUTABLE to the caller's flags (API 23 and up), which
 * Android 12 and later require of every PendingIntent; the intents are never filled in later.
 */
object PendingIntentUtil {

    private fun immutable(flags: Int): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags or PendingIntent.FLAG_IMMUTABLE else flags

    @JvmStatic
    fun getActivity(context: Context, requestCode: Int, intent: Intent, flags: Int): PendingIntent =
        PendingIntent.getActivity(context, requestCode, intent, immutable(flags))

    @JvmStatic
    fun getBroadcast(context: Context, requestCode: Int, intent: Intent, flags: Int): PendingIntent =
        PendingIntent.getBroadcast(context, requestCode, intent, immutable(flags))

    @JvmStatic
    fun getService(context: Context, requestCode: Int, intent: Intent, flags: Int): PendingIntent =
        PendingIntent.getService(context, requestCode, intent, immutable(flags))
}
