/*
 * Collects small extension helpers: bracket and hex formatting, turning a Location2 into a display
 * address through the platform Geocoder, a coroutine ticker flow, log tags, and conversions for
 * scooter codes and measurements. Several helpers have a top-level twin that takes the receiver as
 * a parameter. @JvmName gives each twin its own JVM name, since otherwise it would compile to the
 * same static signature as its extension.
 */
package app.util

import android.content.Context
import android.content.res.Resources
import android.location.Geocoder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.log.AppLog
import app.maintenance.LevelMapper
import app.maintenance.Location2
import app.maintenance.RangeLevel
import app.monitor.LocationHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import scooter.domain.LockState
import scooter.domain.ScooterEvent
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Wraps each value in angle brackets with no separator, so [1, 0] gives "<1><0>". A null or empty
 * array gives an empty string.
 */
fun IntArray?.toBracketString():String{
    return buildString {
        if(this@toBracketString != null){
            for (bit in this@toBracketString) {
                append("<")
                append(bit)
                append(">")
            }
        }
    }
}

/**
 * Returns null for a zero location, when geocoding finds nothing, or when it throws IOException.
 * Address parts are joined without spaces: locality, street, number for Chinese locales, and
 * number, street, locality otherwise.
 */
fun Location2.getLocationString(context: Context):String?{
    val tag = getTag()
    val geocoder = Geocoder(context, Locale.getDefault())
    var address2Show: String? = null
    val loc = Location2(latitude, longitude)
    if(LocationHelper.isZero(loc)) {
        AppLog.debugTagged(tag,"Location is not valid. \n$this ")
        return null
    }

    // Only IOException is caught here; any other exception from the geocoder reaches the caller.
    try {
        // This synchronous Geocoder call blocks the calling thread, and at most one result is
        // requested.
        val addresses = geocoder.getFromLocation(latitude, longitude, 1)
        val address = addresses?.getOrNull(0)
        address?.let { addr ->

            AppLog.debug("Locale<${addr.locale}>Address => $addr")

            // This shadows the outer tag, which serves only the invalid-location log. startsWith
            // matches any Chinese variant, so "zh-CN" or "zh-TW" both match "zh".
            val tag = addr.locale.toLanguageTag()
            val cnTag = Locale.CHINESE.toLanguageTag()
            address2Show = if(tag.startsWith(cnTag)) {
                "${addr.locality.orEmpty()}${addr.thoroughfare.orEmpty()}${addr.subThoroughfare.orEmpty()}"
            }
            else {
                "${addr.subThoroughfare.orEmpty()}${addr.thoroughfare.orEmpty()}${addr.locality.orEmpty()}"
            }
        }
    }catch (e: IOException){
        AppLog.debug("updateParkingLocation Exception : ${e.message}")
    }

    return address2Show
}

/**
 * Returns the same object typed as read-only LiveData; no copy is made.
 */
fun <T> MutableLiveData<T>.asLiveData():LiveData<T>{
    return this
}

/**
 * Emits once after initialDelay, then once per period, and ends only when its collector is
 * cancelled. The receiver is unused. Because emit suspends until the collector finishes, a slow
 * collector stretches each interval.
 */
fun Any.ticker(initialDelay: Long, period: Long, timeUnit: TimeUnit): Flow<Unit> = flow {
    delay(timeUnit.toMillis(initialDelay))
    emit(Unit)
    while (true) {
        delay(timeUnit.toMillis(period))
        emit(Unit)
    }
}

/**
 * Uses the runtime class's simple name, or "Unknown" for anonymous classes, whose simple name is
 * empty. Names longer than 23 characters keep only their first 23.
 */
fun Any.getTag():String{
    val clsName = (if(this::class.java.simpleName.isNotEmpty()) this::class.java.simpleName else "Unknown")
    return if(clsName.length > 23)
            clsName.substring(0, 23)
        else
            clsName
}

/**
 * The function form of [getTag], called as getTag(this).
 */
@JvmName("getTagOf")
fun getTag(obj: Any): String = obj.getTag()

fun Int.toStatus(): RangeLevel{
    return LevelMapper.toRangeLevel(this)
}

/**
 * Each byte becomes two lowercase hex digits taken unsigned, so byteArrayOf(-1, 10) gives "ff0a".
 */
fun ByteArray.toHex(): String = joinToString(separator = "") { eachByte -> "%02x".format(eachByte) }

/**
 * Extension function on Integer.
 */
fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Like the extension above, it scales by the system display density and truncates: 3 at density
 * 2.625 gives 7.875, so 7.
 */
@JvmName("dpToPxOf")
fun dpToPx(dp: Int): Int = dp.dpToPx()

fun Int.toType():LockState{
    return LockState.fromCode(this)
}

/**
 * Does a linear search over all ScooterEvent values. It returns null when no code matches, and the
 * first match wins if codes repeat.
 */
fun Int.findByCode(): ScooterEvent?{
    return ScooterEvent.values().find { it.code == this }
}

/**
 * Values from 0 to 65534 are divided by ten, so 253 gives 25.3. Negatives and anything above
 * 65534, including 65535, give -1.0.
 */
fun Int.decodeTenths():Float{
    return if(this in 0..65534){
        this.div(10f)
    }else -1.0f
}

@JvmName("decodeTenthsOf")
fun decodeTenths(value: Int): Float = value.decodeTenths()

/**
 * Converting back to Byte restores the signed value, so -1 stays -1. The unsigned 255 survives
 * only in the Int-returning form below.
 */
fun Byte.maskByte() = (this.toInt() and 0xff).toByte()

/**
 * The function form reads the byte unsigned, as an Int: -1 gives 255.
 */
@JvmName("maskByteToInt")
fun maskByte(byte: Byte): Int = byte.toInt() and 0xff
