/*
 * Callbacks for a download's status changes and endings, each keyed by an id string.
 */
package com.miui.zeus.utils.download;

public interface DownloadListener {
    void onStatusChanged(String id, int status);

    void onComplete(String id);

    void onError(String id, String error);

    void onCancelled(String id);
}
