/*
 * Exposes streams from an InputStreamOpener as an ExoPlayer DataSource, keyed by the path of the
 * requested URI. open turns the URI path into a relative path, opens the stream, skips to the
 * requested position and records how many bytes may still be read. read draws from that stream
 * while counting bytesRemaining down, and close releases it. The BaseDataSource transfer callbacks
 * fire in order: initializing, started, transferred on each read, and ended.
 */
package com.galmetia.smartclient.control;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class OBBDataSource extends BaseDataSource {
    private final OBBDataSource.InputStreamOpener opener;
    private Uri uri;
    private InputStream inputStream;
    private long bytesRemaining;
    private boolean opened;

    public OBBDataSource(OBBDataSource.InputStreamOpener opener) {
        // false marks the source as not network-backed for the transfer listeners.
        super(false);
        this.opener = opener;
    }

    @Override
    public Uri getUri() {
        return this.uri;
    }

    @Override
    public long open(DataSpec dataSpec) throws OBBDataSourceException {
        try {
            this.uri = dataSpec.uri;
            String path = this.uri.getPath();
            // "/android_asset/" is 15 characters, so "/android_asset/clips/a.mp4" becomes
            // "clips/a.mp4"; any other leading slash is simply dropped, giving a path relative to
            // the opener's root.
            if (path.startsWith("/android_asset/")) {
                path = path.substring(15);
            } else if (path.startsWith("/")) {
                path = path.substring(1);
            }
            transferInitializing(dataSpec);
            this.inputStream = this.opener.openStream(path);
            // skip falls short when the stream ends early, so a position beyond the end is
            // reported as EOFException, wrapped like any other IOException.
            if (this.inputStream.skip(dataSpec.position) < dataSpec.position) {
                throw new EOFException();
            }
            if (dataSpec.length != -1L) {
                this.bytesRemaining = dataSpec.length;
            } else {
                this.bytesRemaining = this.inputStream.available();
                // Integer.MAX_VALUE from available() means the length is unknown
                if (this.bytesRemaining == Integer.MAX_VALUE) {
                    this.bytesRemaining = -1L;
                }
            }
        } catch (IOException e) {
            throw new OBBDataSourceException(e);
        }
        // Set only after a successful open, so close fires transferEnded only for a transfer that
        // actually started.
        this.opened = true;
        transferStarted(dataSpec);
        return this.bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws OBBDataSourceException {
        if (readLength == 0) {
            return 0;
        }
        if (this.bytesRemaining == 0L) {
            return -1;
        }
        int bytesRead;
        try {
            // With a known length each read is capped at what remains; with -1 the caller's
            // readLength is passed through unchanged.
            int bytesToRead = this.bytesRemaining != -1L ? (int) Math.min(this.bytesRemaining, readLength) : readLength;
            bytesRead = Util.castNonNull(this.inputStream).read(buffer, offset, bytesToRead);
        } catch (IOException e) {
            throw new OBBDataSourceException(e);
        }
        if (bytesRead == -1) {
            return -1;
        }
        if (this.bytesRemaining != -1L) {
            this.bytesRemaining -= bytesRead;
        }
        bytesTransferred(bytesRead);
        return bytesRead;
    }

    @Override
    public void close() throws OBBDataSourceException {
        this.uri = null;
        try {
            if (this.inputStream != null) {
                this.inputStream.close();
            }
        } catch (IOException e) {
            throw new OBBDataSourceException(e);
        } finally {
            this.inputStream = null;
            if (this.opened) {
                this.opened = false;
                transferEnded();
            }
        }
    }

    interface InputStreamOpener {
        InputStream openStream(String path);
    }

    public static final class OBBDataSourceException extends IOException {
        public OBBDataSourceException(IOException e) {
            super(e);
        }
    }
}
