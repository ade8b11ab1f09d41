/*
 * Picks the analytics core the process uses from three candidates and keeps it updated. The
 * constructor queues a background load that compares a connector core, a core copied from the
 * app's assets and a core previously downloaded to the private cache. The load publishes the
 * chosen core to the listener and policy, then schedules an update check. When the connector core
 * wins and a bundled core also exists, the bundled one is parked in pendingCore and loaded later,
 * a delay after a screen broadcast. Finished downloads come back through updateListener.
 */
package com.xiaomi.analytics.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.valmeren.core.StringDecoder;
import com.xiaomi.analytics.PolicyConfiguration;
import com.xiaomi.analytics.remote.CoreProxy;
import com.xiaomi.analytics.remote.CoreServiceConnector;
import com.xiaomi.analytics.remote.DynamicCoreLoader;
import com.xiaomi.analytics.util.AssetCopier;
import com.xiaomi.analytics.util.AnalyticsConfig;
import com.miui.zeus.utils.device.DeviceUtils;
import com.xiaomi.analytics.util.FileUtils;
import com.xiaomi.analytics.util.Logger;
import com.xiaomi.analytics.util.TaskExecutor;
import com.xiaomi.analytics.util.ZipExtractor;

import java.io.File;

/**
 * Manager of sdk core.
 * 1. load local core
 * 2. load asset core
 * 3. load file core
 * 4. verify core
 */
public class SdkCoreManager {
    private static final String TAG = StringDecoder.decode("");
    private static final String CACHE_DIR = StringDecoder.decode("");
    private static final String SDK_FILE_NAME = StringDecoder.decode("");
    private static final String TEMP_DIR_SUFFIX = StringDecoder.decode("");
    private static final String PLUGIN_DIR_SUFFIX = StringDecoder.decode("");
    private static final String TMP_FILE_NAME = StringDecoder.decode("");
    private static final String KEY_SDK_ENABLED = StringDecoder.decode("");
    private static final String MIN_VERSION = StringDecoder.decode("");
    private static final int DEFAULT_DELAY = AnalyticsConfig.BASE_INTERVAL * 30;
    private static final int MIN_API_LEVEL = Build.VERSION_CODES.P;
    private static volatile SdkCoreManager instance = null;
    /**
     * Static but assigned in the constructor before loadRunnable is queued, so the load task
     * always finds it set.
     */
    private static Object lock;
    private Context context;
    private Handler handler;
    private HandlerThread handlerThread;
    private CoreProxy sdkCore;
    private SdkCoreManager.Listener listener;
    private PolicyConfiguration policy = null;
    /**
     * latest check sdk update timestamp
     */
    private long lastCheckTime = 0;
    /**
     * Set in loadRunnable's finally block whether loading succeeded or failed; refresh does
     * nothing until then.
     */
    private volatile boolean ready = false;
    /**
     * Read only inside loadRunnable, so a change made after that task has run has no effect.
     */
    private boolean skipLoad = false;
    private CoreServiceConnector localCore = null;
    /**
     * Downloads into the sdk file path when no core is published yet or UpdateManager reports an
     * update is due. Exceptions are swallowed so that the serial executor keeps running.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (sdkCore == null || UpdateManager.getInstance(context).shouldUpdate()) {
                    File sdkFile = new File(getSdkFilePath());
                    UpdateManager.getInstance(context).startUpdate(sdkFile.getAbsolutePath());
                }
            } catch (Exception e) {
                Logger.withPrefix(TAG);
                StringDecoder.decode("");
            }
        }
    };

    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                synchronized (lock) {
                    prepareDirs();
                    //1 load local core
                    CoreProxy localProxy = null;
                    // When loading is skipped, localProxy stays null, which later forces the
                    // asset-or-file core to win.
                    if (!skipLoad) {
                        // localCore is created in the constructor and never cleared, so after this
                        // line localProxy is non-null.
                        loadLocalCore();
                        localProxy = localCore;
                        if (localCore != null) {
                            localProxy.ensureLoaded();
                        }
                    }

                    if (localProxy != null) {
                        Logger.verbose(TAG, StringDecoder.decode("") +
                                localProxy.getVersionInfo());
                    }

                    //2 load asset core
                    CoreProxy assetProxy = loadAssetCore();
                    Logger.verbose(TAG, StringDecoder.decode("") + (assetProxy == null));

                    //3 load file core
                    CoreProxy fileProxy = loadFileCore();
                    Logger.verbose(TAG, StringDecoder.decode("") +
                            (fileProxy == null));

                    // Keeps the asset core when there is no file core or the file core is not
                    // newer, so ties go to the asset. After this block assetProxy holds the better
                    // of the two, or null if neither exists.
                    if (assetProxy != null && (fileProxy == null || fileProxy.getVersionInfo().compareVersion(assetProxy.getVersionInfo()) <= 0)) {
                        Logger.verbose(TAG, StringDecoder.decode(
                                ""));
                    } else {
                        Logger.verbose(TAG, StringDecoder.decode(
                                ""));
                        assetProxy = fileProxy;
                    }

                    // The bundled core replaces the connector core only when it is strictly newer,
                    // or when there is no connector core. Otherwise the connector is kept and the
                    // bundled core, possibly null, becomes pendingCore.
                    if (localProxy == null || (assetProxy != null && assetProxy.getVersionInfo().compareVersion(
                            localProxy.getVersionInfo()) > 0)) {
                        Logger.verbose(TAG, StringDecoder.decode(
                                ""));
                        if (assetProxy != null) {
                            assetProxy.ensureLoaded();
                        }
                        // isSdkEnabled reads this flag later; it also treats a never-written key
                        // as true.
                        saveSdkEnabled(true);
                        localProxy = assetProxy;
                    } else {
                        Logger.verbose(TAG, StringDecoder.decode(""));
                        pendingCore = assetProxy;
                        // With pendingCore null, the receiver is still registered and unregisters
                        // itself on the first action it matches.
                        prepareScreenReceiver();
                    }

                    // A core below AnalyticsConstants.minCoreVersion is never published, and
                    // sdkCore then keeps its previous value.
                    if (localProxy != null && (localProxy.getVersionInfo().compareVersion(
                            AnalyticsConstants.minCoreVersion) >= 0)) {
                        sdkCore = localProxy;
                    }

                    //4 update
                    tryUpdate();
                    // With a null core this only stores null and notifies nobody.
                    onCoreLoaded(sdkCore);
                }
            } catch (Exception e) {
                Logger.withPrefix(TAG);
                StringDecoder.decode("");
            } finally {
                ready = true;
            }
        }
    };

    /**
     * variables for screen on/off
     */
    private boolean screenOn;
    private long lastScreenOffTime;
    /**
     * on/off receiver
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                final String action = intent.getAction();
                // On the first action the time is stamped and screenOn is set. If a core is still
                // pending, the delayed load is rescheduled, replacing any earlier one; with
                // nothing pending, the receiver unregisters itself. The second action clears
                // screenOn, so a timeout firing afterwards finds shouldLoad false.
                if (StringDecoder.decode("").equals(action)) {
                    lastScreenOffTime = System.currentTimeMillis();
                    screenOn = true;
                    if (pendingCore != null) {
                        scheduleSdkCheck(getDelay());
                    } else {
                        SdkCoreManager.this.context.unregisterReceiver(screenReceiver);
                        Logger.verbose(TAG, StringDecoder.decode(""));
                    }
                } else if (StringDecoder.decode("").equals(action)) {
                    screenOn = false;
                }
                Logger.verbose(TAG, StringDecoder.decode("") + screenOn);
            } catch (Exception e) {
                Logger.verbose(TAG,
                        StringDecoder.decode(""), e);
            }
        }
    };
    /**
     * When no core is published, the downloaded file is loaded and published at once. When a core
     * is already running and a restart is requested, the process is killed only if the app is not
     * on top. The next start then reads the new file through loadFileCore.
     */
    private UpdateManager.UpdateListener updateListener = new UpdateManager.UpdateListener() {
        @Override
        public void onUpdate(String dexPath, boolean restart) {
            if (sdkCore == null) {
                Logger.verbose(TAG, StringDecoder.decode(""));
                CoreProxy fileProxy = loadFileCore();
                if (fileProxy != null) {
                    fileProxy.ensureLoaded();
                }
                sdkCore = fileProxy;
                onCoreLoaded(sdkCore);
            } else if (restart && !DeviceUtils.isAppOnTop(context)) {
                Process.killProcess(Process.myPid());
            }
        }
    };
    private CoreProxy pendingCore;
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                synchronized (SdkCoreManager.instance) {
                    String log;
                    // Loads the pending core only if shouldLoad still holds when the delay fires.
                    // It then clears pendingCore and unregisters the receiver so the load happens
                    // once. Otherwise it just logs and waits for the next broadcast to reschedule.
                    if (shouldLoad() && pendingCore != null) {
                        pendingCore.ensureLoaded();
                        pendingCore = null;
                        SdkCoreManager.this.context.unregisterReceiver(screenReceiver);
                        log = StringDecoder.decode(
                                "");
                    } else {
                        log = StringDecoder.decode(
                                "");
                    }
                    Logger.verbose(TAG, log);
                }
            } catch (Exception e) {
                Logger.debug(TAG, StringDecoder.decode(""), e);
            }
        }
    };

    /**
     * Order matters: lock, the handler thread and the update listener must exist before
     * loadRunnable is queued, because that task locks on lock and may trigger an update or a
     * delayed check.
     */
    private SdkCoreManager(Context context) {
        this.context = DeviceUtils.toApplicationContext(context);
        lock = StringDecoder.decode("");
        handlerThread = new HandlerThread(StringDecoder.decode(""),
                Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        localCore = new CoreServiceConnector(this.context);
        UpdateManager.getInstance(this.context).setListener(updateListener);
        TaskExecutor.serialExecutor.execute(loadRunnable);
    }

    /**
     * Synchronized so that only one instance, and therefore one load task, is ever created. Any
     * context passed on later calls is ignored.
     */
    public static synchronized SdkCoreManager getInstance(Context context) {
        if (instance == null) {
            instance = new SdkCoreManager(context);
        }
        return instance;
    }

    /**
     * Delay doing something.
     *
     * @param time delay time
     */
    private void scheduleSdkCheck(long time) {
        // Removing the earlier callback first keeps at most one timeout queued, so each broadcast
        // restarts the delay instead of stacking runs.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, time);
        Logger.verbose(TAG, StringDecoder.decode(""));
    }

    /**
     * The listener is told only when a core exists and a listener was set before this call; a
     * listener set later must call getSdkCore itself. The policy is applied whether or not a
     * listener is set.
     */
    private void onCoreLoaded(CoreProxy core) {
        sdkCore = core;
        if (sdkCore != null) {
            if (listener != null) {
                sdkCore.setDebugMode(Logger.debugEnabled);
                Logger.verbose(TAG,
                        StringDecoder.decode(
                                "") +
                                sdkCore.getVersionInfo());
                listener.onSdkCorePrepared(sdkCore);
            }
            if (policy != null) {
                policy.apply(sdkCore);
            }
        }
    }

    private boolean isApkVersionValid(String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager
                    .GET_ACTIVITIES);
            String version = info.versionName;
            Logger.verbose(TAG, apkPath + StringDecoder.decode("") + version);
            // getPackageArchiveInfo returns null for an unreadable archive. The resulting
            // exception, like any other, makes this return false. An archive passes only with a
            // non-empty versionName at or above MIN_VERSION.
            if (!TextUtils.isEmpty(version) && new Version(version).compareVersion(
                    new Version(MIN_VERSION)) >= 0) {
                return true;
            }
        } catch (Exception e) {
            Logger.withPrefix(TAG);
            StringDecoder.decode("");
        }
        return false;
    }

    private void saveSdkEnabled(boolean enabled) {
        try {
            final SharedPreferences settings = context.getSharedPreferences(
                    StringDecoder.decode(""), Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = settings.edit();
            edit.putBoolean(KEY_SDK_ENABLED, enabled);
            // apply writes asynchronously and reports no failure, so the catch only covers errors
            // raised before it.
            edit.apply();
        } catch (Exception e) {
            Logger.withPrefix(TAG);
            StringDecoder.decode("");
        }
    }

    private String getCacheDir() {
        return context.getDir(CACHE_DIR, Context.MODE_PRIVATE).getAbsolutePath();
    }


    private String getSdkFilePath() {
        // Shared by loadFileCore and updateRunnable: downloads land at this path, and loads read
        // from it.
        return getCacheDir() + StringDecoder.decode("") + SDK_FILE_NAME;
    }

    /**
     * File path for asset core.
     *
     * @return asset core file path
     */
    private String getTmpFilePath() {
        return getCacheDir() + StringDecoder.decode("") + TMP_FILE_NAME;
    }

    private String getTempDirPath() {
        return getCacheDir() + TEMP_DIR_SUFFIX;
    }

    private String getPluginDirPath() {
        return getCacheDir() + PLUGIN_DIR_SUFFIX;
    }

    /**
     * Runs at the start of every load so that extraction starts from empty temp and plugin
     * directories: existing ones are emptied, and missing ones are created.
     */
    private void prepareDirs() {
        File tempFile = new File(getTempDirPath());
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        } else {
            FileUtils.cleanDir(tempFile);
        }
        File pluginFile = new File(getPluginDirPath());
        if (!pluginFile.exists()) {
            pluginFile.mkdirs();
        } else {
            FileUtils.cleanDir(pluginFile);
        }
    }

    private synchronized void tryUpdate() {
        // Allows at most one check per AnalyticsConfig.UPDATE_CHECK_INTERVAL. Because
        // lastCheckTime starts at 0, the first call always passes. Synchronized because both the
        // load task and refresh call it.
        if (System.currentTimeMillis() - lastCheckTime > AnalyticsConfig.UPDATE_CHECK_INTERVAL) {
            lastCheckTime = System.currentTimeMillis();
            TaskExecutor.serialExecutor.execute(updateRunnable);
        }
    }

    private CoreProxy loadLocalCore() {
        if (this.localCore.isAvailable()) {
            // Blocks the load thread until the connection completes, but only when the connector
            // reports itself available. The connector is returned either way.
            this.localCore.awaitConnection();
        }
        return this.localCore;
    }

    private CoreProxy loadAssetCore() {
        try {
            String prefix = StringDecoder.decode("");
            // Only the asset root is scanned. The first matching name whose copy exists decides
            // the result, and later matches are not tried even if that one fails verification.
            String[] names = context.getAssets().list("");
            if (names != null) {
                for (int i = 0; i < names.length; i++) {
                    if (!TextUtils.isEmpty(names[i]) && names[i].startsWith(prefix)) {
                        AssetCopier.copyAssetIfChanged(
                                context, names[i], getTmpFilePath());
                        File tmpFile = new File(getTmpFilePath());
                        if (tmpFile.exists()) {
                            // A copy that fails the version check is deleted, and no asset core is
                            // returned.
                            if (shouldVerifyApk() && !isApkVersionValid(getTmpFilePath())) {
                                Logger.verbose(TAG, StringDecoder.decode(""));
                                tmpFile.delete();
                                return null;
                            }
                            // Entries are extracted into the plugin directory that prepareDirs
                            // emptied, and the loader is built over the copied archive.
                            ZipExtractor.extractEntries(context, getTmpFilePath(),
                                    getPluginDirPath());
                            return new DynamicCoreLoader(context,
                                    getTmpFilePath(), getPluginDirPath());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.withPrefix(TAG);
            StringDecoder.decode("");
        }
        return null;
    }

    private CoreProxy loadFileCore() {
        try {
            File sdkFile = new File(getSdkFilePath());
            if (sdkFile.exists()) {
                // Follows the same steps as the asset path, but for the downloaded archive, which
                // is extracted into the temp directory. An archive that fails the check is
                // deleted.
                if (shouldVerifyApk() && !isApkVersionValid(getSdkFilePath())) {
                    Logger.verbose(TAG, StringDecoder.decode(""));
                    sdkFile.delete();
                    return null;
                }
                ZipExtractor.extractEntries(context, sdkFile.getAbsolutePath(),
                        getTempDirPath());
                return new DynamicCoreLoader(context, sdkFile.getAbsolutePath(),
                        getTempDirPath());
            }
        } catch (Exception e) {
            Logger.withPrefix(TAG);
            StringDecoder.decode("");
        }
        return null;
    }

    /**
     * Prepare function when sdk core is not ready yet.
     */
    private void prepareScreenReceiver() {
        if (!isSdkEnabled()) {
            pendingCore = null;
            return;
        }
        registerScreenReceiver();
    }

    private boolean isSdkEnabled() {
        boolean enabled = false;
        try {
            final SharedPreferences settings = context.getSharedPreferences(
                    StringDecoder.decode(""), Context.MODE_PRIVATE);
            // The default is true, so only a stored false stops the screen receiver and drops
            // pendingCore.
            enabled = settings.getBoolean(KEY_SDK_ENABLED, true);
        } catch (Exception e) {
            Logger.withPrefix(TAG);
            StringDecoder.decode("");
        }
        return enabled;
    }

    /**
     * Register screen on/off receiver for preparing sdk core.
     */
    private void registerScreenReceiver() {
        Logger.verbose(TAG, StringDecoder.decode(""));
        IntentFilter filter = new IntentFilter();
        filter.addAction(
                StringDecoder.decode(""));
        filter.addAction(
                StringDecoder.decode(""));
        context.registerReceiver(screenReceiver, filter);
    }

    /**
     * check concrete delay time.
     *
     * @return Delay
     */
    private int getDelay() {
        // Debug logging shortens the wait from thirty base intervals to ten.
        if (Logger.debugEnabled) {
            return AnalyticsConfig.BASE_INTERVAL * 10;
        } else {
            return DEFAULT_DELAY;
        }
    }

    private boolean shouldLoad() {
        int delay = getDelay();
        // Requires both a first screen action that has not been cancelled by the second one and
        // the full delay since that action's timestamp.
        return screenOn
                && (AnalyticsConfig.isElapsed(lastScreenOffTime,delay));
    }

    // The archive version check only runs from API level 28 on.
    private boolean shouldVerifyApk() {
        return Build.VERSION.SDK_INT >= MIN_API_LEVEL;
    }

    public interface Listener {
        void onSdkCorePrepared(CoreProxy sdkCore);
    }

    /**
     * Null until a core qualifies, including while the first load is still running.
     */
    public CoreProxy getSdkCore() {
        return sdkCore;
    }

    /**
     * Applied at once if a core is already published; otherwise onCoreLoaded applies it when a
     * core arrives. A later call replaces the stored policy.
     */
    public void setPolicy(PolicyConfiguration policy) {
        this.policy = policy;
        if (sdkCore != null && this.policy != null) {
            this.policy.apply(sdkCore);
        }
    }

    public void setListener(SdkCoreManager.Listener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect only if called before the queued load task reads it.
     */
    public void setSkipLoad(boolean skipLoad) {
        this.skipLoad = skipLoad;
    }
    
    public void refresh() {
        // Ignored until the first load finishes, so the load's own check and this one never run at
        // the same time.
        if (this.ready) {
            tryUpdate();
        }
    }
    
    public Version getCoreVersion() {
        if (getSdkCore() != null) {
            return getSdkCore().getVersionInfo();
        }
        // With no core published, returns a fresh default Version instead of null.
        return new Version(StringDecoder.decode(""));
    }

}
