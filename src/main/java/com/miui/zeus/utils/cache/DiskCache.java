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

    private DiskLruCache journal;
    private String directory;
    private ConcurrentHashMap<String, DiskLruCache.Editor> entries = new ConcurrentHashMap<>();

    private DiskCache() {
    }

    public static DiskCache open(String directory, long maxSize) {
        try {
            DiskCache cache = new DiskCache();
            cache.directory = directory;
            cache.journal = DiskLruCache.open(new File(directory), 1, 1, maxSize);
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
            if (this.journal == null) {
                return null;
            }

            DiskLruCache.Editor e = this.journal.edit(this.keyOf(url));
            if (e != null && this.entries.putIfAbsent(url, e) == null) {
                return e.getString(0);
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
        DiskLruCache.Editor e = this.entries.get(url);
        this.entries.remove(url);
        if (e != null) {
            try {
                if (success) {
                    e.commit();
                } else {
                    e.abort();
                }

                if (this.journal == null) {
                    return false;
                }

                this.journal.flush();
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
            if (this.journal == null) {
                return null;
            }

            DiskLruCache.Snapshot snapshot = this.journal.get(this.keyOf(url));
            if (snapshot != null) {
                try {
                    str = snapshot.getString(0);
                } finally {
                    snapshot.close();
                }
                this.journal.flush();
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
