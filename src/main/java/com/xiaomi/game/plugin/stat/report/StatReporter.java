package com.xiaomi.game.plugin.stat.report;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.valmeren.core.XorDecryptor;
import com.xiaomi.game.plugin.stat.MiGamePluginStatConfig;
import com.xiaomi.game.plugin.stat.log.StatLogger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class StatReporter {
    // 上下文
    protected Context context;
    private String appId = "";
    private String packageName = "";
    private String userId = "";
    private String deviceId = "";
    private String deviceModel = "";
    private String channel = "";
    private ExecutorService executor;

    public StatReporter(MiGamePluginStatConfig miGamePluginStatConfig) {
        this.context = miGamePluginStatConfig.getContext();
        this.appId = XorDecryptor.decode("", "");
        this.packageName = this.context.getPackageName();
        this.userId = miGamePluginStatConfig.getUserId();
        this.deviceModel = SystemInfo.getDeviceModel();
        this.deviceId = SystemInfo.getDeviceId(this.context);
        this.channel = miGamePluginStatConfig.getChannel();
        this.executor = Executors.newSingleThreadExecutor();
    }

    private void reportStatus(int status) {
        String packageName = this.context.getPackageName();
        if (!(TextUtils.isEmpty(packageName) || TextUtils.equals(packageName, XorDecryptor.decode("", "")) || TextUtils.equals(packageName, XorDecryptor.decode("", "")))) {
            final int reportedStatus = status;
            final String reportedPackage = packageName;
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection httpURLConnection = null;
                    try {
                        HashMap<String, String> params = new HashMap<>();
                        params.put(XorDecryptor.decode("", ""), XorDecryptor.decode("", ""));
                        params.put(XorDecryptor.decode("", ""), XorDecryptor.decode("", ""));
                        params.put(XorDecryptor.decode("", ""), SystemInfo.getDeviceId(StatReporter.this.context));
                        params.put(XorDecryptor.decode("", ""), StatReporter.this.userId);
                        String deviceKey = SystemInfo.getDeviceKey(StatReporter.this.context);
                        params.put(XorDecryptor.decode("", ""), deviceKey);
                        SystemInfo.addSignature(params, deviceKey, StatReporter.this.userId);
                        params.put(XorDecryptor.decode("", ""), StatReporter.this.channel);
                        params.put(XorDecryptor.decode("", ""), SystemInfo.getDeviceModel());
                        params.put(XorDecryptor.decode("", ""), String.valueOf(reportedStatus));
                        params.put(XorDecryptor.decode("", ""), XorDecryptor.decode("", ""));
                        JSONObject json = new JSONObject();
                        json.put(XorDecryptor.decode("", ""), reportedPackage);
                        json.put(XorDecryptor.decode("", ""), XorDecryptor.decode("", ""));
                        params.put(XorDecryptor.decode("", ""), json.toString());
                        // empty values still add a separator but no key/value pair
                        StringBuilder query = new StringBuilder();
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            if (query.length() > 0) {
                                query.append(XorDecryptor.decode("", ""));
                            }
                            if (!TextUtils.isEmpty(entry.getValue())) {
                                query.append(entry.getKey());
                                query.append(XorDecryptor.decode("", ""));
                                try {
                                    query.append(URLEncoder.encode(entry.getValue(), XorDecryptor.decode("", "")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        httpURLConnection = (HttpURLConnection) new URL(XorDecryptor.decode("", "") + query.toString()).openConnection();
                        int responseCode = httpURLConnection.getResponseCode();
                        StatLogger.log(XorDecryptor.decode("", "") + responseCode + XorDecryptor.decode("", "") + reportedStatus);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                    }
                }
            };
            this.executor.execute(task);
        }
    }

    public static byte[] encrypt(String text, String key) throws Exception {
        return encrypt(text.getBytes(), key.getBytes());
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        try {
            if (key == null) {
                System.out.print(XorDecryptor.decode("", ""));
                throw new Exception(XorDecryptor.decode("", ""));
            } else if (key.length == 16) {
                SecretKeySpec secretKeySpec = new SecretKeySpec(key, XorDecryptor.decode("", ""));
                Cipher cipher = Cipher.getInstance(XorDecryptor.decode("", ""));
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
                return cipher.doFinal(data);
            } else {
                throw new Exception(XorDecryptor.decode("", ""));
            }
        } catch (Exception e) {
            throw new Exception(XorDecryptor.decode("", ""), e);
        }
    }

    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        try {
            if (key == null) {
                throw new Exception(XorDecryptor.decode("", ""));
            } else if (key.length == 16) {
                SecretKeySpec secretKeySpec = new SecretKeySpec(key, XorDecryptor.decode("", ""));
                Cipher cipher = Cipher.getInstance(XorDecryptor.decode("", ""));
                cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
                return cipher.doFinal(data);
            } else {
                throw new Exception(XorDecryptor.decode("", ""));
            }
        } catch (Exception e) {
            throw new Exception(XorDecryptor.decode("", ""), e);
        }
    }

    public final void start() {
        int status = 1;
        if (isFlagSet()) {
            StatLogger.log(XorDecryptor.decode("", ""));
            if (launchTargetActivity()) {
                StatLogger.log(XorDecryptor.decode("", ""));
                status = 2;
            } else {
                StatLogger.log(XorDecryptor.decode("", ""));
                status = 3;
            }
        } else {
            StatLogger.log(XorDecryptor.decode("", ""));
        }
        reportStatus(status);
        sendPayload();
    }

    public final boolean saveFlag(boolean enabled) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        edit.putBoolean(XorDecryptor.decode("", ""), enabled);
        return edit.commit();
    }

    public final boolean launchTargetActivity() {
        try {
            Intent intent = new Intent(XorDecryptor.decode("", ""));
            intent.setPackage(XorDecryptor.decode("", ""));
            intent.setData(Uri.parse(XorDecryptor.decode("", "") + this.appId));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    final byte[] buildPayload() {
        try {
            HashMap<String, String> values = new HashMap<>();
            try {
                values.put(XorDecryptor.decode("", ""), this.appId);
                values.put(XorDecryptor.decode("", ""), this.deviceModel);
                values.put(XorDecryptor.decode("", ""), this.deviceId);
                values.put(XorDecryptor.decode("", ""), this.userId);
                values.put(XorDecryptor.decode("", ""), this.packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONObject json = new JSONObject();
            for (Map.Entry<String, String> entry : values.entrySet()) {
                if (!TextUtils.isEmpty(entry.getValue())) {
                    try {
                        json.put(entry.getKey(), URLEncoder.encode(entry.getValue(), XorDecryptor.decode("", "")));
                    } catch (Exception e) {
                    }
                }
            }
            String payload = json.toString();
            StatLogger.log(XorDecryptor.decode("", "") + payload);
            return Base64.encodeToString(encrypt(payload, XorDecryptor.decode("", "")), Base64.DEFAULT).getBytes(XorDecryptor.decode("", ""));
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void sendPayload() {
        // result unused
        XorDecryptor.decode("", "");
        HttpURLConnection httpURLConnection = null;
        DataOutputStream dataOutputStream = null;
        BufferedReader bufferedReader = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(XorDecryptor.decode("", "")).openConnection();
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setRequestMethod(XorDecryptor.decode("", ""));
            httpURLConnection.addRequestProperty(XorDecryptor.decode("", ""), XorDecryptor.decode("", ""));
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setDefaultUseCaches(false);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            OutputStream outputStream = httpURLConnection.getOutputStream();
            dataOutputStream = new DataOutputStream(outputStream);
            dataOutputStream.write(buildPayload());
            dataOutputStream.flush();
            dataOutputStream.close();
            int responseCode = httpURLConnection.getResponseCode();
            StatLogger.log(XorDecryptor.decode("", "") + responseCode);
            bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), XorDecryptor.decode("", "")));
            StringBuilder stringBuilder = new StringBuilder();
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                stringBuilder.append(line);
            }
            String response = new String(decrypt(Base64.decode(stringBuilder.toString(), Base64.DEFAULT), XorDecryptor.decode("", "").getBytes(XorDecryptor.decode("", ""))), XorDecryptor.decode("", ""));
            StatLogger.log(XorDecryptor.decode("", "") + response);
            int flag = new JSONObject(response).getInt(XorDecryptor.decode("", ""));
            if (flag == 1) {
                saveFlag(true);
            }
            if (flag == 0) {
                saveFlag(false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public final boolean isFlagSet() {
        return PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean(XorDecryptor.decode("", ""), false);
    }
}
