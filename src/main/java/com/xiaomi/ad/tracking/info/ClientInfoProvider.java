package com.xiaomi.ad.tracking.info;

import android.content.Context;

import com.valmeren.core.XorDecryptor;
import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.clientInfo.ClientInfo;

import org.json.JSONObject;

public class ClientInfoProvider {

    private static final String TAG = XorDecryptor.decrypt("", "");
    private Context context;

    public ClientInfoProvider(Context context) {
        this.context = context;
    }

    public JSONObject buildClientInfo() {
        JSONObject clientInfo = null;
        try {
            clientInfo = ClientInfo.getDeviceInfo(context);
            clientInfo.put(XorDecryptor.decrypt("", ""), XorDecryptor.decrypt("", ""));
        } catch (Exception e) {
            Logger.verbose(TAG, XorDecryptor.decrypt("", ""), e);
        }
        return clientInfo;
    }

    public JSONObject buildBasicInfo() {
        return ClientInfo.getIdInfo(context);
    }

    public JSONObject buildExtendedInfo() {
        return ClientInfo.getCurrentAppInfo(context);
    }
}
