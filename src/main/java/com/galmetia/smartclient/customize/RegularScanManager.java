/*
 * Runs repeating callbacks on the main thread by posting a delayed Handler message whose what
 * field is the task id. Each delivered message either calls the listener or uses up a pending
 * skip, then reposts itself after the task's interval. The SparseArray of tasks is shared by
 * scheduling, skipping, cancelling and the handler, so a message whose task is gone logs and stops
 * its loop.
 */
package com.galmetia.smartclient.customize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import app.log.AppLog;

public class RegularScanManager {
    private SparseArray<ScheduledTask> tasks = new SparseArray<>();

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            int checkId = msg.what;
            ScheduledTask task = tasks.get(checkId);
            if (task != null && task.callback != null) {
                AppLog.debugTagged("RegularScanManager","handleMessage:id: " + checkId+":"+task.skipPending);
                // A skip from skipNextTick suppresses only this one callback, and the repost below
                // still runs, so the tick spacing is unchanged.
                if(task.skipPending) {
                    task.skipPending = false;

                } else {
                    task.callback.onTick();
                }
                handler.sendEmptyMessageDelayed(task.taskId, task.intervalMs);
            } else {
                AppLog.debugTagged("RegularScanManager","handleMessage: invalid id: " + checkId);
            }
        }
    };

    public void schedule(int taskId, TickListener callback) {
        ScheduledTask task = tasks.get(taskId);
        // Scheduling an id that is already present is ignored, so the existing callback and timer
        // stay as they are.
        if(task != null) {
           return;
        }
        task = new ScheduledTask(taskId, callback);
        tasks.put(taskId, task);
        handler.removeMessages(task.taskId);
        handler.sendEmptyMessageDelayed(task.taskId, task.intervalMs);
    }

    public void cancelAll() {
        // Queued messages are removed for every stored id before the map is cleared.
        for(int i=0, size = tasks.size(); size > i; i++) {
            int taskId = tasks.keyAt(i);
            handler.removeMessages(taskId);
        }
        tasks.clear();
    }

    public void skipNextTick(int taskId){
        ScheduledTask task = tasks.get(taskId);
        if(task != null) {
            task.skipPending = true;
        }
    }

    public interface TickListener {
        void onTick();
    }

    private static class ScheduledTask {
        public int taskId;
        public TickListener callback;
        public int intervalMs = 180000; // default 3min
        public boolean skipPending;
        public ScheduledTask(int id, TickListener callback) {
            this.taskId = id;
            this.callback = callback;
        }
    }
}
