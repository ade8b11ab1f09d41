/*
 * Tests IntentLauncher through the AppLauncher interface, with three fake viewers registered for
 * http links: com.a labelled Z, com.z labelled A, and com.b, which only handles host b.test.
 * Started activities are read back from the shadow application in order, so each launch is checked
 * by the package or component it targeted. The tests cover plain URIs, intent: strings, preferred
 * packages, and a retry when the first start fails.
 */
package com.miui.zeus.utils.intent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.miui.zeus.utils.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class IntentLauncherTest {
    private final AppLauncher launcher = new IntentLauncher();
    private Application app;

    @Before
    public void setUp() {
        app = (Application) AppContext.getContext();
        addViewer("com.a", "Z", null);
        addViewer("com.z", "A", null);
        addViewer("com.b", "B", "b.test");
    }

    private void addViewer(String pkg, String label, String host) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName c = new ComponentName(pkg, pkg + ".View");
        // The labels run opposite to the package names; for a generic link it is com.z, labelled
        // A, that gets started.
        pm.addActivityIfNotPresent(c).nonLocalizedLabel = label;
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addCategory(Intent.CATEGORY_BROWSABLE);
        f.addDataScheme("http");
        if (host != null) {
            // Only com.b gets a host, so it alone matches links to b.test and does not match
            // c.test.
            f.addDataAuthority(host, null);
        }
        pm.addIntentFilterForActivity(c, f);
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launchUriMakesBrowsableIntentForResolvedPackage() {
        // The intent: string names a component, launch flags, a selector and an action; the
        // started intent has no component or selector, targets the resolved package com.b, gains
        // BROWSABLE, and carries exactly NO_HISTORY and NEW_TASK as flags.
        assertTrue(launcher.launchUri(app,
                "intent://b.test/p#Intent;scheme=http;action=android.intent.action.VIEW;component=com.x/.Y;"
                        + "launchFlags=0x40000000;SEL;action=x;end"));
        Intent started = next();
        assertEquals("com.b", started.getPackage());
        assertEquals(Uri.parse("http://b.test/p"), started.getData());
        assertNull(started.getComponent());
        assertNull(started.getSelector());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());

        // A plain http link with two matching viewers goes to com.z.
        assertTrue(launcher.launchUri(app, "http://c.test/"));
        assertEquals("com.z", next().getPackage());
        // An empty string and an intent: string holding only an extra both return false and start
        // nothing.
        assertFalse(launcher.launchUri(app, ""));
        assertFalse(launcher.launchUri(app, "intent:#Intent;x.k=v;end"));
        assertNull(next());
    }

    @Test
    public void launchUriWithPackagePrefersInstalledPackage() {
        // An installed preferred package is used even when another viewer would normally be
        // chosen.
        assertTrue(launcher.launchUriWithPackage(app, "http://c.test/", "com.b"));
        assertEquals("com.b", next().getPackage());
        // An uninstalled preferred package falls back to normal resolution, which picks com.z.
        assertTrue(launcher.launchUriWithPackage(app, "http://c.test/", "com.none"));
        assertEquals("com.z", next().getPackage());
        // With no URI, the preferred package's launcher activity is started; for an unknown
        // package the call returns false.
        assertTrue(launcher.launchUriWithPackage(app, null, app.getPackageName()));
        assertEquals("com.valmeren.core.MainActivity", next().getComponent().getClassName());
        assertFalse(launcher.launchUriWithPackage(app, null, "com.none"));
    }

    @Test
    public void launchIntentFallsBackToOriginal() {
        // The first startActivity throws ActivityNotFoundException and later calls go through,
        // which forces the fallback path.
        Context refusesFirst = new ContextWrapper(app) {
            private int starts;

            @Override
            public void startActivity(Intent intent) {
                if (starts++ == 0) {
                    throw new ActivityNotFoundException();
                }
                super.startActivity(intent);
            }
        };
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://c.test/"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // After the refused first start, the intent that gets through has no package, like the
        // original.
        assertTrue(launcher.launchIntent(refusesFirst, view));
        assertNull(next().getPackage());
        // An intent already aimed at com.b keeps that package.
        assertTrue(launcher.launchIntent(app, new Intent(view).setPackage("com.b")));
        assertEquals("com.b", next().getPackage());
        // A null intent or a null context returns false rather than throwing.
        assertFalse(launcher.launchIntent(app, null));
        assertFalse(launcher.launchIntent(null, view));
    }
}
