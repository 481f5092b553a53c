/*
 * Streams one HTTPS resource to a local file in 4 KB steps while feeding the same bytes to an MD5
 * digest. The constructor opens the connection. The caller then calls readChunk until it returns
 * false, calls close, and reads isFinished and getHash to judge the result.
 */
package com.galmetia.smartclient.download;

import com.galmetia.smartclient.util.Utils;

import app.log.AppLog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;

import javax.net.ssl.HttpsURLConnection;

public class FileDownloader {
    private HttpsURLConnection connection;
    private InputStream input;
    private FileOutputStream output;
    private byte[] buffer;
    private String path;
    private boolean finished;
    private MessageDigest digest;

    /**
     * digest() resets the digest, so a second call returns the hash of no data; it returns an
     * empty string when the digest was never created.
     */
    public String getHash() {
        return digest == null ? "" : Utils.toHexString(digest.digest());
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * On any failure the error is logged and connection stays null, so readChunk returns false at
     * once and isFinished stays false.
     */
    public FileDownloader (String url, String filename) {
        try {
            URL u = new URL(url);
            path = filename;
            connection = (HttpsURLConnection) u.openConnection();
            connection.connect();
            buffer = new byte[4096];
            finished = false;
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            AppLog.warn("[DownloadMgr] fail to download " + url + ". " + e + "," + Utils.getStackTrace(e));
        }
    }

    public boolean readChunk() {
        if (connection == null) return false;

        try {
            if (input == null)
                input = connection.getInputStream();

            int count = input.read(buffer);
            if (count > 0) {
                // The output file is created only when the first byte arrives, so an empty body
                // leaves no file on disk.
                if (output == null)
                    output = new FileOutputStream(path);
                output.write(buffer, 0, count);
                digest.update(buffer, 0, count);
            }

            // A read of 0 bytes returns true without writing; only end of stream (-1) marks the
            // download finished.
            if (count == -1) {
                finished = true;
                return false;
            }
            return true;
        } catch (Exception e) {
            AppLog.warn("[DownloadMgr] iterate fail. " + e + "," + Utils.getStackTrace(e));
            return false;
        }
    }

    public void close() {
        try {
            if (output != null) output.close();
            if (connection != null) connection.disconnect();
        } catch (Exception e) {
            AppLog.warn("[DownloadMgr] exception in downloader release. " + e);
        }
    }
}
