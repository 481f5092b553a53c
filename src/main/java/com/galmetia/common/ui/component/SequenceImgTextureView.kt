/*
 * Plays a sequence of asset images as a frame animation on a child TextureView. A coroutine on
 * Dispatchers.IO decodes images into a shared concurrent queue, while a dedicated HandlerThread
 * runs showNextFrame on a timer, takes the frame whose index matches playInfo.nextIndex and draws
 * it. PlayInfo is the state both sides steer by: the drawer advances nextIndex, the loader jumps
 * ahead to it when behind, and underruns stretch frameDuration. Playback ends after the last
 * index, on surface destruction or on hiding, and finishPlayback then notifies the listener and
 * stops both sides.
 */
package com.galmetia.common.ui.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.HandlerThread
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.log.AppLog
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.Queue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

class SequenceImgTextureView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs), TextureView.SurfaceTextureListener {
    companion object {
        private const val TAG = "SequenceImgTextureView"
        /**
         * The loader pauses once this many frames are queued; it also caps the rounds of both wait
         * loops.
         */
        private const val MAX_FRAMES_IN_BUFFER = 5
        /**
         * Delay before the first frame and the sleep step while the draw thread waits for the
         * loader.
         */
        private const val RELOAD_FRAME_AFTER_MS = 100L
    }

    private val frameBuffer: Queue<Frame> = ConcurrentLinkedQueue()

    interface FinishListener {
        fun onFinish()
    }

    data class Frame(val index: Int, val bitmap: Bitmap?)

    /**
     * nextIndex is the frame currently due and is -1 before the first tick; lastIndex of -1 means
     * no playback is running.
     */
    data class PlayInfo(
        var frameDuration: Long = DateUtils.SECOND_IN_MILLIS,
        var lastIndex: Int = -1,
        var nextIndex: Int = -1,
        var usedBitmap: WeakReference<Bitmap> = WeakReference(null)
    ) {
        /**
         * E.g. 10 frames at 10 fps right after reset gives (9 - (-1)) * 100 = 1000 ms.
         */
        val remainingDuration: Long
            get() = (lastIndex - nextIndex) * frameDuration

        fun isFinished() = nextIndex > lastIndex

        /**
         * True only from the second frame on, since the first tick sets nextIndex to 0.
         */
        fun hasFrames() = nextIndex > 0

        fun extendDuration() {
            frameDuration += 10
            AppLog.debugTagged(TAG, "extend duration to $frameDuration")
        }

        fun reset(imgPathSeq: Array<String>, fps: Int) {
            lastIndex = imgPathSeq.lastIndex
            nextIndex = -1
            // Integer division: 24 fps gives 41 ms; fps must be positive, since zero throws
            // ArithmeticException.
            frameDuration = DateUtils.SECOND_IN_MILLIS / fps
        }

        /**
         * Setting nextIndex to -1 makes hasFrames false, which keeps the setVisibility override
         * from calling finishPlayback again.
         */
        fun release() {
            lastIndex = -1
            nextIndex = -1
            usedBitmap.get()?.recycle()
        }
    }

    private val scope = CoroutineScope(Job())
    private var listener: FinishListener? = null
    private var matrix: Matrix? = null
    private var handler: Handler? = null
    private var playInfo = PlayInfo()
    private var bufferJob: Job? = null
    private var playJob: Job? = null
    private var textureView: TextureView
    private var hasPlayed = false

    /**
     * The texture is non-opaque so transparent pixels show what lies behind, and the view starts
     * GONE so the VISIBLE check in startPlayback lets the first play through.
     */
    init {
        val view = TextureView(context)
        view.id = View.generateViewId()
        view.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.isOpaque = false
        addView(view)
        view.surfaceTextureListener = this
        textureView = view
        visibility = View.GONE
    }

    val totalDuration: Long
        get() = playInfo.remainingDuration

    /**
     * Takes the larger scale so the frame covers the view, with overflow cut at the right or
     * bottom; e.g. 100x200 in 300x300 compares 30000 <= 60000 and scales by 3.
     */
    private fun computeFitMatrix(bitmap: Bitmap, width: Int, height: Int): Matrix {
        val matrix = Matrix()
        var calculator = (height.toFloat() / bitmap.height)
        if (bitmap.width * height <= width * bitmap.height) {
            calculator = (width.toFloat() / bitmap.width)
        }
        matrix.setScale(calculator, calculator)
        return matrix
    }

    private fun startPlayThread(imgPaths: Array<String>) {
        playJob = scope.launch(Dispatchers.IO) {
            loadImageToBuffer(imgPaths)
        }
        // Create a new thread that draws the frames.
        val animationThread = HandlerThread("SequenceImgTextureView", -10)
        animationThread.start()
        handler = Handler(animationThread.looper)

        hasPlayed = true
        handler?.postDelayed({ showNextFrame() }, RELOAD_FRAME_AFTER_MS)
    }

    @Synchronized
    private fun showNextFrame() {
        playInfo.nextIndex++
        if (playInfo.isFinished()) {
            finishPlayback()
        } else {
            // The next tick is posted before drawing, so draw time does not lengthen the interval.
            handler?.postDelayed({ showNextFrame() }, playInfo.frameDuration)
            playInfo.usedBitmap.get()?.recycle()
            getFrameFromBuffer()?.run {
                bitmap?.let {
                    // Computed from the first drawn frame and reused afterwards, including in
                    // later playbacks, since only this line assigns it.
                    val m = matrix ?: computeFitMatrix(it, textureView.measuredWidth, textureView.measuredHeight).also { m -> matrix = m }
                    textureView.lockCanvas()?.also { c ->
                        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                        c.drawBitmap(it, m, null)
                        textureView.unlockCanvasAndPost(c)
                    }
                    playInfo.usedBitmap = WeakReference(it)
                }
            }
        }
    }

    private fun clearFrameBuffer() {
        while (!frameBuffer.isEmpty()) {
            frameBuffer.poll()?.bitmap?.recycle()
        }
        frameBuffer.clear()
        System.gc()
    }

    private fun getFrameFromBuffer(): Frame? {
        if (frameBuffer.isEmpty()) {
            // On underrun, pending ticks are dropped, the draw thread blocks up to 5 x 100 ms, and
            // the rescheduled tick uses a 10 ms longer interval.
            handler?.removeCallbacksAndMessages(null)
            waitForFrames()
            playInfo.extendDuration()
            handler?.postDelayed({ showNextFrame() }, playInfo.frameDuration)
        }
        // Drop stale frames; if the buffer is already ahead, jump to its frame.
        var frame = frameBuffer.poll()
        // E.g. nextIndex 4 with 2, 3, 6 queued: 2 and 3 are recycled, 6 is returned and nextIndex
        // becomes 6; a null result draws nothing this tick.
        while (frame != null) {
            if (frame.index == playInfo.nextIndex) {
                break
            } else if (frame.index >= playInfo.nextIndex) {
                playInfo.nextIndex = frame.index
                break
            }
            frame.bitmap?.recycle()
            frame = frameBuffer.poll()
        }
        return frame
    }

    @Synchronized
    private fun finishPlayback() {
        AppLog.debugTagged(TAG, "finish play frame")

        // The listener runs first, on whichever thread ended playback, before the handler and
        // loader stop.
        listener?.onFinish()
        handler?.removeCallbacksAndMessages(null)
        handler?.looper?.quit()
        playInfo.release()

        if (visibility != View.GONE) {
            // Posted to the main thread because this can run on the draw thread.
            scope.launch(Dispatchers.Main) { visibility = View.GONE }
        }
        bufferJob?.cancel()
        playJob?.cancel()
        clearFrameBuffer()
    }

    private fun waitForFrames() {
        var i = MAX_FRAMES_IN_BUFFER
        while (frameBuffer.size < 1 && playInfo.hasFrames() && i > 0) {
            Thread.sleep(RELOAD_FRAME_AFTER_MS)
            i--
        }
    }

    fun isPlaying() = playInfo.hasFrames()

    internal suspend fun loadImageToBuffer(imgPaths: Array<String>) {
        AppLog.debugTagged(TAG, "Start load image.")
        var index = 0
        while (index < imgPaths.size) {
            yield()
            // The drawer has reached this index, so queued frames are discarded and loading
            // resumes at nextIndex.
            if (index <= playInfo.nextIndex) {
                AppLog.debugTagged(TAG, "Loading image is delay, renew loading index.")
                clearFrameBuffer()
                index = playInfo.nextIndex
            }
            try {
                val bitmap = context.assets.open(imgPaths[index]).use {
                    BitmapFactory.decodeStream(it)
                }
                frameBuffer.add(Frame(index, bitmap))
            } catch (e: Exception) {
                AppLog.errorTagged(TAG, "load assets image exception.")
            }
            waitBufferConsume()
            index++
        }
        AppLog.debugTagged(TAG, "Finish load image.")
    }

    /**
     * Same as startPlayback with forbidMultiplePlay on, so a view plays at most once, since
     * hasPlayed is never set back to false.
     */
    @JvmOverloads
    fun play(imgPathSeq: Array<String>, fps: Int, listener : FinishListener?) {
        startPlayback(imgPathSeq,fps,true, listener);
    }

    /**
     * Every rejected request still calls onFinish at once: an empty sequence, a playback already
     * visible, or a repeat while forbidMultiplePlay is set.
     */
    @JvmOverloads
    fun startPlayback(imgPathSeq: Array<String>, fps: Int, forbidMultiplePlay: Boolean, listener : FinishListener?) {

        this.listener = listener

        if (imgPathSeq.isEmpty()) {
            AppLog.debugTagged(TAG, "image array is empty.")
            this.listener?.onFinish()
            return
        }

        if (visibility == View.VISIBLE) {
            AppLog.debugTagged(TAG, "frame is playing.")
            this.listener?.onFinish()
            return
        }

        if (forbidMultiplePlay && hasPlayed) {
            AppLog.debugTagged(TAG, "animation is already played before.")
            this.listener?.onFinish()
            return
        }

        System.gc()
        visibility = View.VISIBLE
        playInfo.reset(imgPathSeq, fps)
        startPlayThread(imgPathSeq)
    }

    internal suspend fun waitBufferConsume() {
        var i = MAX_FRAMES_IN_BUFFER
        // Waits at most five frame durations and then loads on regardless, so the queue can exceed
        // five; before the second frame no waiting happens.
        while (frameBuffer.size >= MAX_FRAMES_IN_BUFFER && playInfo.hasFrames() && i > 0) {
            delay(playInfo.frameDuration)
            i--
        }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        AppLog.debugTagged(TAG, "onSurfaceTextureAvailable: width:${textureView.width}, height:${textureView.height}")
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {  }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // lastIndex is -1 after release, so a surface destroyed outside playback is ignored.
        if (playInfo.lastIndex >= 0) {
            finishPlayback()
        }
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {   }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (playInfo.hasFrames() && (visibility == View.GONE || visibility == View.INVISIBLE)) {
            finishPlayback()
        }
    }
}
