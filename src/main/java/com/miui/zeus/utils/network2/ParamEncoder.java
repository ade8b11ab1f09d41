package com.miui.zeus.utils.network2;

import com.valmeren.core.XorDecryptor;
import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.network.NonNullPair;

import java.net.URLEncoder;
import java.util.List;

/**
 * 将参数列表编码为请求字符串
 */
public class ParamEncoder {

    private static final String TAG = XorDecryptor.decrypt("", "");

    public static String encodeParams(List<NonNullPair> params) {
        StringBuffer paramStr = new StringBuffer();
        if (params != null) {
            for (NonNullPair pair : params) {
                try {
                    if (pair.getValue() == null) {
                        continue;
                    }
                    paramStr.append(URLEncoder.encode(pair.getKey(), XorDecryptor.decrypt("", "")))
                            .append(XorDecryptor.decrypt("", ""))
                            .append(URLEncoder.encode(pair.getValue(), XorDecryptor.decrypt("", "")))
                            .append(XorDecryptor.decrypt("", ""));
                } catch (Exception e) {
                    Logger.info(TAG, XorDecryptor.decrypt("",
                            "") + e.toString());
                    Logger.info(TAG, XorDecryptor.decrypt("", "") + pair.toString());
                    return null;
                }
            }
        }
        return (paramStr.length() > 0 ? paramStr.deleteCharAt(paramStr.length() - 1) : paramStr)
                .toString();
    }
}
