/*
 * Plays the video track of a file, an open descriptor or a list of raw resources on one background
 * thread, which feeds MediaExtractor samples to a MediaCodec that renders to a Surface. Callers
 * set a source, a surface and a callback, then call start; the other public methods only set flags
 * or fields that the decode loop reads, or seek the shared extractor under a lock. Frames are
 * timed against elapsed real time, and the thread can wait after a frame until resume is called.
 * Seeking drops decoded frames until one lands near the target.
 */
package com.galmetia.smartclient.control;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.Surface;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.ByteBuffer;

import app.log.AppLog;

public class VideoPlayer {

    /**
     * onCompleted gets the pause reason when a pause point is reached and -100 when the thread
     * ends; onStateChanged gets the reason passed to setPauseTime and -100 when the first frame is
     * shown; getResources is used to open playlist entries.
     */
    public interface PlaybackCallback {
        void onCompleted(int type);
        void onStateChanged(int type);
        Resources getResources();
    }

    private PlaybackThread playbackThread = new PlaybackThread();

    /**
     * Static, so shared by every player; each output poll of the decode loop reads it and resets
     * it to 0.
     */
    public static long pendingTime = 0L;

    public int getState() {
        return playbackThread.currentState();
    }

    /**
     * Makes the thread wait again after the next frame it renders; it does not wake a thread that
     * is already waiting, which resume does.
     */
    public void stepFrame() {
        playbackThread.resumeRender();
    }

    public void resume() {
        playbackThread.signalRender();
    }

    /**
     * Seeks first, then sets the pause point, then wakes the thread, so it decodes toward seekTime
     * and stops once a frame reaches pauseTime. The seek is skipped if seekTime is within 133 ms
     * of the current position.
     */
    public void pauseAt(long seekTime, long pauseTime, int extra) {
        playbackThread.seekPlayer(seekTime);
        playbackThread.setPauseTime(pauseTime, extra);
        playbackThread.signalRender();
    }

    public void release() {
        playbackThread.releasePlayer();
    }

    public void seekTo(long ms) {
        playbackThread.seekPlayer(ms);
    }

    public void setCallback(PlaybackCallback callback) {
        playbackThread.setCallback(callback);
    }

    public void setDataSource(FileDescriptor fd, long offset, long length) {
        playbackThread.setDataSource(fd, offset, length);
    }

    public void setPath(String path) {
        playbackThread.setPath(path);
    }

    public void setSurface(Surface surface) {
        playbackThread.setSurface(surface);
    }

    /**
     * The isAlive check keeps a second call from starting the running thread again;
     * PlaybackThread.start also declines when no source has been set.
     */
    public void start() {
        if (playbackThread.isAlive())
            return;
        playbackThread.start();
    }

    public void stop() {
        playbackThread.requestStop();
    }

    private class PlaybackThread extends Thread {

        private MediaCodec codec;
        private MediaExtractor extractor;
        private FileDescriptor fileDescriptor = null;
        private long fileOffset = 0L, fileLength = 0L;
        private String path = null;
        private Surface surface = null;
        private boolean stopRequested = false;
        /**
         * Guards the wait in waitIfPaused and the notify calls that end it.
         */
        private final Object renderLock = new Object();
        /**
         * run notifies this lock as it exits, and releasePlayer waits on it before releasing the
         * codec.
         */
        private final Object exitLock = new Object();
        /**
         * Held while the extractor seeks or reads, as seeks come from the caller's thread and reads
         * from the decode thread.
         */
        private final Object extractorLock = new Object();
        /**
         * frameRequested starts true, so after the first rendered frame the thread waits until
         * resume. While seeking is set, decoded frames are released without being shown.
         */
        private boolean frameRequested = true, seeking = false, inputEos;
        /**
         * Also the zero point for frame timing: frames are timed by their position minus this
         * value.
         */
        private long seekTarget = 0L;
        private PlaybackCallback callback = null;
        /**
         * Real-time moment against which frame positions are timed; moved forward by pauses and
         * reset when a seek completes.
         */
        private long syncStartTime = 0L;
        /**
         * Set by signalRender before it notifies, so a wake that arrives before the thread starts
         * waiting is not lost.
         */
        private boolean notified = false;
        /**
         * Position in ms at which the thread pauses and reports pauseReason; -1 means no pause
         * point.
         */
        private long pauseAtTime = -1L;
        private int pauseReason = 0;
        /**
         * Set to 5 while waiting, 1 while running, 4 after a seek, 3 after release and 2 when the
         * thread has ended.
         */
        private int state = 0;
        /**
         * Position in ms of the last output frame.
         */
        private long currentPosition = 0L;
        private long waitStart = 0L;

        /**
         * Only waits when a frame was requested and neither a stop nor an early wake is pending;
         * both flags are cleared afterwards.
         */
        private void waitIfPaused() throws InterruptedException {
            if (frameRequested) {
                waitStart = SystemClock.elapsedRealtime();
                synchronized (renderLock) {
                    if (!stopRequested && !notified) {
                        AppLog.debug("[VideoPlayer] lock thread");
                        state = 5;
                        renderLock.wait();
                        state = 1;
                    }
                    notified = false;
                    frameRequested = false;
                }
                // Adds the time spent waiting to the timing base so playback does not rush to
                // catch up: a 2000 ms pause moves syncStartTime forward by 2000 ms.
                syncStartTime += SystemClock.elapsedRealtime() - waitStart;
            }
        }

        public int currentState() {
            return state;
        }

        public void resumeRender() {
            frameRequested = true;
        }

        public void signalRender() {
            notified = true;
            synchronized (renderLock) {
                renderLock.notify();
            }
        }

        /**
         * Stops the thread, waits up to 2 s for it to exit, then releases the codec and extractor;
         * failures are only logged.
         */
        public void releasePlayer() {
            if (state != 3) {
                try {
                    AppLog.debug("[VideoPlayer] Media player released.");
                    requestStop();
                    if (isAlive()) {
                        synchronized (exitLock) {
                            exitLock.wait(2000L);
                        }
                    }
                    codec.stop();
                    codec.release();
                    extractor.release();
                } catch (Exception ex) {
                    AppLog.error("[VideoPlayer] release fail: " + ex);
                }
            }
            // Set even when release failed, so later seeks and release calls are ignored.
            state = 3;
        }

        /**
         * Skips targets within 133 ms of the current position: at 5000 ms, a seek to 5100 is
         * ignored while 5200 goes ahead. Nothing is done once the thread has ended or the player
         * is released.
         */
        public void seekPlayer(long position) {
            if (Math.abs(position - currentPosition) >= 133L) {
                int s = state;
                if (s != 2 && s != 3) {
                    try {
                        synchronized (extractorLock) {
                            // Converts ms to the extractor's µs; mode 0 is
                            // MediaExtractor.SEEK_TO_PREVIOUS_SYNC, so decoding restarts at the
                            // sync frame before the target.
                            extractor.seekTo(position * 1000L, 0);
                            state = 4;
                            seeking = true;
                            seekTarget = position;
                        }
                        AppLog.debug("[VideoPlayer] seekTo " + position + ", cur pos " + currentPosition);
                    } catch (Exception ex) {
                        AppLog.error("[VideoPlayer] Seek fail: " + ex);
                    }
                }
            }
        }

        public void setCallback(PlaybackCallback callback2) {
            callback = callback2;
        }

        public void setDataSource(FileDescriptor fd, long offset, long length) {
            fileDescriptor = fd;
            fileOffset = offset;
            fileLength = length;
        }

        public void setPath(String path2) {
            path = path2;
        }

        /**
         * Reports the reason through onStateChanged at once, before the pause point is reached.
         */
        public void setPauseTime(long time, int reason) {
            AppLog.warn("[VideoPlayer] set pause time: " + time + ", " + reason);
            pauseAtTime = time;
            pauseReason = reason;
            PlaybackCallback temp = callback;
            if (temp != null)
                temp.onStateChanged(reason);
        }

        @Override
        public synchronized void start() {
            if (fileDescriptor != null || path != null || playlist != null && playlist.length > 0)
                super.start();
        }

        public void setSurface(Surface surface2) {
            surface = surface2;
        }

        /**
         * The notify wakes a thread waiting in waitIfPaused so the loop can see the flag and exit.
         */
        public void requestStop() {
            stopRequested = true;
            synchronized (renderLock) {
                renderLock.notify();
            }
        }

        // video play list
        private int[] playlist = null;
        /**
         * Index of the next playlist entry to open; it wraps to 0 after the last one.
         */
        private int playlistIndex = 0;

        @Override
        public void run() {
            boolean repeat;

            // One pass per media source; passes repeat only while a playlist is set and no stop
            // was requested.
            do {
                try {
                    AppLog.debug("[VideoPlayer] thread start tid=" + Thread.currentThread().getId());
                    extractor = new MediaExtractor();
                    FileInputStream fis = null;

                    if (playlist != null && playlist.length > 0) {
                        if (callback == null) {
                            AppLog.warn("[VideoPlayer] need callback to get res.");
                            extractor.release();
                            // break leaves the outer loop, so the exit steps at the end of run
                            // still notify and report.
                            break;
                        }
                        // openRawResourceFd,AssetFileDescriptor (video)
                        AssetFileDescriptor fd = callback.getResources().openRawResourceFd(playlist[playlistIndex++]);
                        // Plays the entry from its raw resource through the asset descriptor's
                        // offset and length.
                        fileDescriptor = fd.getFileDescriptor();
                        fileOffset = fd.getStartOffset();
                        fileLength = fd.getLength();
                        if (playlistIndex >= playlist.length)
                            playlistIndex = 0;
                        currentPosition = 0L;
                    } else if (path != null) {
                        // 如果 path 不為 null（代表有指定檔案路徑），那就會用以下程式將路徑的檔案讀取並配置，如此一來就可以將這個影片檔透過 fd 來存取
                        File file = new File(path);
                        // The stream is opened only to get a descriptor for setDataSource and is
                        // closed right after it.
                        fis = new FileInputStream(file);
                        fileDescriptor = fis.getFD();
                        fileOffset = 0L;
                        fileLength = file.length();
                    }

                    // setDataSource 時帶入 fileDescriptor, offset, length 來準備檔案
                    try {
                        extractor.setDataSource(fileDescriptor, fileOffset, fileLength);
                    } finally {
                        if (fis != null)
                            fis.close();
                    }

                    // 尋找影像格式，透過 trackCount 取出每一個軌道來，找到影像的軌道後就會 MediaExtractor.selectTrack(index) 底下緊接著就會以此格式設定給 MediaCodec，並打開這個影像軌道給 MediaCodec 使用
                    for (int i = 0; i < extractor.getTrackCount(); ++i) {
                        MediaFormat format = extractor.getTrackFormat(i);
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        // Only the first video track is selected and decoded; other tracks are
                        // ignored.
                        if (mime != null && mime.startsWith("video/")) {
                            extractor.selectTrack(i);
                            codec = MediaCodec.createDecoderByType(mime);
                            // Frames are rendered to the surface passed here, so setSurface must
                            // come before start.
                            codec.configure(format, surface, null, 0);
                            codec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                            break;
                        }
                    }

                    if (codec == null) {
                        AppLog.error("[VideoPlayer] Can't find video info!");
                        extractor.release();
                        break;
                    }

                    codec.start();
                    ByteBuffer[] inputBuffers = codec.getInputBuffers();
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    inputEos = false;
                    // Frame timing starts from the moment the codec starts.
                    syncStartTime = SystemClock.elapsedRealtime();

                    while (!Thread.interrupted() && !stopRequested) {
                        // After input end of stream the codec takes no more input, so a seek
                        // flushes it to allow reading from the new position.
                        if (seeking && inputEos) {
                            codec.flush();
                            inputEos = false;
                        }
                        if (!inputEos) {
                            int inputIndex = codec.dequeueInputBuffer(10000L);
                            if (inputIndex >= 0) {
                                ByteBuffer buffer = inputBuffers[inputIndex];
                                synchronized (extractorLock) {
                                    // 讀取所有影格，當影格到最後（讀取結果小於 0）時就會送入 BUFFER_FLAG_END_OF_STREAM 通知 MediaCodec 輸入已結束。
                                    int sampleSize = extractor.readSampleData(buffer, 0);
                                    // While seeking, reaching the end of the data does not queue
                                    // end of stream, since the seek has moved the extractor.
                                    if (sampleSize < 0) {
                                        if (!seeking) {
                                            AppLog.debug("[VideoPlayer] InputBuffer EOS");
                                            codec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                            inputEos = true;
                                        }
                                    } else {
                                        codec.queueInputBuffer(inputIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                                        extractor.advance();
                                    }
                                }
                            }
                        }

                        // Both dequeue calls wait up to 10 ms, so the loop checks the stop flag
                        // often.
                        int outputIndex = codec.dequeueOutputBuffer(info, 10000L);
                        long pending = pendingTime;
                        pendingTime = 0L;
                        switch (outputIndex) {
                            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                AppLog.debug("[VideoPlayer] INFO_OUTPUT_BUFFERS_CHANGED");
                                break;
                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                AppLog.debug("[VideoPlayer] New format " + codec.getOutputFormat());
                                break;
                            case MediaCodec.INFO_TRY_AGAIN_LATER:
                                // Just continue.
                                break;
                            default:
                                long lastPosition = currentPosition;
                                // Presentation time is in µs and positions are kept in ms.
                                currentPosition = info.presentationTimeUs / 1000L;
                                // Outside a seek, a frame more than 100 ms away from the last one
                                // keeps the old position: 4000 followed by 4500 stays at 4000.
                                if (!seeking && Math.abs(lastPosition - currentPosition) > 100L) {
                                    AppLog.warn("[VideoPlayer] jump to much, ignore. " + lastPosition + " -> " + currentPosition);
                                    currentPosition = lastPosition;
                                }
                                // Runs at most once: the seek ends when a frame is within 133 ms
                                // of the target, and timing restarts from that frame.
                                while (seeking) {
                                    if (Math.abs(currentPosition - seekTarget) < 133L) {
                                        seeking = false;
                                        state = 1;
                                        syncStartTime = SystemClock.elapsedRealtime();
                                        waitStart = syncStartTime;
                                        AppLog.debug("[VideoPlayer] Seek complete c: " + currentPosition + ", l: " + seekTarget);
                                    }
                                    break;
                                }
                                // Waits until the frame's offset from seekTarget is no more than
                                // the time since syncStartTime: with seekTarget 3000, the frame at
                                // 3500 is shown 500 ms after timing started.
                                while (!seeking) {
                                    long displayTime = SystemClock.elapsedRealtime();
                                    // 在這裡決定影片要處於靜止或繼續撥放
                                    if (currentPosition - seekTarget <= displayTime - syncStartTime) {
                                        break;
                                    }
                                    // Sleeps for 1 µs (0 ms plus 1000 ns) between checks.
                                    Thread.sleep(0L, 1000);
                                }
                                // Frames are shown only outside a seek and when not flagged as end
                                // of stream.
                                codec.releaseOutputBuffer(outputIndex, !seeking && (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0);
                                // Once a shown frame reaches the pause point, the point is
                                // cleared, the thread is set to wait after this frame, and
                                // onCompleted gets the pause reason.
                                if (!seeking && pauseAtTime >= 0L && currentPosition >= pauseAtTime && (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                                    pauseAtTime = -1L;
                                    frameRequested = true;
                                    notified = false;
                                    PlaybackCallback p = callback;
                                    if (p != null)
                                        p.onCompleted(pauseReason);
                                }
                                // The first frame shown moves the state from 0 to 1 and is
                                // reported as -100.
                                if (state == 0) {
                                    PlaybackCallback p = callback;
                                    if (p != null)
                                        p.onStateChanged(-100);
                                    state = 1;
                                }
                                // Waits here, after the frame is shown, if a pause was requested.
                                waitIfPaused();
                        }
                        // Ends this source when the end-of-stream frame arrives outside a seek.
                        if (!seeking && (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            AppLog.debug("[VideoPlayer] OutputBuffer EOS");
                            break;
                        }
                    }

                    // The next pass creates a new extractor and codec, so these are released here;
                    // for a single source releasePlayer does it.
                    if (playlist != null && playlist.length > 0) {
                        // when playlist exist, need to release player before next loop.
                        try {
                            AppLog.debug("[VideoPlayer] release for playlist");
                            codec.stop();
                            codec.release();
                            extractor.release();
                        } catch (Exception ex) {
                            AppLog.error("[VideoPlayer] release fail: " + ex);
                        }
                    }

                    repeat = playlist != null && playlist.length > 0 && !Thread.interrupted() && !stopRequested;

                } catch (Exception e) {
                    AppLog.error("[VideoPlayer] render thread fail. " + e);
                    break;
                }
            } while (repeat);

            // Wakes releasePlayer if it is waiting for the thread to end.
            synchronized (exitLock) {
                exitLock.notify();
            }

            // Marks the thread as ended, which makes later seeks do nothing.
            state = 2;
            PlaybackCallback finishedCallback = callback;
            if (finishedCallback != null)
                finishedCallback.onCompleted(-100);
            AppLog.debug("[VideoPlayer] thread finished");
        }
    }
}
