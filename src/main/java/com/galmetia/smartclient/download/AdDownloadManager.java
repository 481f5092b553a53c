/*
 * Downloads a list of ad files into an app-private cache folder on a background task and reports
 * each file to a listener. startDownload stores the list and submits a fresh DownloadTask to
 * TaskManager. The task walks the list, streams each file through a FileDownloader and checks the
 * MD5 hex against the entry's Hash before calling onDownloaded or onFailed. cancel() flags only
 * the most recent task.
 */
package com.galmetia.smartclient.download;

import com.galmetia.smartclient.data.entities.File;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.TaskManager;
import com.galmetia.smartclient.util.Utils;

import app.log.AppLog;

import java.util.List;
import java.util.concurrent.Callable;

public class AdDownloadManager {
    private List<File> files;
    private DownloadListener listener;
    private static String cachePath;

    public interface DownloadListener {
        void onDownloaded(String filename, File file);
        void onFailed(File file);
    }

    /**
     * Reads the manager's files and listener fields when it runs, not when it is submitted.
     */
    private class DownloadTask implements Callable<Object> {
        private volatile boolean cancelled;

        void setCancelled(boolean s) {
            cancelled = s;
        }

        @Override
        public Object call() {
            try {
                AppLog.debug("[DownloadMgr] AD Download thread begin");
                for (File file : files) {
                    if(cancelled) break;

                    // The entry's FileName goes in as the downloader's first argument, which it
                    // opens as a URL; the target is a cache path built from the Id plus the
                    // extension.
                    String path = buildFilePath(file.Id.toString(), file.FileName);
                    FileDownloader downloader =
                            new FileDownloader(file.FileName, path);
                    boolean result = true;

                    // A cancel during a file ends this loop early, so that file is not finished
                    // and onFailed is reported for it before the outer loop breaks.
                    while (!cancelled && result) {
                        result = downloader.readChunk();
                    }
                    downloader.close();

                    // getHash finalises the digest, so it is read only once here; a missing Hash
                    // or an early stop counts as failure.
                    boolean valid = downloader.isFinished()
                            && file.Hash != null
                            && file.Hash.equals(downloader.getHash());

                    if (valid) listener.onDownloaded(path, file);
                    else listener.onFailed(file);
                }
            } catch (Exception e) {
                // Any exception, including one thrown by the listener, abandons the rest of the
                // list, and call still returns true.
                AppLog.warn("[DownloadMgr] Exception in download thread. " + e);
            }
            AppLog.debug("[DownloadMgr] AD Download thread end");
            return true;
        }
    }

    /**
     * Each run gets its own task, so cancel() reaches the latest run and a later startDownload
     * does not clear the cancel of an earlier run.
     */
    private DownloadTask downloadTask = new DownloadTask();

    public AdDownloadManager(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * The path is computed once and shared by all instances; mkdirs also returns false when the
     * folder already exists, so the log line does not by itself mean failure.
     */
    private static String getCacheDir() {
        if (cachePath != null) return cachePath;
        cachePath = AppConfig.getInstance().getContext().getFilesDir().toString() + "/adCache/";

        java.io.File dir = new java.io.File(cachePath);
        if (false == dir.mkdirs())
            AppLog.debug("[DownloadMgr] create path fail.");

        return cachePath;
    }

    public static String buildFilePath(String id, String filename) {
        String format = Utils.getFileExtension(filename);
        // An empty extension gives an empty path; otherwise the id and extension are appended to
        // the cache folder with no separator added between them.
        return format.length() == 0 ? "" : (getCacheDir() + id + format);
    }

    public void cancel() {
        downloadTask.setCancelled(true);
    }

    /**
     * Replaces the file list and submits a new, uncancelled task; an earlier cancel stays with its
     * own run. Always returns true, even though the download has not run yet.
     */
    public boolean startDownload(List<File> list) {
        files = list;
        downloadTask = new DownloadTask();
        downloadTask.setCancelled(false);
        TaskManager.getInstance().submit(
                13,
                downloadTask,
                true
        );
        return true;
    }
}
