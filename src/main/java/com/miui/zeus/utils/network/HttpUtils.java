package com.miui.zeus.utils.network;

import android.content.Context;
import android.text.TextUtils;

import com.valmeren.core.XorDecryptor;
import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.StorageUtils;
import com.miui.zeus.utils.cache.FileNames;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class HttpUtils {
    private static final int CONNECT_TIMEOUT = 2 * 1000;
    private static final int MAX_REDIRECTS = 5;

    private static final String TAG = XorDecryptor.decrypt("", "");

    public static int getContentLength(String url) throws Exception {
        int contentLength = 0;
        int r = 0;
        HttpURLConnection urlConnection = openConnection(url);
        urlConnection.setRequestMethod(XorDecryptor.decrypt("", ""));
        contentLength = urlConnection.getContentLength();
        while (contentLength == -1 && r < MAX_REDIRECTS) {
            String method = urlConnection.getRequestMethod();
            urlConnection.disconnect();
            urlConnection = openConnection(url);
            urlConnection.setRequestMethod(method);
            contentLength = urlConnection.getContentLength();
            ++r;
        }
        urlConnection.disconnect();
        return contentLength;
    }

    public static File getCacheFile(Context context, String url) {
        File file = null;
        String path = StorageUtils.getCacheDir(context);
        String name = FileNames.getFileName(url);
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(name)) {
            file = new File(path, name);
        }
        return file;
    }

    public static HttpURLConnection request(String url, Map<String, String> headers) throws Exception {
        int r = 0;
        HttpURLConnection urlConnection = openConnection(url);
        urlConnection.setRequestMethod(XorDecryptor.decrypt("", ""));
        if (headers != null) {
            Iterator<Map.Entry<String, String>> iter = headers.entrySet().iterator();
            while (iter != null && iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                if (entry != null) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (!TextUtils.isEmpty(key)) {
                        urlConnection.setRequestProperty(key, value);
                    }
                }
            }
        }
        int code = urlConnection.getResponseCode();
        while (code / 100 == 3 && r < MAX_REDIRECTS) {
            String location = urlConnection.getHeaderField(XorDecryptor.decrypt("", ""));
            urlConnection.disconnect();
            urlConnection = openConnection(location);
            code = urlConnection.getResponseCode();
            ++r;
        }
        code = urlConnection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
            Logger.verbose(TAG, XorDecryptor.decrypt("", "") + code + XorDecryptor.decrypt("", ""));
            urlConnection.disconnect();
            urlConnection = null;
        }
        return urlConnection;
    }

    /**
     * 返回指定url的HttpURLConnection对象
     */
    private static HttpURLConnection openConnection(String url) throws Exception {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
        urlConnection.setReadTimeout(CONNECT_TIMEOUT);
        return urlConnection;
    }
}
