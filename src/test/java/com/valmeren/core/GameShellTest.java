/*
 * Tests the game shell around MainActivity, AdManager, MyApp, ScreenUtils and BlockingFlag under
 * Robolectric. The SDK classes used here expose static call lists and result fields, so a test can
 * record what the shell asked of them and steer what they answer. setUp clears the AdManager
 * singleton by reflection and resets those statics before building a fresh MainActivity, because
 * their state would otherwise leak between tests. Banner-loop and message delays are driven by
 * idling or advancing the main looper.
 */
package com.valmeren.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.gs.mi.GsAd;
import com.android.support.sdk.Gs;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.hy.dj.HyDJ;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The game shell's jobs, from the app's start through MainActivity and AdManager. */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Resetting the singleton makes getInstance build a new AdManager bound to this test's
        // activity.
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        for (List<?> list : Arrays.asList(GsAd.calls, GsAd.pressureEvents, Gs.calls, HyDJ.calls, UnityPlayer.messages)) {
            list.clear();
        }
        // The tests treat 2 for banner and insert and 6 for video as the normal answers, with a 30
        // s banner loop; individual tests override these.
        GsAd.bannerResult = GsAd.insertResult = 2;
        GsAd.videoResult = 6;
        GsAd.bannerLoopTime = 30000;
        GsAd.valueUser = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Static counter, reset so no test sees another's calls.
        MimoSdk.initCount = 0;
    }

    private static int count(String call) {
        return Collections.frequency(GsAd.calls, call);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startKeepsScreenOnGoesImmersiveAndStopsBannerSetUpAtHiddenService() {
        int flags = activity.getWindow().getAttributes().flags;
        // Keep-screen-on is set at creation, while the immersive flags appear only once the window
        // gains focus.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        View decor = activity.getWindow().getDecorView();
        int immersive = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        assertEquals(0, decor.getSystemUiVisibility() & immersive);
        controller.windowFocusChanged(true);
        assertEquals(immersive, decor.getSystemUiVisibility() & immersive);

        AdManager am = AdManager.getInstance();
        assertSame(activity, am.activity);
        // MainActivity.java:130 asks for the window service by a hidden name: null, NPE at :132, caught;
        // the set-up is marked not running, so the next create tries again.
        assertFalse(am.bannerRunning);
        assertNull(am.bannerContainer);
        // Advancing ten seconds shows that the failed set-up scheduled neither banner nor init
        // work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, count("displayBanner") + count("initData"));
        assertFalse(Gs.calls.contains("init") || HyDJ.calls.contains("onMainActivityCreate"));
    }

    @Test
    public void bannerLoopShowsBannerAndReschedulesByLoopTime() {
        AdManager am = AdManager.getInstance();
        // Set-up left no container, so one is supplied by hand before the loop task is posted.
        am.bannerContainer = new LinearLayout(activity);
        am.bannerHandler.postDelayed(am.bannerLoopTask, 3000L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, count("displayBanner"));
        assertEquals(1, am.bannerContainer.getChildCount());
        // After a shown banner the next run is posted bannerLoopTime later.
        assertEquals(30000L, nextBannerDelay(am));
    }

    @Test
    public void bannerLoopRules() {
        AdManager am = AdManager.getInstance();
        am.bannerContainer = new LinearLayout(activity);
        am.bannerLoopTask.run();
        GsAd.bannerLoopTime = 1000;
        // Removing the pending post before each run lets the checks see only that run's
        // scheduling.
        am.bannerHandler.removeCallbacks(am.bannerLoopTask);
        am.bannerLoopTask.run();
        // Two runs in a row show one banner, not two.
        assertEquals("at most one banner in 2 s", 1, count("displayBanner"));
        long delay = nextBannerDelay(am);
        // A 1000 ms loop time is not used as is: the next run lands between 5 and 7 seconds out.
        assertTrue("delay " + delay, delay >= 5000 && delay < 7000);

        GsAd.bannerLoopTime = -1;
        am.bannerHandler.removeCallbacks(am.bannerLoopTask);
        am.bannerLoopTask.run();
        // A negative loop time stops the rescheduling.
        assertFalse(am.bannerHandler.hasCallbacks(am.bannerLoopTask));

        GsAd.bannerResult = 3;
        // A callback result of 3 displays another banner, while 4 closes it and empties the
        // container.
        new BannerCallback(am).result(3);
        assertEquals(2, count("displayBanner"));
        new BannerCallback(am).result(4);
        assertEquals(1, count("closeBanner"));
        assertEquals(0, am.bannerContainer.getChildCount());
    }

    private static long nextBannerDelay(AdManager am) {
        assertTrue(am.bannerHandler.hasCallbacks(am.bannerLoopTask));
        // Reads the delay from now of the last task posted to the main looper, which must be
        // bannerLoopTask.
        return shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    @Test
    public void interstitialsOnlyOnAchievementPauseWinLose() {
        controller.windowFocusChanged(true);
        GsAd.valueUser = true;
        // Main UI, store, statistics, setting and play screens show no interstitial, even for a
        // value user.
        activity.AD_Screen_MainUI();
        activity.AD_Screen_Store();
        activity.AD_Screen_Statistics();
        activity.AD_Screen_Setting();
        activity.AD_Screen_Play();
        idle();
        assertEquals(0, count("displayInsert"));
        activity.AD_Screen_Achievement();
        activity.AD_Screen_Pause();
        activity.AD_Screen_Win();
        activity.AD_Screen_Lose();
        idle();
        // Each of the four screens above shows one interstitial.
        assertEquals(4, count("displayInsert"));
    }

    @Test
    public void insertThrottleAndValueUserBypass() {
        controller.windowFocusChanged(true);
        AdManager am = AdManager.getInstance();
        GsAd.insertResult = 4;
        // With result 4 each show is closed straight away, so both calls display and both close.
        am.showInsert();
        am.showInsert();
        assertEquals("result 4 closes and records no time", 2, count("displayInsert"));
        assertEquals(2, count("closeInsert"));
        GsAd.insertResult = 2;
        // Under result 2 the first show records its time and the second falls inside the throttle
        // window, giving 3 displays; a value user then bypasses the window for a fourth.
        am.showInsert();
        am.showInsert();
        assertEquals("within 61 s of a shown one", 3, count("displayInsert"));
        GsAd.valueUser = true;
        am.showInsert();
        assertEquals(4, count("displayInsert"));
    }

    @Test
    public void rewardedVideoSendsRewardToUnity() {
        controller.windowFocusChanged(true);
        activity.AD_Video();
        idle();
        // A normal result sends exactly one message to the player.
        assertEquals(1, count("displayRewardVideoAd"));
        // Game object, method and message names are hidden (MainActivity.java:87, :100): sent as read.
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void rewardedVideoOtherResults() {
        controller.windowFocusChanged(true);
        // Of results 3, 7, 9 and 5, three show a toast; none closes the ad or messages the player.
        for (int code : new int[]{3, 7, 9, 5}) {
            GsAd.videoResult = code;
            activity.AD_Video();
            idle();
        }
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(0, count("closeRewardVideoAd"));
        GsAd.valueUser = true;
        activity.AD_Video();
        idle();
        // A value user gets the ad closed, with no toast and no message.
        assertEquals(1, count("closeRewardVideoAd"));
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void quitNeedsSecondPressWithinTwoSeconds() {
        activity.AD_QuitGame();
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        // Moving the first press back 2001 ms puts it outside the two-second window, so the next
        // press counts as a first press and toasts again.
        AdManager.getInstance().lastBackPressTime -= 2001;
        activity.AD_QuitGame();
        idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        activity.AD_QuitGame();
        idle();
        // The third press comes within the window and finishes the activity without a toast.
        assertTrue(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void finishOfValueUserGoesHomeAndTouchDownReportsPressure() {
        GsAd.valueUser = true;
        activity.finish();
        // For a value user finish does not end the activity; it starts an intent with
        // FLAG_ACTIVITY_NEW_TASK instead.
        assertFalse(activity.isFinishing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        GsAd.valueUser = false;
        activity.finish();
        assertTrue(activity.isFinishing());

        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 20, 0));
        // Only the ACTION_DOWN event is reported, with its y of 20 intact.
        assertEquals(1, GsAd.pressureEvents.size());
        assertEquals(20f, GsAd.pressureEvents.get(0).getY(), 0f);
    }

    @Test
    public void terminateReachesPaymentSdk() {
        ((MyApp) RuntimeEnvironment.getApplication()).onTerminate();
        // Application termination is passed on as the payment SDK's only call.
        assertEquals(Collections.singletonList("onTerminate"), HyDJ.calls);
    }

    @Test
    public void screenSizeFollowsOrientation() {
        // Robolectric's default portrait screen gives 320 wide and 470 high here.
        assertEquals(320, ScreenUtils.getScreenWidth(activity));
        assertEquals(470, ScreenUtils.getScreenHeight(activity));
        // The leading + adds landscape to the current qualifiers; only activities built afterwards
        // see it.
        RuntimeEnvironment.setQualifiers("+land");
        MainActivity landscape = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(470, ScreenUtils.getScreenWidth(landscape));
        assertEquals(320, ScreenUtils.getScreenHeight(landscape));
    }

    @Test
    public void blockingFlagReleasesWaiterOnSignal() throws Exception {
        BlockingFlag flag = new BlockingFlag();
        flag.set(true);
        // Returns at once because the flag is set; after set(false) a new waiter blocks.
        flag.awaitSignal();
        flag.set(false);
        Thread waiter = new Thread(() -> {
            try {
                flag.awaitSignal();
            } catch (InterruptedException ignored) {
            }
        });
        // Daemon so a waiter that never wakes cannot keep the JVM alive.
        waiter.setDaemon(true);
        waiter.start();
        waiter.join(100);
        assertTrue(waiter.isAlive());
        flag.signal();
        waiter.join(5000);
        assertFalse(waiter.isAlive());
    }

    @Test
    public void blockingFlagReleasesEveryWaiterOnOneSignal() throws Exception {
        BlockingFlag flag = new BlockingFlag();
        Thread[] waiters = new Thread[2];
        for (int i = 0; i < waiters.length; i++) {
            waiters[i] = new Thread(() -> {
                try {
                    flag.awaitSignal();
                } catch (InterruptedException ignored) {
                }
            });
            waiters[i].setDaemon(true);
            waiters[i].start();
            // Spins until each thread is parked in its wait, so the single signal below comes
            // after both are blocked.
            while (waiters[i].getState() != Thread.State.WAITING) {
                Thread.yield();
            }
        }
        flag.signal();
        for (Thread waiter : waiters) {
            waiter.join(5000);
            assertFalse(waiter.isAlive());
        }
    }
}
