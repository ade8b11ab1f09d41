/*
 * Creates one process-wide tracker from the application context and registers a receiver for the
 * system's download-complete broadcast. enqueueDownload records each DownloadManager id with its
 * URL and optional reporter. When the broadcast arrives, onDownloadFinished removes those entries,
 * queries the final status and notifies every listener, passing the URL as the id. Listeners are
 * static, so they are shared by all callers and may be added before the tracker exists.
 */
package com.miui.zeus.utils.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.cache.Reporter;
import com.miui.zeus.utils.device.DeviceUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

// Hands downloads to the system's DownloadManager and tells the listeners how each one ends
public class DownloadTracker {
    private static final String TAG = "DownloadTracker";
    /**
     * Copy-on-write, so each loop over listeners works on a snapshot even while addListener runs.
     */
    private static final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private static volatile DownloadTracker instance;
    private final DownloadManager manager;
    /**
     * Only ids enqueued here are tracked; broadcasts for other downloads find no URL and are
     * ignored.
     */
    private final Map<Long, String> urls = new ConcurrentHashMap<>();
    private final Map<Long, Reporter> reporters = new ConcurrentHashMap<>();

    private DownloadTracker(Context context) {
        Context appContext = DeviceUtils.toApplicationContext(context);
        manager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Called on the main thread, so the finish callbacks reach listeners there, while
                // the pending callback runs on the enqueuing thread.
                onDownloadFinished(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L));
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The overload taking a flag, and RECEIVER_EXPORTED, exist from API level 33; older
        // releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
    }

    public static DownloadTracker getInstance(Context context) {
        // The context given on the first call is the one the tracker keeps.
        if (instance == null) {
            synchronized (DownloadTracker.class) {
                if (instance == null) {
                    instance = new DownloadTracker(context);
                }
            }
        }
        return instance;
    }

    public static void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    // networkTypes: the DownloadManager.Request.NETWORK_* bits the download may use
    public boolean enqueueDownload(String url, int networkTypes, Uri destination, Reporter reporter) {
        // Any exception from building or enqueueing the request is logged and turned into false,
        // with nothing recorded.
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setAllowedNetworkTypes(networkTypes);
            request.setDestinationUri(destination);
            long id = manager.enqueue(request);
            urls.put(id, url);
            if (reporter != null) {
                reporters.put(id, reporter);
            }
            for (DownloadListener listener : listeners) {
                listener.onStatusChanged(url, DownloadManager.STATUS_PENDING);
            }
            return true;
        } catch (Exception e) {
            Logger.verbose(TAG, "enqueue failed: " + url, e);
            return false;
        }
    }

    private void onDownloadFinished(long id) {
        // Removing both entries first means each id is handled once, so a repeated broadcast is
        // ignored.
        String url = urls.remove(id);
        if (url == null) {
            return;
        }
        Reporter reporter = reporters.remove(id);
        Cursor cursor = null;
        try {
            cursor = manager.query(new DownloadManager.Query().setFilterById(id));
            if (cursor == null || !cursor.moveToFirst()) {
                // the download was removed before it ended
                for (DownloadListener listener : listeners) {
                    listener.onCancelled(url);
                }
                return;
            }
            int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            for (DownloadListener listener : listeners) {
                listener.onStatusChanged(url, status);
            }
            // Success and cancellation end without calling the reporter; only the failure path
            // below reports to it.
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                for (DownloadListener listener : listeners) {
                    listener.onComplete(url);
                }
                return;
            }
            // For example, status 16 and reason 1006 give the text "status 16, reason 1006".
            String error = "status " + status + ", reason "
                    + cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON));
            for (DownloadListener listener : listeners) {
                listener.onError(url, error);
            }
            if (reporter != null) {
                reporter.fail(error);
            }
        } catch (Exception e) {
            // Query or column errors are only logged, and listeners hear nothing more about this
            // download.
            Logger.verbose(TAG, "query failed: " + url, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
