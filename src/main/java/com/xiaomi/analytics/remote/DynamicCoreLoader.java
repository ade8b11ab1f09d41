package com.xiaomi.analytics.remote;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valmeren.core.StringDecoder;
import com.xiaomi.analytics.core.Version;
import com.miui.zeus.utils.device.DeviceUtils;
import com.xiaomi.analytics.util.Logger;

import java.lang.reflect.Method;

import dalvik.system.DexClassLoader;

/**
 * 通过ClassLoader加载的动态调用
 * <p>
 * DEXPATH 包含了 analytics-core jar 的版本信息
 * 调用分三步：
 * <ol>
 * <li>新建DexClassLoader，确定jar包和class文件位置</li>
 * <li>获取类和方法</li>
 * <li>完成具体功能地核心逻辑</li>
 * </ol>
 * 
 */
public class DynamicCoreLoader implements CoreProxy {
    private static final String TAG = StringDecoder.decode("");
    private static final String CORE_CLASS_NAME = StringDecoder.decode("");
    private Context context;
    private int versionCode;
    /** analytics-core jar 版本信息*/
    private String versionName = "";
    private volatile boolean loaded;
    private ClassLoader classLoader;
    private String dexPath;
    private String libraryPath;

    /**
     * @param context context
     * @param dexPath analytics-core jar路径
     * @param libraryPath load DexClassLoader需要
     */
    public DynamicCoreLoader(Context context, String dexPath, String libraryPath) {
        this.context = DeviceUtils.toApplicationContext(context);
        this.dexPath = dexPath;
        this.libraryPath = libraryPath;
        PackageInfo pkgInfo = context.getPackageManager().getPackageArchiveInfo(dexPath,
                PackageManager.GET_ACTIVITIES);
        this.versionCode = pkgInfo.versionCode;
        this.versionName = pkgInfo.versionName;
    }

    private void initCore() {
        try {
            Class<?> clazz = classLoader.loadClass(CORE_CLASS_NAME);
            Method initMethod = clazz.getDeclaredMethod(StringDecoder.decode(""), Context.class, int.class,
                    String.class);
            initMethod.invoke(null, context, versionCode, versionName);
            loaded = true;
        } catch (Throwable e) {
            Logger.withPrefix(TAG);
            StringDecoder.decode("");
        }
    }

    @Override
    public Version getVersionInfo() {
        return new Version(versionName);
    }

    @Override
    public String getProperty(String property) {
        try {
            ensureLoaded();
            Class<?> clazz = classLoader.loadClass(CORE_CLASS_NAME);
            Method getProperty = clazz.getDeclaredMethod(StringDecoder.decode(""), String.class,
                    String.class);
            return (String) getProperty.invoke(null, context.getPackageName(), property);
        } catch (Throwable e) {
            Logger.withPrefix(TAG);
            StringDecoder.decode("");
        }
        return "";
    }

    @Override
    public void setProperty(String property, String value) {
        try {
            ensureLoaded();
            Class<?> clazz = classLoader.loadClass(CORE_CLASS_NAME);
            Method setProperty = clazz.getDeclaredMethod(StringDecoder.decode(""), String.class,
                    String.class);
            setProperty.invoke(null, property, value);
        } catch (Throwable e) {
            Logger.withPrefix(TAG);
            StringDecoder.decode("");
        }
    }

    @Override
    public void setDebugMode(boolean enabled) {
        try {
            ensureLoaded();
            Class<?> clazz = classLoader.loadClass(CORE_CLASS_NAME);
            Method setDebugMode = clazz.getDeclaredMethod(StringDecoder.decode(""), boolean.class);
            setDebugMode.invoke(null, enabled);
        } catch (Throwable e) {
            Logger.withPrefix(TAG);
            StringDecoder.decode("");
        }
    }

    @Override
    public void setFilters(String[] filters) {
        try {
            ensureLoaded();
            Class<?> clazz = classLoader.loadClass(CORE_CLASS_NAME);
            Method setFilters = clazz.getDeclaredMethod(StringDecoder.decode(""), String[].class);
            setFilters.invoke(null, new Object[] {
                filters
            });
        } catch (Throwable e) {
            Logger.withPrefix(TAG);
            StringDecoder.decode("");
        }
    }

    @Override
    public synchronized void ensureLoaded() {
        try {
            if (!loaded) {
                classLoader = new DexClassLoader(this.dexPath, context.getDir(StringDecoder.decode(""), Context.MODE_PRIVATE)
                        .getAbsolutePath(), this.libraryPath, ClassLoader.getSystemClassLoader());
                initCore();
                Logger.verbose(TAG, StringDecoder.decode(""));
            }
        } catch (Exception e) {
            Logger.withPrefix(TAG);
            StringDecoder.decode("");
        }
    }

    @Override
    public void addFilter(String filter) {
        try {
            ensureLoaded();
            Class<?> clazz = classLoader.loadClass(CORE_CLASS_NAME);
            Method method = clazz.getDeclaredMethod(StringDecoder.decode(""), String.class);
            method.invoke(null, filter);
        } catch (Throwable e) {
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
            ensureLoaded();
            Class<?> clazz = classLoader.loadClass(CORE_CLASS_NAME);
            Method isFilterAllowed = clazz.getDeclaredMethod(StringDecoder.decode(""), String.class,
                    String.class);
            return (Boolean) isFilterAllowed.invoke(null, context.getPackageName(), tag);
        } catch (Throwable e) {
            Logger.withPrefix(TAG);
            StringDecoder.decode("");
        }
        return false;
    }

    @Override
    public void removeFilter(String filter) {
        try {
            ensureLoaded();
            Class<?> clazz = classLoader.loadClass(CORE_CLASS_NAME);
            Method method = clazz.getDeclaredMethod(StringDecoder.decode(""), String.class);
            method.invoke(null, filter);
        } catch (Throwable e) {
            Logger.withPrefix(TAG);
            StringDecoder.decode("");
        }
    }

    @Override
    public void trackEvent(String event) {
        try {
            ensureLoaded();
            Class<?> clazz = classLoader.loadClass(CORE_CLASS_NAME);
            Method method = clazz.getDeclaredMethod("trackEvent", String.class);
            method.invoke(null, event);
        } catch (Throwable e) {
            Logger.warn(TAG, "trackEvent failed", e);
        }
    }
}
