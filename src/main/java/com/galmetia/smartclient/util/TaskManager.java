package com.galmetia.smartclient.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.log.AppLog;

/**
 * Runs the app's background jobs on a thread pool, each under a numeric task id, and hands each
 * job's result (what its call returns, null when it throws) to every listener on the main thread.
 * A task id counts as running from submit until its result is handed on. A unique job is not
 * started while a job of the same id is running; other jobs may run side by side under one id.
 */
public class TaskManager {

    public interface TaskListener {
        void onTaskResult(int taskId, Object result);
    }

    private static TaskManager instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<TaskListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, List<Job>> runningJobs = new HashMap<>();

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    private TaskManager() {
    }

    /**
     * Returns false when a unique job is dropped because its task id is running.
     */
    public synchronized boolean submit(int taskId, Callable<?> task, boolean unique) {
        if (unique && isTaskRunning(taskId)) {
            AppLog.warn("[TaskManager] task " + taskId + " is running, skip");
            return false;
        }
        Job job = new Job(taskId, task);
        List<Job> jobs = runningJobs.get(taskId);
        if (jobs == null) {
            jobs = new ArrayList<>();
            runningJobs.put(taskId, jobs);
        }
        jobs.add(job);
        executor.execute(job);
        return true;
    }

    public synchronized boolean isTaskRunning(int taskId) {
        List<Job> jobs = runningJobs.get(taskId);
        return jobs != null && !jobs.isEmpty();
    }

    public void addListener(TaskListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TaskListener listener) {
        listeners.remove(listener);
    }

    /**
     * Cancels every job (on logout): none of them hands on a result, and no task id is running
     * any more.
     */
    public synchronized void clear() {
        for (List<Job> jobs : runningJobs.values()) {
            for (Job job : jobs) {
                job.cancelled = true;
            }
        }
        runningJobs.clear();
    }

    /**
     * Stops the pool and forgets the listeners (when the activity is destroyed); the next
     * getInstance starts a new manager.
     */
    public void release() {
        synchronized (TaskManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
        clear();
        listeners.clear();
        executor.shutdownNow();
    }

    private synchronized boolean finish(Job job) {
        List<Job> jobs = runningJobs.get(job.taskId);
        if (jobs == null || !jobs.remove(job)) {
            return false;
        }
        if (jobs.isEmpty()) {
            runningJobs.remove(job.taskId);
        }
        return true;
    }

    private class Job implements Runnable {
        final int taskId;
        final Callable<?> task;
        volatile boolean cancelled;

        Job(int taskId, Callable<?> task) {
            this.taskId = taskId;
            this.task = task;
        }

        @Override
        public void run() {
            Object result = null;
            if (!cancelled) {
                try {
                    result = task.call();
                } catch (Exception e) {
                    AppLog.errorWithStackTrace("TaskManager", e);
                }
            }
            final Object taskResult = result;
            mainHandler.post(() -> {
                if (cancelled || !finish(Job.this)) {
                    return;
                }
                for (TaskListener listener : listeners) {
                    listener.onTaskResult(taskId, taskResult);
                }
            });
        }
    }
}
