/*
 * Static bitmap helpers for four jobs: building a round avatar badge, choosing a decode sample
 * size, saving a bitmap through BitmapSaveTask, and copying part of a window or view into a new
 * bitmap. createCircleBadge scales the photo to fit inside a ring and masks it into a circle. The
 * ring colour comes from CustomizeMgr for the Rg variant; otherwise pickBadgeColor samples it from
 * the scaled photo. decodeSampledResource and decodeScaledResource first read the resource's size
 * only, then pass it to calcInSampleSize before the real decode.
 */
package com.galmetia.smartclient.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;

import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.task.BitmapSaveTask;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import app.log.AppLog;

public class BitmapHelper {


    /**
     * Produces a badgeWidth x badgeHeight bitmap: a circular photo inset by ringWidth + ringGap on
     * each side, then a transparent gap, then a ring of ringWidth at the outer edge. The input
     * bitmap is only read and is never recycled here. A null input gives null.
     */
    public static Bitmap createCircleBadge(
            Bitmap bitmap,
            int badgeWidth,
            int badgeHeight,
            int ringWidth,
            int ringGap
    ) {
        if (bitmap == null) return null;

        Rect imageRc, ringRc;
        imageRc = new Rect(0, 0, badgeWidth, badgeHeight);
        // Example: badge 100x100, ringWidth 4, ringGap 2 gives shrink 6, so imageRc becomes
        // (6,6,94,94), an 88x88 photo area.
        int shrink = ringWidth + ringGap;
        imageRc.inset(shrink, shrink);
        ringRc = new Rect(imageRc);

        Matrix matrix = new Matrix();
        // CENTER scaling keeps the aspect ratio, so the scaled photo fits inside imageRc without
        // being cropped. A 200x100 source becomes 88x44.
        matrix.setRectToRect(
                new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, imageRc.width(), imageRc.height()),
                Matrix.ScaleToFit.CENTER
        );
        Bitmap photo = Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.getWidth(),
                bitmap.getHeight(),
                matrix,
                true
        );

        int ringColor;
        // The ring colour must be chosen from the scaled photo before that photo is recycled.
        if (CustomizeMgr.getInstance().isRgVariant()) {
            ringColor = CustomizeMgr.getInstance().getAvatarBorderColor();
        } else {
            ringColor = pickBadgeColor(photo);
        }

        Bitmap badge = Bitmap.createBitmap(badgeWidth, badgeHeight, bitmap.getConfig());
        Canvas canvas = new Canvas(badge);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);

        // The mask colour's alpha decides where the photo will show. The radius is half of
        // imageRc's width, so a non-square badge is still masked by a circle sized to the width.
        paint.setColor(CustomizeMgr.getInstance().getAvatarCircleMaskColor());
        canvas.drawCircle(badgeWidth / 2, badgeHeight / 2, imageRc.width() / 2, paint);

        // SRC_IN keeps the photo only where the circle was drawn and takes the circle's alpha, so
        // the corners outside the circle stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        int x, y;
        // Centers the scaled photo in imageRc. For the 88x44 example, x = 6 + 0 = 6 and y = 6 +
        // (88-44)/2 = 28.
        x = imageRc.left + (imageRc.width() - photo.getWidth()) / 2;
        y = imageRc.top + (imageRc.height() - photo.getHeight()) / 2;
        canvas.drawBitmap(photo, x, y, paint);

        paint.setColor(ringColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        // The xfermode is cleared so the ring draws over the masked photo instead of being clipped
        // by it.
        paint.setXfermode(null);
        // A stroke is centred on its path, so the ring's rectangle is grown by the gap plus half
        // the stroke. In the example, (6,6,94,94) grows by 2+2 to (2,2,98,98), and the 4-pixel
        // stroke then covers 0..4, leaving 4..6 as the gap.
        ringRc.inset(-(ringGap + ringWidth / 2), -(ringGap + ringWidth / 2));
        RectF rectF = new RectF(ringRc);
        canvas.drawArc(rectF, 0, 360, false, paint);

        // The scaled copy was only needed for drawing, so it is released here.
        photo.recycle();
        return badge;
    }

    /**
     * fillMode 0 divides along the side that overflows the request more, so the whole image fits.
     * Any other value divides along the other side, so the request is filled. Example: 4000x2000
     * into 1000x1000 gives 4 in mode 0 and 2 otherwise. Integer division can give 0 when the
     * source is smaller than the request, and BitmapFactory treats that like 1. reqWidth and
     * reqHeight must be non-zero.
     */
    public static int calcInSampleSize(
            int origWidth,
            int origHeight,
            int reqWidth,
            int reqHeight,
            int fillMode
    ) {
        if (fillMode == 0) {
            return ((origWidth / (float) origHeight) > (reqWidth / (float) reqHeight))
                    ? (origWidth / reqWidth)
                    : (origHeight / reqHeight);
        } else {
            return ((origWidth / (float) origHeight) > (reqWidth / (float) reqHeight))
                    ? (origHeight / reqHeight)
                    : (origWidth / reqWidth);
        }
    }


    /**
     * Walks the centre column from the bottom row upward. It returns the first pixel that is not
     * fully transparent, not pure black, not pure white and not near-white, keeping the pixel's
     * alpha. It returns 0 if no such pixel is found or if reading fails.
     */
    private static int pickBadgeColor(Bitmap bm) {
        final int x = bm.getWidth() / 2;
        final int maxY = bm.getHeight() - 1;

        try {
            for (int y = maxY; y >= 0; y--) {
                int pixel = bm.getPixel(x, y);
                // Skip fully transparent pixels.
                if (((pixel >> 24) & 0xFF) == 0) continue;
                int rgb = pixel & 0x00FFFFFF;
                // Pure black and pure white are checked with the alpha bits masked off, so their
                // alpha does not matter.
                if (rgb == 0 || rgb == 0x00FFFFFF) continue;

                // Skip colors that are close to white.
                if (((rgb >> 16) & 0xFF) >= 250
                        && ((rgb >> 8) & 0xFF) >= 250
                        && (rgb & 0xFF) >= 250) continue;

                AppLog.w(String.format("[BadgeView] pickColor: %08X", pixel));
                return pixel;
            }
        } catch (Exception ex) {
            AppLog.w("[BadgeView] pickColor fail. " + ex);
        }

        return 0;
    }


    /**
     * Only builds and starts a BitmapSaveTask; the outcome is reported through the callback given
     * to that task.
     */
    public static void saveBitmap(
            Bitmap bitmap,
            File outputFile,
            BitmapSaveTask.SaveCallback callback
    ) {
        BitmapSaveTask saveTask = new BitmapSaveTask(bitmap, outputFile, callback);
        saveTask.execute();
    }


    /**
     * Passing null options makes decodeScaledResource create a fresh Options object.
     */
    public static Bitmap decodeSampledResource(
            Context context,
            int id,
            int requestWidth,
            int requestHeight,
            int fillMode
    ) {
        return decodeScaledResource(
                context,
                id,
                requestWidth,
                requestHeight,
                fillMode,
                null /* options */
        );
    }


    public static Bitmap decodeScaledResource(
            Context context,
            int id,
            int requestWidth,
            int requestHeight,
            int fillMode,
            BitmapFactory.Options outOptions
    ) {

        // A bounds-only decode fills in outWidth and outHeight without allocating pixels.
        // calcInSampleSize needs these values.
        final BitmapFactory.Options origOptions = new BitmapFactory.Options();
        origOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), id, origOptions);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A caller-supplied Options object is reused, so any settings the caller made carry into
        // the decode and its out fields stay readable afterwards. inJustDecodeBounds is forced off
        // so that pixels are actually decoded.
        BitmapFactory.Options options = (outOptions == null) ? new BitmapFactory.Options() : outOptions;
        options.inJustDecodeBounds = false;
        // At or below the default density of 160 dpi the resource is decoded at full size; only
        // denser screens are subsampled.
        if (DisplayMetrics.DENSITY_DEFAULT >= dm.densityDpi) {
            options.inSampleSize = 1;
        } else {
            options.inSampleSize = calcInSampleSize(
                    origOptions.outWidth,
                    origOptions.outHeight,
                    requestWidth,
                    requestHeight,
                    fillMode
            );
        }
        return BitmapFactory.decodeResource(context.getResources(), id, options);
    }

    //region [ Capture View ]

    public static Bitmap captureView(Window window, final View view, Rect rect) {
        // The bitmap's width is the view's width and its height is the rect's height. On Android O
        // and later, PixelCopy reads the window region; older versions crop the view's drawing
        // cache at rect.left and rect.top.
        Bitmap bitmap;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            bitmap = Bitmap.createBitmap(view.getWidth(), rect.bottom - rect.top, Bitmap.Config.ARGB_8888);
            // The copy finishes asynchronously: its report comes on a thread of its own, which the
            // caller's thread waits for, so the bitmap is filled when it is returned.
            CountDownLatch copied = new CountDownLatch(1);
            // The copy callback runs on this separate thread's looper. Posting it to the calling
            // thread instead would deadlock, because that thread is blocked in await.
            HandlerThread copyThread = new HandlerThread("PixelCopy");
            copyThread.start();
            PixelCopy.request(window, rect, bitmap, copyResult -> {
                copied.countDown();
            }, new Handler(copyThread.getLooper()));
            try {
                copied.await();
            } catch (InterruptedException e) {
                // The interrupt flag is restored so callers can still see that the wait was
                // interrupted.
                Thread.currentThread().interrupt();
            }
            // quitSafely lets any message already queued run before the thread ends.
            copyThread.quitSafely();
        } else {
            // The drawing cache exists only while it is enabled, so the crop is taken between
            // enabling it and disabling it.
            view.setDrawingCacheEnabled(true);
            bitmap = Bitmap.createBitmap(view.getDrawingCache(), rect.left, rect.top, rect.width(), rect.height());
            view.setDrawingCacheEnabled(false);
        }

        return bitmap;
    }

    //endregion


}
