/*
 * Stores files for URLs in one folder, naming each by a hex digest of its URL, so lookups
 * recompute the name instead of keeping an index. write saves bytes and takeIn moves or copies a
 * downloaded file; both then call trim, which deletes the least recently modified files beyond
 * maxCount. The two writers share the object's lock so their trims never overlap, while
 * getCachedPath only checks that the file exists.
 */
package com.miui.zeus.utils.cache;

import android.text.TextUtils;

import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.io.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Cached files named by the SHA-256 digest of their URL in one directory, holding at most maxCount files.
 */
public class FileNames {
    private static final String TAG = "FileNames";

    private final File dir;
    private final int maxCount;

    public FileNames(String cachePath, int maxCount) {
        this.dir = new File(cachePath);
        this.maxCount = maxCount;
    }

    public static String getFileName(String url) {
        // A null or empty URL has no name, so write throws, takeIn returns false and getCachedPath
        // returns null.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return IoUtils.toHexString(MessageDigest.getInstance("SHA-256").digest(url.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide SHA-256, so this is wrapped as unchecked instead of
            // being declared.
            throw new IllegalStateException(e);
        }
    }

    public String toFileName(String url) {
        return getFileName(url);
    }

    public String getCachedPath(String url) {
        File file = fileOf(url);
        return file != null && file.isFile() ? file.getAbsolutePath() : null;
    }

    public synchronized void write(String url, byte[] data) throws IOException {
        File file = fileOf(url);
        if (file == null || data == null) {
            throw new IOException("nothing to cache for " + url);
        }
        // The folder is created here and in takeIn rather than in the constructor.
        dir.mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            IoUtils.closeQuietly(out);
        }
        trim();
    }

    // takes a downloaded file into the cache
    public synchronized boolean takeIn(String url, File downloaded) {
        File file = fileOf(url);
        // Missing or empty downloads are refused before anything touches the cache.
        if (file == null || downloaded == null || !downloaded.isFile() || downloaded.length() == 0) {
            return false;
        }
        dir.mkdirs();
        // A rename is a cheap move within one file system; when it fails, for instance across file
        // systems, the bytes are copied instead.
        if (!downloaded.renameTo(file)) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(downloaded);
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } catch (IOException e) {
                Logger.warn(TAG, "cannot take in " + downloaded + " for " + url, e);
                // The output is closed before the partial file is deleted, and out is set to null
                // so finally doesn't close it again.
                IoUtils.closeQuietly(out);
                out = null;
                file.delete();
                return false;
            } finally {
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(out);
            }
        }
        trim();
        return true;
    }

    private File fileOf(String url) {
        String name = getFileName(url);
        return name == null ? null : new File(dir, name);
    }

    private void trim() {
        File[] files = dir.listFiles();
        // Nothing to do when the folder is missing (null) or within the limit.
        if (files == null || files.length <= maxCount) {
            return;
        }
        // Oldest first; Long.compare avoids the overflow a subtraction could cause.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // With 12 files and maxCount 10, the two oldest are deleted.
        for (int i = 0; i < files.length - maxCount; i++) {
            files[i].delete();
        }
    }
}
