/*
 * Provides data binding adapters that react to a ride-map ResourceState: one sizes a
 * FadeOutLayout's background image, and the other shows or hides an image view. Both use the
 * imageRes and rideMapAvailability attributes, and binding picks between them by the view's type.
 */
package com.galmetia.uilibgtc.view.binding

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.BindingAdapter
import com.galmetia.uilibgtc.image.setImgFromPatch
import com.galmetia.uilibgtc.image.setImgRatioHeightByMatrix
import com.galmetia.uilibgtc.landing.ResourceState
import com.galmetia.uilibgtc.view.component.FadeOutLayout

object AvailabilityBindings {

    @BindingAdapter(
        value = ["imageRes", "rideMapAvailability", "imageBgNormalRatio"],
        requireAll = true)
    @JvmStatic
    fun <Patch> bindBackgroundImage(fadeOutLayout: FadeOutLayout, rideMapAvailability: ResourceState?, imageRes: Patch, imageBgNormalRatio: Int) {
        // When the state is Available, imageRes itself is passed as the ratio, and any other
        // state, including null, falls back to imageBgNormalRatio.
        val currentRatio = if (rideMapAvailability == ResourceState.Available) {
            imageRes
        } else {
            imageBgNormalRatio
        }
        setImgRatioHeightByMatrix(fadeOutLayout.backgroundImage, currentRatio)
    }

    @JvmStatic
    @BindingAdapter("imageRes", "rideMapAvailability", requireAll = true)
    fun <Patch> bindAvailability(imageView: AppCompatImageView, rideMapAvailability: ResourceState?, imageRes: Patch) {
        // INVISIBLE keeps the view's space in the layout, while null or any other state leaves
        // visibility and image as they were.
        when(rideMapAvailability) {
            ResourceState.Available -> {
                imageView.visibility = View.VISIBLE
                setImgFromPatch(imageView, imageRes)
            }
            ResourceState.Unavailable -> {
                imageView.visibility = View.INVISIBLE
            }
            else -> { }
        }
    }
}
