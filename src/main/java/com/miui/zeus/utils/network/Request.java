/*
 * Describes an HTTP call by URL, method, headers and params. Headers and params keep insertion
 * order and allow repeated keys. For GET, the params are folded into the URL each time getUrl is
 * read.
 */
package com.miui.zeus.utils.network;

import android.net.Uri;
import android.text.TextUtils;

import com.miui.zeus.utils.network2.ParamEncoder;

import java.util.ArrayList;
import java.util.List;

public class Request {
    public enum Method {
        GET, POST
    }

    private final String url;
    private final Method method;
    /**
     * Both lists are returned live by their getters, so callers can still change them after
     * building the request.
     */
    private final List<NonNullPair> headers = new ArrayList<NonNullPair>();
    private final List<NonNullPair> params = new ArrayList<NonNullPair>();

    public Request(String url, Method method) {
        this.url = url;
        this.method = method;
    }

    public static Request get(String url) {
        return new Request(url, Method.GET);
    }

    public void addHeader(String key, String value) {
        headers.add(new NonNullPair(key, value));
    }

    public void addParam(String key, String value) {
        params.add(new NonNullPair(key, value));
    }

    public List<NonNullPair> getHeaders() {
        return headers;
    }

    public List<NonNullPair> getParams() {
        return params;
    }

    public Method getMethod() {
        return method;
    }

    /**
     * Each call parses the stored URL again, so host and path never reflect the GET params.
     */
    public String getHost() {
        return Uri.parse(url).getHost();
    }

    public String getPath() {
        return Uri.parse(url).getPath();
    }

    // a GET carries its params in the query
    public String getUrl() {
        // Any method other than GET gets the stored URL untouched.
        if (method != Method.GET) {
            return url;
        }
        String query = ParamEncoder.encodeParams(params);
        // TextUtils.isEmpty treats null and "" alike, so no encoded params leaves the URL as it
        // is.
        if (TextUtils.isEmpty(query)) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? '&' : '?') + query;
    }

    @Override
    public String toString() {
        // Shows the stored URL rather than getUrl, so params appear only in the params part.
        return method + " " + url + " params=" + params + " headers=" + headers;
    }
}
