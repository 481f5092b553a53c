/*
 * Background thread that decodes lists of drawable frames into a SparseArray cache, which other
 * threads read with getBitmap. bitmapsLock guards the cache, and tasksLock guards the task queue
 * and the pending flag. Callers queue frame lists with addDecodeTask and then start the thread.
 * run takes tasks in order, skips frames already cached, and posts MSG_DECODE_COMPLETE to the
 * task's handler when a task ends. Without keepRunning the thread exits once the queue is empty;
 * with it, the thread waits on tasksLock for new work.
 */
package com.galmetia.smartclient.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.SparseArray;

import app.log.AppLog;

import java.util.ArrayList;

public class BitmapDecodeThread extends Thread {

    private class DecodeTask {
        public ArrayList<Integer> frameIds = new ArrayList<Integer>();
        public Handler handler;
        public int width;
        public int height;

        public DecodeTask(Context context, int frameIds[], Handler handler, int width, int height) {
            for (int i : frameIds) {
                this.frameIds.add(i);
            }
            // The context is stored on the outer thread, so the most recently queued task's
            // context is used for every decode.
            BitmapDecodeThread.this.context = context;
            this.handler = handler;
            this.width = width;
            this.height = height;
        }

        public void notifyComplete() {
            this.handler.sendEmptyMessage(MSG_DECODE_COMPLETE);
        }
    }

    /**
     * Must equal the value BitmapAnimPlayer handles as decode complete.
     */
    private static final int MSG_DECODE_COMPLETE = 3000;

    private SparseArray<Bitmap> bitmaps = new SparseArray<>();
    private ArrayList<DecodeTask> tasks = new ArrayList<>();
    private final Object bitmapsLock = new Object();
    private final Object tasksLock = new Object();
    private boolean stopped = false;
    /**
     * Records a notify that arrived while run was not waiting, so the next wait is skipped instead
     * of blocking.
     */
    private boolean hasPendingTask = false;
    private Context context;
    private boolean keepRunning = false;

    public BitmapDecodeThread(boolean keepRunning) {
        this.keepRunning = keepRunning;
    }

    public void putBitmap(int drawableId, Bitmap bim) {
        synchronized (bitmapsLock) {
            bitmaps.put(drawableId, bim);
        }
    }

    public void addDecodeTask(Context context, int frameIds[], android.os.Handler handler, int width, int height) {
        synchronized (tasksLock) {
            DecodeTask decodeTask = new DecodeTask(context, frameIds, handler, width, height);
            tasks.add(decodeTask);

            hasPendingTask = true;
            tasksLock.notify();
        }
    }

    public void releaseBitmaps() {
        synchronized (bitmapsLock) {
            final int size = bitmaps.size();
            AppLog.debugTagged("HcDecodeLog:", "BmDecodeMgr:freeResource: " + size);
            // Recycles every cached bitmap, including ones seeded with putBitmap, so holders must
            // stop drawing them first.
            for (int i = 0; size > i; ++i) {
                Bitmap b = bitmaps.valueAt(i);

                if (null != b)
                    b.recycle();
            }
            bitmaps.clear();
        }
    }

    public Bitmap getBitmap(int drawableId) {
        synchronized (bitmapsLock) {
            final Bitmap bm = bitmaps.get(drawableId);
            // Recycled bitmaps are reported as missing, so callers are never handed one.
            return (null != bm && !bm.isRecycled()) ? bm : null;
        }
    }

    public void stopDecoding() {
        synchronized (tasksLock) {
            stopped = true;
            // Also sets hasPendingTask, so a thread that has not reached wait yet does not block
            // before it sees stopped.
            hasPendingTask = true;
            tasksLock.notify();
        }
    }

    @Override
    public void run() {
        AppLog.debugTagged("HcDecodeLog:", "BmDecodeMgr:start... ");
        while (!stopped) {
            DecodeTask tsk = null;
            synchronized (tasksLock) {
                if (0 < tasks.size()) {
                    tsk = tasks.remove(0);
                }
            }

            if (null != tsk) {
                AppLog.debugTagged("HcDecodeLog:", "BmDecodeMgr:task:begin... ");
                long tick = System.currentTimeMillis();

                // The stopped checks end a task between frames. A decode already running
                // completes, but its result is not stored if stop arrived meanwhile.
                for (int frameId : tsk.frameIds) {
                    synchronized (bitmapsLock) {
                        Bitmap bm = bitmaps.get(frameId);
                        if (null != bm && !bm.isRecycled()) {
                            continue;
                        }
                    }
                    if (stopped) {
                        break;
                    }
                    Bitmap decodedBm = BitmapHelper.decodeSampledResource(context, frameId, tsk.width, tsk.height, 0);
                    if (stopped) {
                        break;
                    }
                    synchronized (bitmapsLock) {
                        bitmaps.put(frameId, decodedBm);
                    }

                    if (stopped)
                        break;

                }
                // Runs even when a stop broke the loop early.
                tsk.notifyComplete();
                AppLog.debugTagged("HcDecodeLog:", "BmDecodeMgr:task:end: " + (System.currentTimeMillis() - tick));
            } else if (keepRunning) {
                synchronized (tasksLock) {
                    try {
                        if (!hasPendingTask) {
                            AppLog.debugTagged("HcDecodeLog:", "BmDecodeMgr:task:waits... ");
                            tasksLock.wait();
                            AppLog.debugTagged("HcDecodeLog:", "BmDecodeMgr:task:resume... ");
                        } else {
                            hasPendingTask = false;
                            AppLog.debugTagged("HcDecodeLog:", "BmDecodeMgr:task:by pass... ");
                        }
                    } catch (Exception err) {
                        AppLog.debugTagged("HcDecodeLog:", "BmDecodeMgr:task:err: " + err.getMessage());
                    }
                }
            } else {
                break;
            }
        }
        AppLog.debugTagged("HcDecodeLog:", "BmDecodeMgr:end... ");
    }
}
