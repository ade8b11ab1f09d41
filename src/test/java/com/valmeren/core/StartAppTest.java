/*
 * Runs the app's startup in two phases under Robolectric. First it reads the static call records
 * of the SDK classes (Gs, GsAd, MimoSdk, HyDJ) and expects application creation to have already
 * initialised each one. Then it drives MainActivity to resumed with window focus, prints its view
 * tree, and expects AdManager's singleton to hold that activity.
 */
package com.valmeren.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.android.gs.mi.GsAd;
import com.android.support.sdk.Gs;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.xiaomi.hy.dj.HyDJ;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start, as Android does it: Robolectric creates MyApp from the manifest, then MainActivity
 * goes through create, start, resume and window focus. Prints what started and the activity's views.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void startsTheApp() {
        // The cast throws ClassCastException if the manifest names another Application class; the
        // application, and with it the SDK inits checked below, is created before the test method
        // runs.
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("SDK inits: Gs " + Gs.calls + ", GsAd " + GsAd.calls + " (" + GsAd.activityClass
                + "), MimoSdk " + MimoSdk.initCount + ", HyDJ " + HyDJ.calls);
        assertTrue(Gs.calls.contains("initSDK"));
        // GsAd.init stores its third argument in activityClass, so this checks that the
        // application passes UnityPlayerActivity as the activity class.
        assertEquals(UnityPlayerActivity.class, GsAd.activityClass);
        assertTrue(MimoSdk.initCount > 0);
        assertTrue(HyDJ.calls.contains("init"));

        // setup() takes the activity through create, start, postCreate, resume and visible, but it
        // does not deliver window focus, so focus is sent on the next line.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        MainActivity activity = controller.get();
        System.out.println("Started: " + activity.getClass().getName() + ", resumed: " + activity.isResumed());
        print(activity.getWindow().getDecorView(), "");
        // Reads AdManager's activity field directly and expects it to refer to the activity
        // created here.
        assertEquals(activity, AdManager.getInstance().activity);
        assertTrue(activity.isResumed());
    }

    /**
     * Depth-first walk that prints each view's simple class name, indented two spaces per level
     * below the decor view; it descends only into ViewGroups.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
