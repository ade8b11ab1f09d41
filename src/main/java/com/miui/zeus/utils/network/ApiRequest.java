package com.miui.zeus.utils.network;

import android.content.Context;
import android.text.TextUtils;

import com.valmeren.core.XorDecryptor;
import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.ClockUtils;
import com.miui.zeus.utils.io.IoUtils;
import com.miui.zeus.utils.network2.SignUtils;

import org.json.JSONObject;

/**
 * Connect to our server and get response.
 * build http request
 * parse response
 */
public abstract class ApiRequest<T extends BaseResponse> {
    private static final String TAG = XorDecryptor.decrypt("", "");

    private static final String KEY_SIGN = XorDecryptor.decrypt("", "");
    private static final String KEY_APP_KEY = XorDecryptor.decrypt("", "");

    protected Context mContext;
    protected final String mUrl;
    /**
     * 客户端运行的时间戳
     */
    protected final long mTs;
    private JSONObject mExtraData;

    private String mAppKey;
    private String mAppToken;

    public ApiRequest(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException(XorDecryptor.decrypt("", ""));
        }
        mUrl = url;
        mTs = System.currentTimeMillis();
    }

    private Request addCommonParams(Request request) {
        if (request == null) {
            return null;
        }

        request.addParam(XorDecryptor.decrypt("", ""), nonce());
        return request;
    }

    private String getServerResponse(HttpResponse response) {
        String result = null;
        byte[] bytes = null;
        if (response != null) {
            bytes = IoUtils.readBytes(response.getInputStream());
            if (bytes != null) {
                result = new String(bytes);
                Logger.info(getFullTag(), String.format(XorDecryptor.decrypt("", ""), result));
            }
        }
        return result;
    }

    private String nonce() {
        return ClockUtils.generateNonce();
    }

    private Result<T> parseHttpResponseInternal(HttpResponse httpResponse) {
        String response = getServerResponse(httpResponse);
        ResultCode code = null;
        if (TextUtils.isEmpty(response)) {
            Logger.debug(getFullTag(), XorDecryptor.decrypt("", ""));
            code = ResultCode.NULL_RESPONSE;
        } else {
            T parsedResponse = parseHttpResponse(response);
            if (parsedResponse == null) {
                Logger.debug(getFullTag(), XorDecryptor.decrypt("", ""));
                code = ResultCode.INVALID_RESPONSE;
            } else if (!parsedResponse.isSuccessful()) {
                Logger.debug(getFullTag(), XorDecryptor.decrypt("", "") + parsedResponse.getErrorMessage());
                code = ResultCode.SERVER;
            } else if (parsedResponse.hasContent()) {
                return Result.success(parsedResponse);
            } else {
                Logger.debug(getFullTag(), XorDecryptor.decrypt("", ""));
                code = ResultCode.NO_CONTENT;
            }
        }

        return Result.<T>failure(code);
    }

    private void sign(Request request) {
        if (request == null) {
            Logger.debug(getFullTag(), XorDecryptor.decrypt("", ""));
        } else if (TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(mAppToken)) {
            Logger.debug(getFullTag(), XorDecryptor.decrypt("", ""));
        } else {
            request.addParam(KEY_APP_KEY, mAppKey);
            request.addParam(KEY_SIGN, SignUtils.signParams(request.getHost(), request.getPath(), request.getParams(), mAppToken));
        }
    }

    protected abstract Request buildHttpRequest();

    protected final Result<T> connect(Context context, String appKey, String appToken) {
        return connect(context, appKey, appToken, null);
    }

    protected final Result<T> connect(Context context, String appKey, String appToken, JSONObject extraData) {
        this.mExtraData = extraData;
        return connect(new HttpConnector(), context, appKey, appToken);
    }

    protected final Result<T> connect(Connector connector, Context context, String appKey, String appToken) {
        try {
            mContext = context;

            mAppKey = appKey;
            mAppToken = appToken;

            Request request = addCommonParams(buildHttpRequest());
            sign(request);
            Logger.info(getFullTag(), XorDecryptor.decrypt("", "") + request.toString());

            long timeStart = System.currentTimeMillis();
            HttpResponse httpResponse = connector.execute(request);
            long timeEnd = System.currentTimeMillis();

            trackHttpConnection(httpResponse, timeEnd - timeStart);
            return parseHttpResponseInternal(httpResponse);
        } catch (Exception e) {
            Logger.verbose(getFullTag(), XorDecryptor.decrypt("", ""), e);
            return Result.<T>failure(ResultCode.EXCEPTION);
        }
    }

    protected final JSONObject getExtraData() {
        return mExtraData;
    }

    protected final String getFullTag() {
        return getTagPrefix() + XorDecryptor.decrypt("", "") + TAG;
    }

    protected abstract String getTagPrefix();

    protected abstract T parseHttpResponse(String response);

    protected void trackHttpConnection(HttpResponse response, long time) {
    }
}
