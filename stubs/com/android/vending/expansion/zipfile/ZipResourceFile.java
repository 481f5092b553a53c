// Stand-in for the Play APK-expansion zip reader (not served by Maven Central): reads entries of
// a zip file (the scooter asset "patch" obb) by name, as a stream or, for stored entries, as an
// AssetFileDescriptor pointing into the zip file. Only the members the app calls.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private final File file;

    public ZipResourceFile(String zipFileName) throws IOException {
        file = new File(zipFileName);
        // Fails now, as the real reader does, when the file is missing or is no zip.
        new ZipFile(file).close();
    }

    /** The entry's bytes; the zip file closes with the stream. Null when there is no such entry. */
    public InputStream getInputStream(String assetPath) throws IOException {
        final ZipFile zip = new ZipFile(file);
        ZipEntry entry = zip.getEntry(assetPath);
        if (entry == null) {
            zip.close();
            return null;
        }
        return new FilterInputStream(zip.getInputStream(entry)) {
            @Override
            public void close() throws IOException {
                super.close();
                zip.close();
            }
        };
    }

    /** A descriptor over a stored (uncompressed) entry; null when missing or compressed. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long[] entry = findStoredEntry(raf, assetPath);
            if (entry == null) {
                return null;
            }
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, entry[0], entry[1]);
        } catch (IOException e) {
            return null;
        }
    }

    // Walks the central directory; returns {data offset, size} of a stored entry.
    private static long[] findStoredEntry(RandomAccessFile raf, String name) throws IOException {
        long length = raf.length();
        long eocd = -1;
        for (long pos = length - 22; pos >= Math.max(0, length - 22 - 65535); pos--) {
            raf.seek(pos);
            if (readInt(raf) == 0x06054b50) {
                eocd = pos;
                break;
            }
        }
        if (eocd < 0) {
            return null;
        }
        raf.seek(eocd + 10);
        int count = readShort(raf);
        raf.skipBytes(4);
        long dir = readInt(raf) & 0xffffffffL;
        for (int i = 0; i < count; i++) {
            raf.seek(dir);
            if (readInt(raf) != 0x02014b50) {
                return null;
            }
            raf.seek(dir + 10);
            int method = readShort(raf);
            raf.seek(dir + 20);
            long compressedSize = readInt(raf) & 0xffffffffL;
            raf.skipBytes(4);
            int nameLength = readShort(raf);
            int extraLength = readShort(raf);
            int commentLength = readShort(raf);
            raf.seek(dir + 42);
            long localHeader = readInt(raf) & 0xffffffffL;
            byte[] nameBytes = new byte[nameLength];
            raf.readFully(nameBytes);
            if (name.equals(new String(nameBytes, "UTF-8"))) {
                if (method != ZipEntry.STORED) {
                    return null;
                }
                raf.seek(localHeader + 26);
                int localNameLength = readShort(raf);
                int localExtraLength = readShort(raf);
                return new long[]{localHeader + 30 + localNameLength + localExtraLength, compressedSize};
            }
            dir += 46 + nameLength + extraLength + commentLength;
        }
        return null;
    }

    private static int readShort(RandomAccessFile raf) throws IOException {
        int b0 = raf.read();
        int b1 = raf.read();
        return b0 | (b1 << 8);
    }

    private static int readInt(RandomAccessFile raf) throws IOException {
        return readShort(raf) | (readShort(raf) << 16);
    }
}
