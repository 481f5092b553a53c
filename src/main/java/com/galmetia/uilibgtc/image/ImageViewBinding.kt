/*
 * Loads images into image views through Glide bitmap targets and, for the ratio variant, scales
 * them from the view's width. setImgRatioHeightByMatrix switches the view to matrix scaling, loads
 * the source and, when the bitmap arrives, scales it to a square whose side is the view width
 * times 100/67. If the view has no width yet, it hands the bitmap to setBitmapWaitLayout, which
 * waits for a layout pass with a nonzero width and then does the same scaling. setImgFromPatch
 * sets the loaded bitmap unscaled and falls back to a drawable resource on failure.
 */
@file:JvmName("ImageViewBinding")

package com.galmetia.uilibgtc.image

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.galmetia.uilibgtc.R

import app.log.AppLog

// Scales the bitmap once the view has been laid out and has a width.
fun setBitmapWaitLayout(imageView: AppCompatImageView, bitmap: Bitmap) {
    // The listener is attached to imageView, so v in the callback is that same view, which makes
    // the cast below hold.
    imageView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            AppLog.debugTagged(
                "setBitmapWaitLayout",
                "left:$left, top:$top, right:$right, bottom:$bottom,"
            )
            // A layout pass can still report zero width, for example while the view is hidden or
            // has not been measured; the listener then stays registered and tries again on the
            // next change.
            if (v.width > 0) {
                val imageView = v as ImageView
                // Integer arithmetic: a width of 670 gives 67000 / 67 = 1000, and a width of 100
                // gives 10000 / 67 = 149 after truncation.
                val w = v.width * 100 / 67
                val h = w
                imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, w, h, true))
                // Unregistering after the first successful scale keeps later layout passes from
                // scaling and setting the bitmap again.
                v.removeOnLayoutChangeListener(this)
            } else {
                AppLog.debugTagged("setBitmapWaitLayout", "Wait next time onLayoutChanged.")
            }
        }
    })
}

fun <PatchFile> setImgFromPatch(imageView: AppCompatImageView, patchFile: PatchFile?) {
    Glide.with(imageView.context)
        .load(patchFile)
        .asBitmap()
        .into(object : SimpleTarget<Bitmap>() {
            // On any load failure the view shows jr2_gr_90 in place of the requested image.
            override fun onLoadFailed(e: java.lang.Exception?, errorDrawable: Drawable?) {
                AppLog.debugTagged("setImgFromPatch", "onLoadFailed: ${e?.message}")
                imageView.setImageResource(R.drawable.jr2_gr_90)
                AppLog.debugTagged("setImgFromPatch", "setImageResource(R.drawable.jr2_gr_90)")
            }

            override fun onResourceReady(
                bitmap: Bitmap?,
                glideAnimation: GlideAnimation<in Bitmap>?
            ) {
                // A null bitmap leaves the view's current image in place.
                bitmap?.let {
                    AppLog.debugTagged("setImgFromPatch", "set image from patch file.")
                    imageView.setImageBitmap(it)
                }
            }
        })
}

fun <PatchFile> setImgRatioHeightByMatrix(imageView: AppCompatImageView, patchFile: PatchFile?) {
    imageView.visibility = View.VISIBLE
    imageView.scaleType = ImageView.ScaleType.MATRIX
    // Visibility and scale type are already changed at this point, so a null source leaves a
    // visible matrix-scaled view with whatever image it had.
    if (patchFile == null) {
        AppLog.debugTagged("setImgRatioHeightByMatrix", "obb file is null.")
        return
    }
    Glide.with(imageView.context)
        .load(patchFile)
        .asBitmap()
        .into(object : SimpleTarget<Bitmap>() {
            override fun onLoadFailed(e: java.lang.Exception?, errorDrawable: Drawable?) {
                AppLog.debugTagged("setImgRatioHeightByMatrix", "onLoadFailed: ${e?.message}")
            }

            override fun onResourceReady(
                bitmap: Bitmap?,
                glideAnimation: GlideAnimation<in Bitmap>?
            ) {
                bitmap?.let {
                    // A width of 0 means the view has not been laid out yet, so scaling is
                    // deferred until layout gives a real width.
                    if (imageView.width == 0) {
                        AppLog.debugTagged("setImgRatioHeightByMatrix", "Waiting onLayoutChange.")
                        setBitmapWaitLayout(imageView, it)
                        return
                    }
                    val w = imageView.width * 100 / 67
                    val h = w
                    imageView.setImageBitmap(Bitmap.createScaledBitmap(it, w, h, true))
                }
            }
        })
}
