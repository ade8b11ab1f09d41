/*
 * Decides when to ask an update server for a newer core package, then fetches, verifies and
 * installs it in the background. shouldUpdate compares the last check time kept in shared
 * preferences with the configured interval. startUpdate records the current time, stores the
 * target path and runs checkTask on the executor. checkTask sends a signed request of device and
 * version fields; when the reply names an acceptable version, it fills downloadUrl and
 * expectedHash and queues downloadTask. downloadTask writes a temporary file, checks its
 * signature, renames it to the target path and calls the listener, so a listener set after that
 * point is not called.
 */
package com.xiaomi.analytics.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valmeren.core.StringDecoder;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.util.AnalyticsConfig;
import com.miui.zeus.utils.device.DeviceUtils;
import com.xiaomi.analytics.util.DeviceInfo;
import com.xiaomi.analytics.util.HashUtils;
import com.xiaomi.analytics.util.IoUtils;
import com.xiaomi.analytics.util.Logger;
import com.xiaomi.analytics.util.NetworkUtils;
import com.xiaomi.analytics.util.SignatureChecker;
import com.xiaomi.analytics.util.SystemFeatures;
import com.xiaomi.analytics.util.TaskExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

class UpdateManager {

    private static final String LOG_TAG = StringDecoder.decode("");

    private static final String PRIMARY_URL = StringDecoder.decode("");
    private static final String SECONDARY_URL = StringDecoder.decode("");

    private static final String PREFS_NAME = StringDecoder.decode("");
    private static final String KEY_LAST_CHECK = StringDecoder.decode("");

    /**
     * Minimum gap in milliseconds between checks, read from the config once when the class is
     * initialised.
     */
    private static final long UPDATE_INTERVAL = AnalyticsConfig.updateInterval;

    private static final String KEY_MIN_VERSION = StringDecoder.decode("");
    private static final String KEY_CORE_VERSION = StringDecoder.decode("");
    private static final String KEY_PACKAGE = StringDecoder.decode("");
    private static final String KEY_IMEI = StringDecoder.decode("");
    private static final String KEY_REGION = StringDecoder.decode("");
    private static final String KEY_MODEL = StringDecoder.decode("");
    private static final String KEY_OS = StringDecoder.decode("");
    private static final String KEY_NETWORK = StringDecoder.decode("");
    private static final String KEY_INCREMENTAL_VERSION = StringDecoder.decode("");
    private static final String KEY_DEVICE = StringDecoder.decode("");
    private static final String KEY_TIME = StringDecoder.decode("");
    private static final String KEY_NONCE = StringDecoder.decode("");
    private static final String SIGN_SUFFIX = StringDecoder.decode("");

    private static volatile UpdateManager instance;
    /**
     * Filled by checkTask just before it queues downloadTask, which reads them; both start empty.
     */
    private String downloadUrl = "";
    private String expectedHash = "";
    /**
     * Set by startUpdate; the download is written beside it with a suffix and renamed to it only
     * after the signature check passes.
     */
    private String targetPath;
    private Context context;
    /**
     * Taken from the latest server reply; notifyListener reports restart as true only when it is
     * 1.
     */
    private int mode;
    private UpdateListener listener;

    /**
     * Queries the server at most twice: a second attempt runs only after an exception or a reply
     * with code -8, and every other outcome returns.
     */
    private Runnable checkTask = new Runnable() {

        @Override
        public void run() {
            Version minVer = AnalyticsConstants.minVersion;
            Version coreVer = SdkCoreManager.getInstance(context).getCoreVersion();
            // Taken once before the loop, so both attempts send the same time unless a -8 reply
            // replaces it.
            long requestTime = System.currentTimeMillis();
            for (int i = 0, tryMax = 2; i < tryMax; i++) {
                HttpURLConnection connection = null;
                try {
                    // 获取系统属性
                    String os = DeviceInfo.getPrimarySystemProperty();
                    String device = DeviceInfo.getRomType();
                    String imei = DeviceInfo.getHashedDeviceId(context);
                    String model = DeviceInfo.getSecondarySystemProperty();
                    int network = NetworkUtils.getNetworkTypeCode(context);

                    String nonce = generateRandomId();
                    String appId = context.getPackageName();
                    String region = DeviceInfo.getSystemPropertyWithFallback();
                    String incrementalVersion = DeviceInfo.getIncrementalVersion();

                    // 拼接签名原始字符串
                    StringBuilder sb = new StringBuilder();
                    // The fields are joined with their key constants in a fixed order, closed with
                    // SIGN_SUFFIX and hashed. The query string below carries the same values in
                    // the same order and drops the hashed device id under the same flag, so both
                    // lists must change together.
                    sb.append(KEY_MIN_VERSION + minVer);
                    sb.append(KEY_CORE_VERSION + coreVer);
                    sb.append(KEY_OS + os);
                    sb.append(KEY_DEVICE + device);
                    if (!SystemFeatures.isPrimaryFlagEnabled()) {
                        sb.append(KEY_IMEI + imei);
                    }
                    sb.append(KEY_MODEL + model);
                    sb.append(KEY_NETWORK + network);
                    sb.append(KEY_NONCE + nonce);
                    sb.append(KEY_PACKAGE + appId);
                    sb.append(KEY_REGION + region);
                    sb.append(KEY_TIME + requestTime);
                    sb.append(KEY_INCREMENTAL_VERSION + incrementalVersion);
                    sb.append(SIGN_SUFFIX);
                    String sign = HashUtils.hash(sb.toString());

                    // 拼接请求域名+参数+签名
                    StringBuilder url = new StringBuilder();
                    url.append(SystemFeatures.isPrimaryFlagEnabled() ? PRIMARY_URL : SECONDARY_URL);
                    url.append(StringDecoder.decode("") + minVer);
                    url.append(StringDecoder.decode("") + coreVer);
                    url.append(StringDecoder.decode("") + os);
                    url.append(StringDecoder.decode("") + device);
                    if (!SystemFeatures.isPrimaryFlagEnabled()) {
                        url.append(StringDecoder.decode("") + imei);
                    }
                    url.append(StringDecoder.decode("") + model);
                    url.append(StringDecoder.decode("") + network);
                    url.append(StringDecoder.decode("") + nonce);
                    url.append(StringDecoder.decode("") + appId);
                    url.append(StringDecoder.decode("") + region);
                    url.append(StringDecoder.decode("") + requestTime);
                    url.append(StringDecoder.decode("") + incrementalVersion);
                    url.append(StringDecoder.decode("") + sign);

                    Logger.verbose(LOG_TAG, url.toString());
                    connection = (HttpURLConnection) new URL(url.toString()).openConnection();
                    connection.setRequestMethod(StringDecoder.decode(""));
                    connection.setConnectTimeout(AnalyticsConstants.CONNECTION_TIMEOUT);
                    connection.setReadTimeout(AnalyticsConstants.CONNECTION_TIMEOUT);
                    connection.connect();
                    byte[] buf = IoUtils.readStream(connection.getInputStream());
                    String result = new String(buf);
                    Logger.verbose(LOG_TAG, StringDecoder.decode("") + result);

                    JSONObject resultJson = new JSONObject(result);
                    String updateUrl = resultJson.optString(StringDecoder.decode(""));
                    int code = resultJson.optInt(StringDecoder.decode(""), 0);
                    String updateVersion = resultJson.optString(StringDecoder.decode(""));
                    mode = resultJson.optInt(StringDecoder.decode(""), 0);
                    // A reply without an update URL or version means no download. Code -8 loops
                    // again with the time parsed from the reply's message, and any other code ends
                    // the check.
                    if (TextUtils.isEmpty(updateUrl) || TextUtils.isEmpty(updateVersion)) {
                        if (code == -8) {
                            // retry with the time taken from the server's message
                            requestTime = parseExpireTime(resultJson.optString(StringDecoder.decode("")));
                            continue;
                        }
                        return;
                    }

                    // 判断需要升级的版本
                    Version newVer = new Version(updateVersion);
                    // Unless the secondary flag is on, only a version whose third number is 0 is
                    // downloaded; for example, 2.5.0 is fetched and 2.5.3 is not.
                    if (SystemFeatures.isSecondaryFlagEnabled() || newVer.micro == 0) {
                        expectedHash = resultJson.optString(StringDecoder.decode(""));
                        downloadUrl = updateUrl;
                        // 启动下载任务
                        TaskExecutor.execute(downloadTask);
                    }
                    return;
                } catch (Exception e) {
                    // Resetting the stored time to 0 makes shouldUpdate measure the whole epoch
                    // time as elapsed, so it reports true again without waiting out the interval;
                    // the loop then tries once more if attempts remain.
                    saveLastCheckTime(0);
                    Logger.debug(LOG_TAG, StringDecoder.decode(""), e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }
    };

    /**
     * Relies on checkTask having set downloadUrl and expectedHash first. A non-200 response, a
     * hash mismatch or an exception leaves the target path untouched.
     */
    private Runnable downloadTask = new Runnable() {

        @Override
        public void run() {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
                connection.setRequestMethod(StringDecoder.decode(""));
                connection.setConnectTimeout(AnalyticsConstants.CONNECTION_TIMEOUT);
                connection.setReadTimeout(AnalyticsConstants.CONNECTION_TIMEOUT);
                connection.connect();

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    byte[] buffer = IoUtils.readStream(connection.getInputStream());
                    boolean isHashEmpty = TextUtils.isEmpty(expectedHash);
                    // When the server sent a hash, the downloaded bytes must hash to it, ignoring
                    // case, or nothing is written.
                    if (!isHashEmpty && !expectedHash.equalsIgnoreCase(HashUtils.hash(buffer))) {
                        return;
                    }

                    if (null != buffer) {
                        File tempFile = null;
                        FileOutputStream os = null;
                        try {
                            Logger.withPrefix(LOG_TAG);
                            StringDecoder.decode("");
                            // Writing to a separate file first means the target path is replaced
                            // only by an archive whose signatures are accepted.
                            tempFile = new File(targetPath + StringDecoder.decode(""));
                            // save downloaded file
                            os = new FileOutputStream(tempFile);
                            os.write(buffer);
                            os.flush();
                            os.close();

                            // check update signature
                            if (SignatureChecker.isTrustedSignature(DeviceUtils.getArchiveSignatures(context, tempFile.getPath()))) {
                                Logger.withPrefix(LOG_TAG);
                                StringDecoder.decode("");
                                tempFile.renameTo(new File(targetPath));
                                notifyListener();
                            } else {
                                Logger.withPrefix(LOG_TAG);
                                StringDecoder.decode("");
                            }
                        } catch (Exception e) {
                            Logger.withPrefix(LOG_TAG);
                            StringDecoder.decode("");
                        } finally {
                            IoUtils.closeQuietly(os);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.withPrefix(LOG_TAG);
                StringDecoder.decode("");
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    };


    /**
     * Synchronized lazy creation, so all callers share one instance and its check state; only the
     * context passed on the first call is used.
     */
    public static synchronized UpdateManager getInstance(Context context) {
        if (null == instance)
            instance = new UpdateManager(context);
        return instance;
    }

    private UpdateManager(Context context) {
        this.context = DeviceUtils.toApplicationContext(context);
    }

    /**
     * Both preference helpers synchronize on the instance; apply writes to disk asynchronously,
     * while later reads in this process already see the new value.
     */
    private synchronized void saveLastCheckTime(long time) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_LAST_CHECK, time);
        editor.apply();
    }

    private synchronized long loadLastCheckTime() {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing value reads as 0, so the first shouldUpdate treats the whole epoch time as
        // elapsed.
        return sp.getLong(KEY_LAST_CHECK, 0);
    }

    /**
     * Splits the message on the separator constant and parses the second piece as a long. A
     * message with fewer than two pieces, or a non-numeric piece, falls back to the current time,
     * so the retry still sends a time.
     */
    private long parseExpireTime(String message) {
        try {
            String times = message.split(StringDecoder.decode(""))[1];
            return Long.parseLong(times);
        } catch (Exception e) {
        }
        return System.currentTimeMillis();
    }

    /**
     * Builds the request nonce by hashing the package name, a separator and a random long from a
     * generator seeded with nanoTime; if that throws, only a random long is hashed.
     */
    private String generateRandomId() {
        Random random = new Random(System.nanoTime());
        try {
            return HashUtils.hash(context.getPackageName() + StringDecoder.decode("") + random.nextLong());
        } catch (Exception e) {
        }
        return HashUtils.hash("" + random.nextLong());
    }

    /**
     * Does nothing when no listener is set; restart is true only for mode 1.
     */
    private void notifyListener() {
        if (null != listener)
            listener.onUpdate(targetPath, mode == 1);
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * The current time is saved before the check is queued. shouldUpdate therefore returns false
     * while the check runs and for a full interval afterwards, unless an attempt fails and resets
     * the time to 0.
     */
    public void startUpdate(String dexPath) {
        if (SystemFeatures.isDisabledBySystem(context, LOG_TAG))
            return;
        Logger.verbose(LOG_TAG, StringDecoder.decode(""));
        this.targetPath = dexPath;
        saveLastCheckTime(System.currentTimeMillis());
        TaskExecutor.execute(checkTask);
    }

    /**
     * True when the system and the update switch allow it and at least UPDATE_INTERVAL has passed.
     * For example, with a one-day interval, a check stored at 10:00 and a call at 09:00 the next
     * day gives 23 hours, so the result is false.
     */
    public boolean shouldUpdate() {
        if (SystemFeatures.isDisabledBySystem(context, LOG_TAG))
            return false;

        if (!Analytics.isUpdateEnable())
            return false;

        long lastCheckTime = loadLastCheckTime();
        Logger.verbose(LOG_TAG, StringDecoder.decode("") + new Date(lastCheckTime).toString());
        return System.currentTimeMillis() - lastCheckTime >= UPDATE_INTERVAL;
    }

    /**
     * Receives the installed path and whether the server's mode asked for a restart.
     */
    interface UpdateListener {
        void onUpdate(String dexPath, boolean restart);
    }
}
