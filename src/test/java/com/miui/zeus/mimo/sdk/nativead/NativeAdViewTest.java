/*
 * Tests NativeAdView, which holds a content view and, while attached to a window, schedules
 * refresh tasks on the shared work looper. Refreshes come at the global refresh interval, up to a
 * circulation count taken from IMimoNativeAd. Attaching starts the cycle; detaching, cancelRefresh
 * and release clear it; a display task handles a loaded ad and posts the next refresh. The tests
 * drive the paused loopers by hand and use next() to see whether a refresh is pending and when.
 */
package com.miui.zeus.mimo.sdk.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.miui.zeus.utils.AppContext;
import com.xiaomi.ad.common.PluginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NativeAdViewTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ViewGroup window = Robolectric.buildActivity(Activity.class).setup().get()
            .findViewById(android.R.id.content);

    /**
     * The ad source reports a 1000 ms refresh interval and the given circulation count for every
     * upId.
     */
    private static NativeAdView adView(View content, int circulations) {
        return new NativeAdView("up", "key", content, null, new IMimoNativeAd() {
            @Override
            public long getGlobalRefreshInterval() {
                return 1000;
            }

            @Override
            public int getCirculationMaxTime(String upId) {
                return circulations;
            }
        });
    }

    // When the work looper runs its next task, as uptime; zero when none is queued
    private static long next() {
        return shadowOf(AppContext.getWorkHandler().getLooper()).getNextScheduledTaskTime().toMillis();
    }

    // The on-screen check asks for the power service by a hidden name (NativeAdView.java:221): the
    // null service throws at :222, caught at :239, so the refresh at :331 never loads an ad
    @Test
    public void refreshesOnTheWorkerWhileAttachedAndStopsAtTheOnScreenCheck() {
        // Precondition: AppContext already holds the test application before any view is built.
        assertSame(app, AppContext.getContext());
        // Drops plugin instances left by earlier tests so the emptiness check below only sees
        // loads made here.
        PluginHelper.getInstance().created.clear();
        View content = new View(app);
        NativeAdView view = adView(content, 2);
        assertSame(content, view.getChildAt(0));
        window.addView(view);
        long start = SystemClock.uptimeMillis();
        // Attaching posts the first refresh one interval after the current uptime, at start +
        // 1000.
        assertEquals(start + 1000, next());
        // Advancing the main looper's clock by the interval makes the queued refresh due; idling
        // the work looper then runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        shadowOf(AppContext.getWorkHandler().getLooper()).idle();
        // The refresh ran but created no plugin instance, so no ad load was started.
        assertTrue(PluginHelper.getInstance().created.isEmpty());
        // Even without a load, another refresh is posted one interval later, at start + 2000.
        assertEquals(start + 2000, next());
        window.removeView(view);
        // Detaching removes the pending refresh, leaving nothing scheduled.
        assertEquals(0, next());
        NativeAdView spent = adView(new View(app), 0);
        window.addView(spent);
        // With zero circulations, attaching schedules no refresh at all.
        assertEquals(0, next());
        // a refresh that runs once no circulation is left posts no other
        AppContext.getWorkHandler().post(spent.new RefreshTask());
        shadowOf(AppContext.getWorkHandler().getLooper()).idle();
        assertEquals(0, next());
    }

    @Test
    public void cancelRefreshReleaseAndRemoveAdView() {
        FrameLayout content = new FrameLayout(app);
        content.addView(new View(app));
        NativeAdView view = adView(content, 2);
        window.addView(view);
        // cancelRefresh drops the refresh that attaching posted.
        view.cancelRefresh();
        assertEquals(0, next());
        // removeAdView empties both the wrapper and the removed container, whose own child goes
        // too.
        view.removeAdView(content);
        assertEquals(0, view.getChildCount());
        assertEquals(0, content.getChildCount());
        window.removeView(view);
        // Reattaching with a fresh child gives release both a pending refresh and a child to
        // clear.
        view.addView(new View(app));
        window.addView(view);
        view.release();
        assertEquals(0, next());
        assertEquals(0, view.getChildCount());
    }

    // Showing a loaded ad asks DeviceUtils.getScreenMinSize for the window service by a hidden name
    // (DeviceUtils.java:765-766): it stops at NativeAdView.java:307 before adding the ad or counting the
    // circulation down, and posts the next refresh
    @Test
    public void displayTaskStopsAtTheScreenSizeAndPostsTheNextRefresh() {
        View content = new View(app);
        View ad = new View(app);
        NativeAdView view = adView(content, 1);
        NativeAdView.AdDisplayTask task = view.new AdDisplayTask();
        task.setPendingView(ad);
        long start = SystemClock.uptimeMillis();
        // Run directly on the test thread rather than posted, so its effects can be checked at
        // once.
        task.run();
        // The ad view was not added: the original content is still the only child.
        assertEquals(1, view.getChildCount());
        assertSame(content, view.getChildAt(0));
        // The next refresh is still posted one interval later, at start + 1000.
        assertEquals(start + 1000, next());
        // Cancelled so the pending refresh does not stay on the work looper for the other tests.
        view.cancelRefresh();
    }
}
