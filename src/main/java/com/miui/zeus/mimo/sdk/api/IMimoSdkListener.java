/*
 * Callbacks reporting whether SDK initialisation succeeded or failed.
 */
package com.miui.zeus.mimo.sdk.api;

public interface IMimoSdkListener {
    void onSdkInitSuccess();

    void onSdkInitFailed();
}
