/*
 * Tests DraggableView, a container that wraps one content view and claims a touch gesture only
 * once a move passes the system touch slop. While dragging, it shifts its window layout params by
 * the finger's offset. The slop comes from ViewConfiguration, so the expectations follow the
 * emulated display rather than a fixed pixel count.
 */
package com.miui.zeus.mimo.sdk.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DraggableViewTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Scaled touch slop for the emulated display; the moves below sit exactly at it and one pixel
     * past it.
     */
    private final int slop = ViewConfiguration.get(app).getScaledTouchSlop();

    private static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    // The status bar height is read through a hidden class name (DraggableView.java:40): it is 0
    @Test
    public void holdsItsContentAndInterceptsOnlyAMovePastTheTouchSlop() {
        View content = new View(app);
        DraggableView view = new DraggableView(app, content);
        assertSame(content, view.getChildAt(0));
        assertFalse(view.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100)));
        // A move of exactly slop on both axes from the down point (100,100) is not intercepted, so
        // each axis must strictly exceed the slop.
        assertFalse(view.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 100 + slop, 100 - slop)));
        assertTrue(view.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 100 + slop + 1, 100)));
        // One axis alone past the slop is enough; here only y moves, slop + 1 upward.
        assertTrue(view.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 100 - slop - 1)));
    }

    // The window manager is asked for by a hidden name (DraggableView.java:31), so it is null and the
    // first drag move stops at DraggableView.java:94, after moving the layout params
    @Test
    public void dragMovesTheParamsThenStopsAtTheMissingWindowManager() {
        DraggableView view = new DraggableView(app, new View(app));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // With RIGHT|BOTTOM gravity, x and y count inward from the right and bottom edges, so a
        // finger moving right and up must lower x and raise y.
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        view.setParams(params);
        // ACTION_DOWN only records the start point and returns false, so the view does not take
        // the gesture on down.
        assertFalse(view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100)));
        assertThrows(NullPointerException.class, () -> view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 130, 90)));
        // Moving from (100,100) to (130,90) is dx = +30, dy = -10; with right/bottom gravity the
        // params become x = 0 - 30 = -30 and y = 0 + 10 = 10, and they are written before the
        // exception.
        assertEquals(-30, params.x);
        assertEquals(10, params.y);
    }
}
