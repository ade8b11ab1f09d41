package com.miui.zeus.utils.cache;

import android.content.Context;
import android.text.TextUtils;

import com.valmeren.core.XorDecryptor;
import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.ExecutorHolder;
import com.miui.zeus.utils.PrefStore;
import com.miui.zeus.utils.task.BaseTask;
import com.miui.zeus.utils.network2.NetworkType;
import com.miui.zeus.utils.network2.NetworkUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * RecordStore represents a store of ResourceCache records. Stored records are enqueued again
 * by a flush task once the network allows them.
 */
class RecordStore {

    private static final String logTag = XorDecryptor.decrypt("",
            "");

    private static final String storeName = XorDecryptor.decrypt("",
            "");
    private static final String KEY_RECORDS = XorDecryptor.decrypt("",
            "");
    private static final String KEY_URL = XorDecryptor.decrypt("", "");
    private static final String KEY_NETWORK_TYPE = XorDecryptor.decrypt("",
            "");
    private static final String KEY_EXPIRE_TIME = XorDecryptor.decrypt("", "");
    private static final String KEY_ALIAS = XorDecryptor.decrypt("",
            "");
    private static final String KEY_CACHEABLE = XorDecryptor.decrypt("",
            "");
    private static final String KEY_FORCE_REFRESH = XorDecryptor.decrypt("",
            "");
    private static final Object lock = new Object();

    private static final int MAX_RETRY_COUNT = 5;
    private static Map<String, Integer> retryCounts = new ConcurrentHashMap<>();
    private static PrefStore store;

    private static BaseTask flushTask = new BaseTask(
            XorDecryptor.decrypt("",
                    ""),
            XorDecryptor.decrypt("",
                    "")) {

        @Override
        public final void execute() {
            Logger.warn(logTag, XorDecryptor.decrypt(
                    "",
                    ""));

            Set<String> pending = takePending();
            if (pending == null || pending.isEmpty()) {
                Logger.warn(logTag, XorDecryptor.decrypt(
                        "",
                        ""));
                return;
            }

            Context context = AppContext.getContext();
            Logger.warn(logTag, XorDecryptor.decrypt(
                    "",
                    "") + pending.size());

            for (String record : pending) {
                Logger.warn(logTag, XorDecryptor.decrypt(
                        "",
                        "") + record);

                if (TextUtils.isEmpty(record)) {
                    continue;
                }

                try {
                    ResourceCache.Entry entry = fromJson(new JSONObject(record));
                    if (entry == null) {
                        continue;
                    }

                    int retryCount = 0;

                    Integer count = retryCounts.get(record);
                    if (count != null) {
                        retryCount = count;
                    }

                    Logger.warn(logTag, XorDecryptor.decrypt(
                            "",
                            "") + record + XorDecryptor.decrypt(
                            "", "") + retryCount);

                    if (++retryCount > MAX_RETRY_COUNT) {
                        Logger.warn(logTag, XorDecryptor.decrypt(
                                "",
                                "") + record + XorDecryptor.decrypt(
                                "", "")
                                + MAX_RETRY_COUNT + XorDecryptor.decrypt(
                                "", ""));
                        retryCounts.remove(record);
                        continue;
                    }

                    if (NetworkUtils.isAllowedForNetwork(context,
                            entry.networkTypes)) {
                        Logger.warn(logTag, XorDecryptor.decrypt(
                                "",
                                "") + record + XorDecryptor.decrypt(
                                "", ""));
                        ResourceCache.getInstance(context).enqueue(entry);
                        retryCounts.put(record, retryCount);
                    } else {
                        // keep the record for a later flush
                        save(entry);
                    }
                } catch (Exception e) {
                    Logger.verbose(logTag, XorDecryptor.decrypt(
                            "",
                            "") + record + XorDecryptor.decrypt(
                            "", ""), e);
                }
            }
        }

    };

    public static void scheduleFlush() {
        // only do flush when network is known
        if (NetworkUtils.isNetworkTypeKnown(AppContext.getContext())) {
            ExecutorHolder.backgroundExecutor.execute(flushTask);
        }
    }

    static void save(ResourceCache.Entry entry) {
        if (entry == null) {
            return;
        }

        try {
            ensureStore();

            synchronized (lock) {
                Set<String> records = PrefStore.readStringSet(store, KEY_RECORDS, null);
                JSONObject jsonObject = toJson(entry);
                if (jsonObject != null) {
                    records.add(jsonObject.toString());
                    store.putStringSet(KEY_RECORDS, records);
                }
            }

            Logger.warn(logTag, XorDecryptor.decrypt(
                    "", "")
                    + entry.toString() + XorDecryptor.decrypt(
                    "",
                    ""));
        } catch (Exception e) {
            Logger.verbose(logTag, XorDecryptor.decrypt(
                    "",
                    ""), e);
        }
    }

    private static ResourceCache.Entry fromJson(JSONObject json) {
        if (json == null) {
            Logger.warn(logTag, XorDecryptor.decrypt(
                    "",
                    ""));
            return null;
        }

        String url = json.optString(KEY_URL, null);
        long expireTime = json.optLong(KEY_EXPIRE_TIME, -1);
        int networkTypes = json.optInt(KEY_NETWORK_TYPE,
                NetworkType.NETWORK_WIFI.getValue());
        String alias = json.optString(KEY_ALIAS, null);
        boolean forceRefresh = json.optBoolean(KEY_FORCE_REFRESH);
        boolean cacheable = json.optBoolean(KEY_CACHEABLE);

        if (TextUtils.isEmpty(url)) {
            Logger.verbose(logTag, XorDecryptor.decrypt(
                    "",
                    ""));
            return null;
        }

        ResourceCache.Entry entry = ResourceCache.Entry.create(url,
                networkTypes, expireTime, alias);
        entry.cacheable = cacheable;
        entry.forceRefresh = forceRefresh;
        Logger.verbose(logTag, XorDecryptor.decrypt(
                "",
                ""));
        return entry;
    }

    static void remove(ResourceCache.Entry entry) {
        if (entry == null) {
            return;
        }

        try {
            synchronized (retryCounts) {
                JSONObject jsonObject = toJson(entry);
                if (jsonObject == null) {
                    return;
                }

                String value = jsonObject.toString();
                if (!TextUtils.isEmpty(value)) {
                    retryCounts.remove(value);
                }
            }
        } catch (Exception e) {
            Logger.verbose(logTag, XorDecryptor.decrypt(
                    "",
                    ""), e);
        }
    }

    private static JSONObject toJson(ResourceCache.Entry entry) {
        if (entry == null) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_URL, entry.url);
            jsonObject.put(KEY_EXPIRE_TIME, entry.expireTime);
            jsonObject.put(KEY_ALIAS, entry.alias);
            jsonObject.put(KEY_FORCE_REFRESH, entry.forceRefresh);
            jsonObject.put(KEY_NETWORK_TYPE, entry.networkTypes);
            jsonObject.put(KEY_CACHEABLE, entry.cacheable);
            return jsonObject;
        } catch (Exception e) {
            Logger.verbose(logTag, XorDecryptor.decrypt(
                    "",
                    ""), e);
        }
        return null;
    }

    private static void ensureStore() {
        if (store == null) {
            store = new PrefStore(storeName);
        }
    }

    private static Set<String> takePending() {
        ensureStore();
        synchronized (lock) {
            Set<String> records = store.getStringSet(KEY_RECORDS, null);
            if (records != null) {
                store.remove(KEY_RECORDS);
            }
            return records;
        }
    }

}
