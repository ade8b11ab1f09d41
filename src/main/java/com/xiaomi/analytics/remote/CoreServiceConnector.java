package com.xiaomi.analytics.remote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Process;

import com.valmeren.core.StringDecoder;
import com.miui.analytics.ICore;
import com.xiaomi.analytics.core.Version;
import com.xiaomi.analytics.util.AnalyticsConfig;
import com.miui.zeus.utils.device.DeviceUtils;
import com.xiaomi.analytics.util.Logger;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * 通过AIDL 调用另一个app的core
 * <p>
 * 调用分两步：
 * <ol>
 * <li>bind Service，并保存建立好知道的核心引用： {@link ICore}</li>
 * <li>直接调用 {@link ICore} 相关功能的方法</li>
 * </ol>
 */
public class CoreServiceConnector implements CoreProxy {
    private static final String TAG = StringDecoder.decode("");
    private static final String SERVICE_CLASS_NAME = StringDecoder.decode("");
    private static final String CORE_IMPL_CLASS_NAME = StringDecoder.decode("");
    private ICore core;
    private Context context;
    private boolean available = false;
    private volatile boolean connected = false;
    private boolean binding = false;
    private final Object connectLock = new Object();
    private final Object bindLock = new Object();
    private final Set<String> pendingFilters = new ConcurrentSkipListSet<String>();

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            connected = true;
            binding = false;
            core = ICore.Stub.asInterface(service);
            Logger.withPrefix(StringDecoder.decode(""));
            String.format(StringDecoder.decode(""), core,
                    Process.myPid(), Process.myTid());
            synchronized (connectLock) {
                try {
                    connectLock.notifyAll();
                } catch (Exception e) {
                    Logger.withPrefix(StringDecoder.decode(""));
                    StringDecoder.decode("");
                }
            }
            flushPending();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            /** Called when the connection with the service disconnects */
            Logger.withPrefix(StringDecoder.decode(""));
            String.format(StringDecoder.decode(""), Process.myPid(),
                    Process.myTid());
            connected = false;
            core = null;
            binding = false;
        }
    };

    public CoreServiceConnector(Context context) {
        this.context = DeviceUtils.toApplicationContext(context);
        available = isServiceAvailable(context);
        bindCore();
    }

    /**
     * 检查core运行环境
     */
    private boolean isServiceAvailable(Context context) {
        try {
            Intent serviceIntent = new Intent();
            serviceIntent.setClassName(StringDecoder.decode(""), SERVICE_CLASS_NAME);
            if (null != context && null != context.getPackageManager()) {
                List<ResolveInfo> list = context.getPackageManager().queryIntentServices(serviceIntent, 0);
                if (null != list && list.size() > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.withPrefix(TAG);
            StringDecoder.decode("");
            return false;
        }
        return false;
    }

    /**
     * bind Core Service
     */
    private void bindCore() {
        if (available) {
            try {
                Intent intent = new Intent();
                intent.setClassName(StringDecoder.decode(""), SERVICE_CLASS_NAME);
                binding = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                Logger.warn(TAG, StringDecoder.decode(""));
            } catch (Exception e) {
                Logger.withPrefix(TAG);
                StringDecoder.decode("");
            }
        }
    }

    private void rebindIfNeeded() {
        synchronized (bindLock) {
            if (binding || connected && core != null) {
                Logger.warn(TAG, String.format(
                        StringDecoder.decode(""), binding,
                        connected, core != null ? 1 : 0));
            } else {
                // 可能已经与后台断开连接，尝试再次bind
                context.unbindService(connection);
                bindCore();
            }
        }
    }

    private void flushPending() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (pendingFilters) {
                    try {
                        if (!pendingFilters.isEmpty()) {
                            String[] filters = new String[pendingFilters.size()];
                            filters = pendingFilters.toArray(filters);
                            Class<?> coreImplClass = Class.forName(CORE_IMPL_CLASS_NAME);
                            Method method = coreImplClass.getMethod(StringDecoder.decode(""),
                                    String[].class);
                            method.invoke(core, new Object[] {
                                filters
                            });
                            Logger.warn(TAG, String.format(
                                    StringDecoder.decode(""), pendingFilters
                                            .size()));
                            pendingFilters.clear();
                        }
                    } catch (Exception e) {
                        Logger.withPrefix(TAG);
                        StringDecoder.decode("");
                    }
                }
            }
        }).start();
    }

    private String queryVersion() {
        try {
            rebindIfNeeded();
            Class<?> coreImplClass = Class.forName(CORE_IMPL_CLASS_NAME);
            Method method = coreImplClass.getMethod(StringDecoder.decode(""));
            return (String) method.invoke(core);
        } catch (Exception e) {
            Logger.withPrefix(TAG);
            StringDecoder.decode("");
        }
        return StringDecoder.decode("");
    }

    @Override
    public void ensureLoaded() {
    }

    @Override
    public Version getVersionInfo() {
        return new Version(queryVersion());
    }

    @Override
    public String getProperty(String property) {
        try {
            rebindIfNeeded();
            Class<?> coreImplClass = Class.forName(CORE_IMPL_CLASS_NAME);
            Method method = coreImplClass.getMethod(StringDecoder.decode(""), String.class, String.class);
            return (String) method.invoke(core, context.getPackageName(), property);
        } catch (Exception e) {
            Logger.withPrefix(TAG);
            StringDecoder.decode("");
        }
        return "";
    }

    @Override
    public void setProperty(String property, String value) {
        try {
            Class<?> coreImplClass = Class.forName(CORE_IMPL_CLASS_NAME);
            Method setProperty = coreImplClass.getMethod(StringDecoder.decode(""), String.class,
                    String.class);
            setProperty.invoke(core, property, value);
        } catch (Throwable e) {
            Logger.withPrefix(TAG);
            StringDecoder.decode("");
        }
    }

    @Override
    public void setDebugMode(boolean enabled) {
        try {
            Class<?> coreImplClass = Class.forName(CORE_IMPL_CLASS_NAME);
            Method setDebugMode = coreImplClass.getMethod(StringDecoder.decode(""), boolean.class);
            setDebugMode.invoke(core, enabled);
        } catch (Exception e) {
            Logger.withPrefix(TAG);
            StringDecoder.decode("");
        }
    }

    @Override
    public void setFilters(String[] filters) {
        try {
            rebindIfNeeded();
            if (null == core) {
                synchronized (pendingFilters) {
                    if (filters != null && filters.length > 0) {
                        Collections.addAll(pendingFilters, filters);
                    }
                }
                Logger.warn(TAG, String.format(
                        StringDecoder.decode(""),
                        null == filters ? 0 : filters.length));
            } else {
                Class<?> coreImplClass = Class.forName(CORE_IMPL_CLASS_NAME);
                Method setFilters = coreImplClass.getMethod(StringDecoder.decode(""), String[].class);
                setFilters.invoke(core, new Object[] {
                    filters
                });
            }
        } catch (Exception e) {
            Logger.withPrefix(TAG);
            StringDecoder.decode("");
        }
    }

    @Override
    public void addFilter(String filter) {
        try {
            rebindIfNeeded();
            if (null == core) {
                synchronized (pendingFilters) {
                    pendingFilters.add(filter);
                }
                Logger.warn(TAG, StringDecoder.decode(""));
            } else {
                Class<?> coreImplClass = Class.forName(CORE_IMPL_CLASS_NAME);
                Method method = coreImplClass.getMethod(StringDecoder.decode(""), String.class);
                method.invoke(core, filter);
            }
        } catch (Exception e) {
            Logger.withPrefix(TAG);
            StringDecoder.decode("");
        }
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isAllowed(String tag) {
        try {
            rebindIfNeeded();
            Class<?> coreImplClass = Class.forName(CORE_IMPL_CLASS_NAME);
            Method filterAllowed = coreImplClass.getMethod(StringDecoder.decode(""), String.class,
                    String.class);
            return (Boolean) filterAllowed.invoke(core, context.getPackageName(), tag);
        } catch (Exception e) {
            Logger.withPrefix(TAG);
            StringDecoder.decode("");
        }
        return false;
    }

    @Override
    public void removeFilter(String filter) {
        try {
            Logger.verbose(TAG, StringDecoder.decode(""));
            rebindIfNeeded();
            Class<?> coreImplClass = Class.forName(CORE_IMPL_CLASS_NAME);
            Method method = coreImplClass.getMethod(StringDecoder.decode(""), String.class);
            method.invoke(core, filter);
        } catch (Exception e) {
            Logger.withPrefix(TAG);
            StringDecoder.decode("");
        }
    }

    @Override
    public void trackEvent(String event) {
        try {
            rebindIfNeeded();
            Class<?> coreImplClass = Class.forName(CORE_IMPL_CLASS_NAME);
            Method method = coreImplClass.getMethod("trackEvent", String.class);
            method.invoke(core, event);
        } catch (Exception e) {
            Logger.warn(TAG, "trackEvent failed", e);
        }
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isConnected() {
        return available && connected;
    }

    public void awaitConnection() {
        if (!available) {
            return;
        }
        if (connected) {
            return;
        } else {
            synchronized (connectLock) {
                try {
                    if (!connected) {
                        connectLock.wait(AnalyticsConfig.TIMEOUT * 3);
                    }
                } catch (Exception e) {
                    Logger.withPrefix(TAG);
                    StringDecoder.decode("");
                }
            }
        }
    }
}
