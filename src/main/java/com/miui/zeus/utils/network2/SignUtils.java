package com.miui.zeus.utils.network2;

import android.text.TextUtils;

import com.valmeren.core.XorDecryptor;
import com.miui.zeus.log.Logger;
import com.xiaomi.analytics.util.HashUtils;
import com.miui.zeus.utils.network.NonNullPair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import oauth.signpost.OAuth;

import org.json.JSONObject;

/**
 * 计算请求参数的签名，支持json格式的参数。
 */
public final class SignUtils {

    private static final String TAG = XorDecryptor.decrypt("", "");

    private static final String EXTRA_TOKEN = XorDecryptor.decrypt("", "");

    private static final String SIGN_HEADER = XorDecryptor.decrypt("", "");

    private SignUtils() {
    }


    public static String signUrl(String url, String secret) {
        Request request = Request.parse(url);
        if (request == null) {
            return null;
        }
        return signParams(request.host, request.path, request.params, secret);
    }

    /**
     * @param params json格式的参数，不支持多层嵌套
     */
    public static String signJsonParams(String host, String path, String params, String secret) {
        try {
            List<NonNullPair> paramList = new ArrayList<NonNullPair>();
            final JSONObject object = new JSONObject(params);
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                paramList.add(new NonNullPair(key, object.optString(key)));
            }

            return signParams(host, path, paramList, secret);
        } catch (Exception e) {
            Logger.verbose(TAG, XorDecryptor.decrypt("", ""), e);
            return null;
        }
    }

    public static String signParams(String host, String path,
                                    List<NonNullPair> params, String secret) {
        StringBuilder sb = new StringBuilder();
        StringBuilder query = new StringBuilder();

        if (params != null) {
            sb.append(SIGN_HEADER).append('\n');
            sb.append(host).append('\n');
            sb.append(path).append('\n');

            // de-duplicate keys and sort them
            HashMap<String, NonNullPair> extractedParams
                    = new HashMap<String, NonNullPair>();
            List<String> orderedKeys = new ArrayList<String>();
            for (NonNullPair param : params) {
                if (param == null || TextUtils.isEmpty(param.getKey())) {
                    continue;
                }
                final String key = param.getKey();
                if (!extractedParams.containsKey(key)) {
                    orderedKeys.add(key);
                }
                extractedParams.put(key, param);
            }
            Collections.sort(orderedKeys);

            for (String key : orderedKeys) {
                if (query.length() > 0) {
                    query.append(XorDecryptor.decrypt("", ""));
                }
                query.append(OAuth.percentEncode(key))
                        .append(XorDecryptor.decrypt("", ""))
                        .append(OAuth.percentEncode(extractedParams.get(key).getValue()));
            }
        }
        sb.append(query.append(XorDecryptor.decrypt("", "")).append(secret).toString());
        return HashUtils.hash(sb.toString());
    }

    static class Request {
        String url;

        String host;
        String path;
        List<NonNullPair> params = new ArrayList<NonNullPair>();

        private Request(String url) {
            this.url = url.trim();
            parseHostAndPath();
            parseParams();
        }

        public static Request parse(String str) {
            try {
                return new Request(str);
            } catch (Exception e) {
                Logger.verbose(TAG, XorDecryptor.decrypt("", "") + str + XorDecryptor.decrypt("", ""),
                        e);
                return null;
            }
        }

        private void parseHostAndPath() {
            final int index = url.indexOf(XorDecryptor.decrypt("", ""));
            if (index < 0) {
                return;
            }
            String remaining = url.substring(index + 3, url.length());
            int pathStart = remaining.indexOf(XorDecryptor.decrypt("", ""));

            this.host = remaining.substring(0, pathStart);
            if (remaining.contains(XorDecryptor.decrypt("", ""))) {
                this.path = remaining.substring(pathStart, remaining.indexOf(XorDecryptor.decrypt("", "")));
            } else {
                this.path = remaining.substring(pathStart, remaining.length());
            }
        }

        private String extractQuery(String req) {
            req = req.trim();
            final String[] parts = req.split(XorDecryptor.decrypt("", ""));
            return req.length() <= 1 || parts.length <= 1 || parts[1] == null ? null : parts[1];
        }

        private void parseParams() {
            final String query = extractQuery(url);
            if (query == null) {
                return;
            }
            String[] nameValues = query.split(XorDecryptor.decrypt("", ""));
            for (String nameValue : nameValues) {
                String[] q = nameValue.split(XorDecryptor.decrypt("", ""));
                if (q.length > 1) {
                    NonNullPair param = new NonNullPair(q[0], q[1]);
                    params.add(param);
                } else if (!"".equals(q[0])) {
                    params.add(new NonNullPair(q[0], ""));
                }
            }
        }
    }
}
