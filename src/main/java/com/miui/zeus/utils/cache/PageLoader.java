/*
 * Base for loaders that report each download's outcome to one optional listener; subclasses
 * implement download and call notifySuccess or notifyFailure.
 */
package com.miui.zeus.utils.cache;

public abstract class PageLoader {

    public interface Listener {
        void onSuccess(String url);

        void onFailure(String url, int errorCode);
    }

    private volatile Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public abstract void download(String url, String target, boolean onlyWifi);

    protected void notifySuccess(String url) {
        // Read once into a local, so a concurrent setListener(null) between the check and the call
        // causes no NullPointerException.
        Listener l = listener;
        if (l != null) {
            l.onSuccess(url);
        }
    }

    protected void notifyFailure(String url, int errorCode) {
        Listener l = listener;
        if (l != null) {
            l.onFailure(url, errorCode);
        }
    }
}
