package com.miui.zeus.utils.network;

import com.valmeren.core.XorDecryptor;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResponse {
    private static final int DEFAULT_ERROR_STATUS = -1;
    private static final int STATUS_OK = 0;

    protected static final String KEY_STATUS = XorDecryptor.decrypt("", "");
    private static final String KEY_ERROR_MESSAGE = XorDecryptor.decrypt("", "");

    protected int status = DEFAULT_ERROR_STATUS;
    private String errorMessage;

    protected BaseResponse(String response) throws JSONException {
        JSONObject root = new JSONObject(response);
        status = root.optInt(KEY_STATUS, DEFAULT_ERROR_STATUS);
        errorMessage = root.optString(KEY_ERROR_MESSAGE, null);
        parse(root);
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final int getStatusCode() {
        return status;
    }

    public abstract boolean hasContent();

    public final boolean isSuccessful() {
        return status == STATUS_OK;
    }

    protected abstract void parse(JSONObject root);
}
