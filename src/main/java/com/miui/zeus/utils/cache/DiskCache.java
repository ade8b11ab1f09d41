package com.miui.zeus.utils.cache;

import com.valmeren.core.XorDecryptor;
import com.miui.zeus.log.Logger;
import com.xiaomi.analytics.util.HashUtils;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public class DiskCache implements PageStore {

    private static final String logTag = XorDecryptor.decrypt("",
            "");

    private DiskLruCache lruCache;
    private String directory;
    private ConcurrentHashMap<String, DiskLruCache.Editor> editors = new ConcurrentHashMap<>();

    private DiskCache() {
    }

    public static DiskCache open(String directory, long maxSize) {
        try {
            DiskCache cache = new DiskCache();
            cache.directory = directory;
            cache.lruCache = DiskLruCache.open(new File(directory), 1, 1, maxSize);
            return cache;
        } catch (IOException e) {
            Logger.verbose(logTag, XorDecryptor.decrypt(
                    "",
                    ""), e);
        }
        return null;
    }

    private String keyOf(String url) {
        return HashUtils.hash(url);
    }

    @Override
    public String get(String url) {
        try {
            if (this.lruCache == null) {
                return null;
            }

            DiskLruCache.Editor editor = this.lruCache.edit(this.keyOf(url));
            if (editor != null && this.editors.putIfAbsent(url, editor) == null) {
                return editor.getString(0);
            }
        } catch (IOException e) {
            Logger.verbose(logTag, XorDecryptor.decrypt(
                    "",
                    ""), e);
        }
        return null;
    }

    @Override
    public boolean finishEdit(String url, boolean success) {
        DiskLruCache.Editor editor = this.editors.get(url);
        this.editors.remove(url);
        if (editor != null) {
            try {
                if (success) {
                    editor.commit();
                } else {
                    editor.abort();
                }

                if (this.lruCache == null) {
                    return false;
                }

                this.lruCache.flush();
            } catch (IOException | IllegalStateException ex) {
                Logger.verbose(logTag, XorDecryptor.decrypt(
                        "",
                        ""), ex);
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the cached value stored for the url.
     *
     * @param url Url
     */
    @Override
    public String read(String url) {
        String str = null;
        try {
            if (this.lruCache == null) {
                return null;
            }

            DiskLruCache.Snapshot snapshot = this.lruCache.get(this.keyOf(url));
            if (snapshot != null) {
                try {
                    str = snapshot.getString(0);
                } finally {
                    snapshot.close();
                }
                this.lruCache.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    public String pathFor(String url) {
        return this.directory + this.keyOf(url) + XorDecryptor.decrypt("",
                "");
    }

}
