/*
 * Checks DeviceUtils helpers in the Robolectric environment. Package facts are read from packages
 * installed into the shadow package manager, and the app's own launcher activity is started.
 * Screen metrics, process, locale, identifier and thread checks are covered too. Several helpers
 * return empty, null, zero or false here and a few throw NullPointerException; the tests fix those
 * outcomes so a change in them is noticed.
 */
package com.miui.zeus.utils.device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.miui.zeus.utils.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    private final Context app = AppContext.getContext();

    /**
     * Installs a package with version 2.1/21, one signature and the label Other; the flags and the
     * enabled bit vary so system and disabled cases can be built. The shadow manager is returned
     * for further setup.
     */
    private ShadowPackageManager install(String pkg, int flags, boolean enabled) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.versionName = "2.1";
        p.versionCode = 21;
        p.signatures = new Signature[] {new Signature("0a0b")};
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.nonLocalizedLabel = "Other";
        p.applicationInfo.flags = flags;
        p.applicationInfo.enabled = enabled;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(p);
        return pm;
    }

    @Test
    public void packageFacts() {
        install("com.off", 0, false);
        ShadowPackageManager pm = install("com.other", ApplicationInfo.FLAG_SYSTEM, true);
        assertEquals("2.1", DeviceUtils.getVersionName(app, "com.other"));
        assertEquals(21, DeviceUtils.getVersionCodeIfEnabled(app, "com.other"));
        // A disabled package gives -2 and an absent one -1 instead of a version code.
        assertEquals(-2, DeviceUtils.getVersionCodeIfEnabled(app, "com.off"));
        assertEquals(-1, DeviceUtils.getVersionCodeIfEnabled(app, "com.none"));
        assertEquals("Other", DeviceUtils.getAppLabel(app, "com.other"));
        Drawable icon = new ColorDrawable();
        pm.setApplicationIcon("com.other", icon);
        assertSame(icon, DeviceUtils.getAppIcon(app, "com.other"));
        assertEquals(new Signature("0a0b"), DeviceUtils.getInstalledSignatures(app, "com.other")[0]);
        // FLAG_SYSTEM makes com.other a system package; com.off was installed without it.
        assertTrue(DeviceUtils.isPackageInstalled(app, "com.other") && DeviceUtils.isSystemPackage(app, "com.other"));
        assertFalse(DeviceUtils.isSystemPackage(app, "com.off") || DeviceUtils.isPackageInstalled(app, "com.none"));
        assertNull(DeviceUtils.getVersionName(app, "com.none"));
        assertNull(DeviceUtils.getAppLabel(app, "com.none"));
        // INTERNET is granted to the test app and CAMERA is not.
        assertTrue(DeviceUtils.hasPermission(app, Manifest.permission.INTERNET));
        assertFalse(DeviceUtils.hasPermission(app, Manifest.permission.CAMERA));
        pm.setPackagesForUid(7, "com.other");
        assertEquals("com.other", DeviceUtils.getCallingPackageName(app, 7, 1));
        // With two packages on uid 8, the first, com.off, is returned; an unmapped uid 9 gives
        // null.
        pm.setPackagesForUid(8, "com.off", "com.other");
        assertEquals("com.off", DeviceUtils.getCallingPackageName(app, 8, 1));
        assertNull(DeviceUtils.getCallingPackageName(app, 9, 1));
    }

    @Test
    public void launchApp() {
        // Launching the app's own package starts its launcher activity, which the shadow
        // application records.
        assertTrue(DeviceUtils.launchApp(app, app.getPackageName()));
        assertEquals("com.valmeren.core.MainActivity",
                shadowOf((Application) app).getNextStartedActivity().getComponent().getClassName());
        // An unknown package cannot be launched and returns false.
        assertFalse(DeviceUtils.launchApp(app, "com.none"));
    }

    @Test
    public void screenSizes() {
        float density = app.getResources().getDisplayMetrics().density;
        assertEquals(density, DeviceUtils.getScreenDensity(app), 0f);
        // dipToPx rounds to the nearest pixel: at density 1.33, 10 dp is 13.3 and becomes 13.
        assertEquals(Math.round(10 * density), DeviceUtils.dipToPx(app, 10));
        // Minimum and maximum screen size both throw here.
        assertThrows(NullPointerException.class, () -> DeviceUtils.getScreenMinSize(app));
        assertThrows(NullPointerException.class, () -> DeviceUtils.getScreenMaxSize(app));
        // Status and navigation bar heights both come back as 0.
        assertEquals(0, DeviceUtils.getStatusBarHeight());
        assertEquals(0, DeviceUtils.getNavigationBarHeight(app));
    }

    @Test
    public void processLocaleThreadsAndHiddenFallbacks() throws Exception {
        assertEquals(Locale.getDefault().toString(), DeviceUtils.getLocale());
        assertEquals(Locale.getDefault().getLanguage(), DeviceUtils.getLanguage());
        // Country and the current process name are empty strings, and isMainProcess is false.
        assertEquals("", DeviceUtils.getCountry());
        assertEquals("", DeviceUtils.getCurrentProcessName(app));
        assertFalse(DeviceUtils.isMainProcess(app));
        assertThrows(NullPointerException.class, () -> DeviceUtils.isProcessRunning(app, "p"));
        assertFalse(DeviceUtils.isAppOnTop(app));
        assertFalse(DeviceUtils.isDebugBuild());
        // IMEI and the hashed MAC are null, while the hashed Android id is an empty string.
        assertNull(DeviceUtils.getImei(app));
        assertNull(DeviceUtils.getHashedMacAddress(app));
        assertEquals("", DeviceUtils.getHashedAndroidId(app));
        assertTrue(DeviceUtils.isMainThread());
        // Passes quietly on the main thread, while its opposite throws.
        DeviceUtils.assertMainThread();
        assertThrows(RuntimeException.class, DeviceUtils::assertNotMainThread);
        // On another thread the checks flip: assertNotMainThread passes, assertMainThread throws
        // and isMainThread is false. The FutureTask carries the result, and any failed assertion,
        // back to the test thread.
        FutureTask<Boolean> off = new FutureTask<>(() -> {
            DeviceUtils.assertNotMainThread();
            assertThrows(RuntimeException.class, DeviceUtils::assertMainThread);
            return DeviceUtils.isMainThread();
        });
        new Thread(off).start();
        // get rethrows a failure from the worker wrapped in ExecutionException, and gives up after
        // five seconds.
        assertFalse(off.get(5, TimeUnit.SECONDS));
    }
}
