/*
 * Turns a share intent that carries a maps.app.goo.gl short link into a CoordinateDetails. The
 * title extra is tried first, as a Taiwan address pattern and then through Geocoder; only if both
 * fail is the short link requested without following redirects, and its Location header is parsed
 * for "lat,lng" or a place name. A place name is then geocoded. The Rx chain runs the blocking
 * work on the io scheduler, retries the redirect request up to five times on HTTP 404, and
 * delivers the result on the main thread.
 */
package com.galmetia.map.domain

import address.TaiwanAddressPattern
import address.TaiwanAddressPattern.isTaiwanAddressPattern
import android.content.Context
import android.content.Intent
import android.location.Geocoder
import com.galmetia.shared.data.CoordinateDetails
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import logging.Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import java.io.IOException
import java.net.URI
import java.net.URISyntaxException
import java.net.URLDecoder
import java.util.concurrent.TimeUnit

object GoogleMapShareHandler {
    private const val TAG = "GoogleMapShareHandler"

    // Use OkHttp to fetch redirect Location
    private val client by lazy {
        // Redirects are not followed, so the short link's own 3xx response comes back;
        // resolveRedirectCoordinates reads its Location header and never fetches the target page.
        // The lazy delegate builds one shared client on first use.
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .followRedirects(false)
            .apply {
                // BODY-level logging is added only when debug logging is on, so request and
                // response bodies appear in the log only in that mode.
                if (Logger.isDebugEnabled()) {
                    addInterceptor(
                        HttpLoggingInterceptor().setLevel(
                            HttpLoggingInterceptor.Level.BODY
                        )
                    )
                }
            }
            .build()
    }

    /**
     * Wraps extractShareInfo so that an intent whose text is not a short link becomes an
     * IllegalArgumentException. In getCoordinatesFromIntent this error sits outside the fallback
     * chain, so it goes straight to the subscriber.
     */
    private fun Intent.getShareInfoSingle(): Single<ShareInfo> = Single.create { emitter ->
        val shareInfo = extractShareInfo()
        Logger.debug(TAG, "GoogleMapShareInfo : $shareInfo")
        if (shareInfo != null) {
            emitter.onSuccess(shareInfo)
        } else {
            emitter.onError(IllegalArgumentException("not google map link"))
        }
    }

    /**
     * @return CoordinateDetails parsed from the URL, or null
     */
    @JvmStatic
    fun String.parseGoogleMapUrl(): CoordinateDetails? {
        Logger.debug(TAG, "origin : $this")
        // An empty string returns null before decoding. Any other input that yields no result
        // falls through to the final return null.
        if (this.isEmpty()) return null
        try {
            // Decoding runs before URI parsing, so percent-encoded separators such as %2C turn
            // into the literal comma that the split below looks for.
            val decodedUrl = URLDecoder.decode(this, "UTF-8")
            Logger.debug(TAG, "decodedUrl : $decodedUrl")
            val uri = URI(decodedUrl.replace(" ", "%20"))
            Logger.debug(TAG, "uri : $uri")

            val path = uri.path
            // For example, the path "/maps/place/25.03,121.56/data" splits into ["", "maps",
            // "place", "25.03,121.56", "data"], so "place" is found at index 2 and the segment at
            // index 3 is read.
            val pathParts = path.split("/")
            Logger.debug(TAG, "pathParts : $pathParts")

            // Find the "place" segment
            val placeIndex = pathParts.indexOf("place")
            // The result comes only from the segment right after the first "place". A path without
            // that segment, or with nothing after it, returns null.
            if (placeIndex != -1) {
                // Get the segment following "place"
                if (placeIndex + 1 < pathParts.size) {
                    val locationInformation = pathParts[placeIndex + 1]
                    Logger.debug(TAG, "locationInformation : $locationInformation")
                    if (locationInformation.isNotEmpty()) {
                        val coordinateParts = locationInformation.split(",")
                        // Exactly two comma-separated parts are needed before a coordinate is
                        // attempted. "25.03,121.56" gives lat 25.03 and lng 121.56, while a
                        // single-part segment such as "Taipei" skips straight to the name result.
                        if (coordinateParts.size == 2) {
                            try {
                                val lat = coordinateParts[0].toDouble()
                                val lng = coordinateParts[1].toDouble()
                                // Ensure parsed values are valid numbers
                                if (lat.isFinite() && lng.isFinite()) {
                                    return CoordinateDetails(
                                        latitude = lat,
                                        longitude = lng
                                    )
                                }
                            } catch (e: NumberFormatException) {
                                // After a failed numeric parse the segment is not dropped. Control
                                // continues to the name result below, so "abc,def" yields a
                                // CoordinateDetails named "abc,def".
                                Logger.warn(TAG, "Failed to parse coordinates: $locationInformation")
                                Logger.exception(TAG, e)
                            }
                        }
                        // If not lat,lng and not empty, treat as name
                        return CoordinateDetails(
                            name = locationInformation
                        )
                    }
                }
            }
        } catch (e: URISyntaxException) {
            Logger.error(TAG, "URISyntaxException parsing URL: $this")
            Logger.exception(TAG, e)
        } catch (e: Exception) {
            Logger.error(TAG, "Unexpected exception parsing URL: $this")
            Logger.exception(TAG, e)
        }
        // Reached when there is no "place" segment, no segment after it, or an empty one, and also
        // after a URISyntaxException or any other exception. Both kinds of exception are logged
        // and swallowed here, never rethrown.
        return null
    }

    @JvmStatic
    fun Intent.isGoogleMapShare(): Boolean {
        // Runs the same extraction as the Rx path, so it answers true exactly when EXTRA_TEXT
        // contains the short-link host.
        return extractShareInfo() != null
    }

    /**
     * Matches anywhere in the string, so shared text that wraps the link in other words still
     * counts. Null returns false.
     */
    @JvmStatic
    fun String?.isGoogleMapsShortLink(): Boolean =
        this?.contains("maps.app.goo.gl") == true

    /**
     * The URL comes from EXTRA_TEXT and the optional place title from EXTRA_TITLE. A missing title
     * becomes an empty string, and that later makes resolveAddressCoordinates fail straight away.
     */
    private fun Intent.extractShareInfo(): ShareInfo? {
        val templateAddress = getStringExtra(Intent.EXTRA_TITLE)
        // The calling package is read only for the debug log and has no effect on the result.
        val callingPackage = getStringExtra("androidx.core.app.EXTRA_CALLING_PACKAGE")
        Logger.debug(TAG, "callingPackage : $callingPackage")
        val templateUrl = getStringExtra(Intent.EXTRA_TEXT)

        // The non-null assertion below holds because isGoogleMapsShortLink returns false for null.
        return if (templateUrl.isGoogleMapsShortLink()) {
            ShareInfo(
                templateAddress = templateAddress ?: "",
                templateUrl = templateUrl!!
            )
        } else {
            null
        }
    }

    // --- RxJava Helper Functions ---

    /**
     * Attempts to resolve coordinates from address patterns (Taiwan) or Geocoder.
     * Does not request the share link.
     * Emits CoordinateDetails on success, or error if not found or parsing fails.
     */
    private fun resolveAddressCoordinates(
        context: Context,
        shareInfo: ShareInfo
    ): Single<CoordinateDetails> = Single.create { emitter ->
        val fallbackCoordinateDetails = CoordinateDetails(
            name = shareInfo.templateAddress
        )

        // The result always keeps the intent title as its name; only the coordinates are taken
        // from the pattern or from Geocoder.
        val templateAddress = shareInfo.templateAddress
        // An empty title skips both lookups and goes directly to the error at the end, which makes
        // the caller move on to the redirect path.
        if (templateAddress.isNotEmpty()) {
            Logger.debug(TAG, "try to get location from intent.title(name in google map) $templateAddress ")

            // Try Taiwan address pattern first
            if (templateAddress.isTaiwanAddressPattern()) {
                Logger.debug(TAG, "try location patten $templateAddress ")
                // The first component of the parsed pair is used as latitude and the second as
                // longitude.
                val latlng = TaiwanAddressPattern.parseTaiwanAddress(templateAddress)
                if (latlng != null) {
                    val coordinateDetails = fallbackCoordinateDetails.copy(
                        latitude = latlng.first,
                        longitude = latlng.second
                    )
                    Logger.debug(TAG, "Parsed from address pattern: $coordinateDetails")
                    emitter.onSuccess(coordinateDetails) // Success from Address Pattern
                    return@create // Stop further processing after successful parse
                }
                // If pattern doesn't yield coords, continue to Geocoder
            }

            // Try Geocoder
            try {
                // getFromLocationName is a blocking call, and it runs here on the io thread chosen
                // by subscribeOn in getCoordinatesFromIntent.
                Logger.debug(TAG, "try geocoder $templateAddress")
                val geocodedCoordinateDetails = templateAddress.geocodeAddress(context)
                if (geocodedCoordinateDetails != null) {
                    Logger.debug(TAG, "geocoder address found: $geocodedCoordinateDetails")
                    // Keep the original address title, take the geocoded coords
                    val resultCoordinateDetails = fallbackCoordinateDetails.copy(
                        latitude = geocodedCoordinateDetails.latitude,
                        longitude = geocodedCoordinateDetails.longitude
                    )
                    Logger.debug(TAG, "CoordinateDetails from geocoder: $resultCoordinateDetails")
                    emitter.onSuccess(resultCoordinateDetails) // Success from Geocoder
                    return@create // Stop further processing after successful geocode
                } else {
                    Logger.debug(TAG, "geocoder search by intent name=$templateAddress not found")
                }
            } catch (e: Exception) {
                // A Geocoder exception is only logged. Control then reaches the same generic error
                // as a "not found" result, so both cases lead to the redirect attempt.
                Logger.debug(TAG, "geocoder error ${e.message}")
                // Continue to error state, Geocoder failed.
            }
        }

        // If we reach here, neither pattern nor geocoder had results
        emitter.onError(Throwable("Failed to get location from address or geocoder"))
    }

    /**
     * Makes one HTTP request to the short link and takes only a redirect response as usable. A
     * non-redirect 404 is emitted as Http404Exception, which is the only error the retry in
     * getCoordinatesFromIntent repeats on.
     */
    private fun resolveRedirectCoordinates(
        context: Context,
        shareInfo: ShareInfo
    ): Single<CoordinateDetails> = Single.create { emitter ->
        try {
            Logger.debug(TAG, "try to get full google map url from ${shareInfo.templateUrl}")
            val request = Request.Builder()
                .url(shareInfo.templateUrl.split(Regex("\\s+")).first { it.isGoogleMapsShortLink() })
                .build()
            Logger.debug(TAG, "request : $request")
            // use closes the response on every branch, including after an emitter call, so the
            // connection is released whatever the result.
            client.newCall(request).execute().use { response ->
                Logger.debug(TAG, "response $response")
                Logger.debug(TAG, "response headers ${response.headers}")
                Logger.debug(TAG, "response isRedirect : ${response.isRedirect}")
                // isRedirect covers the 3xx codes that OkHttp treats as redirects. Because the
                // client does not follow them, this response is the short link's own answer.
                if (response.isRedirect) {
                    val locationHeader: String? = response.header("Location")
                    Logger.debug(TAG, "start parse google map url $locationHeader")
                    val parsedResult = locationHeader?.parseGoogleMapUrl()

                    // The first branch depends on hasLocationData. The second branch is reached
                    // when that check fails but the URL still produced a non-empty name, and it
                    // tries to get coordinates for that name.
                    if (parsedResult != null && parsedResult.hasLocationData()) {
                        // Successfully parsed coordinates or name
                        Logger.debug(TAG, "Parsed coordinates and name from redirect URL: $parsedResult")
                        emitter.onSuccess(parsedResult) // Success from Redirect
                    } else if (parsedResult != null && parsedResult.name.isNotEmpty()) {
                        // Parsed name, try geocoding the name
                        Logger.debug(TAG, "Redirect URL has name but no coords, try geocoder: ${parsedResult.name}")
                        try {
                            // This geocoding failure is terminal here: unlike the address path,
                            // there is no further fallback, and a non-404 error is not retried.
                            val geoResult = parsedResult.name.geocodeAddress(context)
                            if (geoResult != null) {
                                val finalCoordinateDetails = CoordinateDetails(
                                    latitude = geoResult.latitude,
                                    longitude = geoResult.longitude,
                                    name = parsedResult.name // Keep the name
                                )
                                Logger.debug(TAG, "Geocoder found location for redirect name: $finalCoordinateDetails")
                                emitter.onSuccess(finalCoordinateDetails) // Success from Redirect + Geocoder
                            } else {
                                // Geocoder failed for the name
                                Logger.debug(TAG, "Geocoder search by redirect name=${parsedResult.name} not found.")
                                emitter.onError(Throwable("Failed to get location from redirect name using geocoder."))
                            }
                        } catch (e: Exception) {
                            Logger.debug(TAG, "geocoder error on redirect name ${e.message}")
                            emitter.onError(Throwable("Geocoder exception when searching redirect name: ${e.message}"))
                        }
                    } else {
                        // Failed to parse coordinates or name from the redirect URL
                        Logger.debug(TAG, "Redirect URL could not parse coordinates or name.")
                        emitter.onError(Throwable("Failed to parse coordinate or name from redirect URL."))
                    }
                } else {
                    // The 404 case gets its own exception type so that the retryWhen logic can
                    // tell a transient missing redirect apart from other status codes.
                    val responseCode = response.code
                    val errorMessage = "Redirect failed or no redirect found for ${shareInfo.templateUrl}. Response code: $responseCode"
                    Logger.error(TAG, errorMessage)
                    if (responseCode == 404) {
                        emitter.onError(GoogleMapShareHandler.Http404Exception(errorMessage))
                    } else {
                        emitter.onError(Throwable(errorMessage))
                    }
                }
            }
        } catch (e: IOException) {
            // Network failures, including timeouts from the 10-second limits on the client, are
            // passed on unchanged, and they are not retried.
            Logger.error(TAG, "Network IO error fetching redirect URL: ${shareInfo.templateUrl}")
            Logger.exception(TAG, e)
            emitter.onError(e) // Report the network error
        } catch (e: URISyntaxException) {
            Logger.error(TAG, "URISyntaxException processing redirect URL: ${shareInfo.templateUrl}")
            Logger.exception(TAG, e)
            emitter.onError(e) // Report URI error
        } catch (e: Exception) {
            Logger.error(TAG, "Unexpected error in redirect parsing logic: ${shareInfo.templateUrl}")
            Logger.exception(TAG, e)
            emitter.onError(e) // Report any other unexpected error
        }
    }

    @Throws(IOException::class)
    fun String.geocodeAddress(context: Context): CoordinateDetails? {
        val geoCoder = Geocoder(context)
        // At most one result is requested. A null or empty list, or a first match without both
        // latitude and longitude, gives null.
        val addresses = geoCoder.getFromLocationName(this, 1)
        val address = addresses?.firstOrNull()
        // The searched text itself becomes the name, so callers get back the string they geocoded.
        return if (address?.hasLatitude() == true && address.hasLongitude() == true) {
            CoordinateDetails(
                latitude = address.latitude,
                longitude = address.longitude,
                name = this // use the searched address as name
            )
        } else {
            null
        }
    }

    /**
     * Resolves coordinates from intent, trying local methods first then network.
     */
    fun Intent.getCoordinatesFromIntent(context: Context): Single<CoordinateDetails> =
        getShareInfoSingle()
            .subscribeOn(Schedulers.io())
            .flatMap { shareInfo ->
                // Try resolving from address/geocoder first
                resolveAddressCoordinates(context, shareInfo)
                    // If the first method failed, try resolving from redirect URL
                    .onErrorResumeNext { addressError ->
                        Logger.debug(TAG, "Address/Geocoder parsing failed, trying redirect: ${addressError.message}")
                        // The redirect request is used only after the address lookups fail, so a
                        // share with a usable title never touches the network through OkHttp.
                        resolveRedirectCoordinates(context, shareInfo)
                            .retryWhen { errorFlowable ->
                                errorFlowable
                                    .zipWith(Flowable.range(1, 6), BiFunction { error, attempt -> Pair(error, attempt) })
                                    .flatMap { pair ->
                                        val error = pair.first
                                        // Errors are zipped with the range 1..6, so each
                                        // resubscription pairs the next error with the attempt
                                        // number. The sixth error pairs with 6, fails the check
                                        // below and is passed on.
                                        val attempt = pair.second
                                        // Only Http404Exception is retried, and at most five
                                        // times, giving six requests in total. Any other error
                                        // ends the chain at once.
                                        if (error is Http404Exception && attempt <= 5) {
                                            Logger.warn(TAG, "Retrying redirect URL due to 404 error, attempt $attempt/5, delaying 30ms")
                                            // Emitting a timer value tells retryWhen to
                                            // resubscribe, which repeats the whole redirect
                                            // request after 30 ms.
                                            Flowable.timer(30, TimeUnit.MILLISECONDS)
                                        } else {
                                            Logger.error(TAG, "Retry condition not met or max retries (5) exceeded for error: $error")
                                            Flowable.error<Long>(error)
                                        }
                                    }
                            }
                    }
            }
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Data class to hold intermediate share information.
     */
    private data class ShareInfo(
        val templateAddress: String = "",
        val templateUrl: String = ""
    )

    // --- Custom Exception Class ---
    class Http404Exception(message: String = "HTTP 404 Not Found") : IOException(message)
}
