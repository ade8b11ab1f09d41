package com.miui.zeus.mimo.sdk.floating;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.valmeren.core.XorDecryptor;
import com.miui.zeus.log.Logger;

import java.lang.reflect.Field;

public class DraggableView extends FrameLayout {
    private static int cachedStatusBarHeight = 0;
    private static final String TAG = XorDecryptor.decrypt("","");
    private WindowManager.LayoutParams layoutParams;
    private View contentView;
    private WindowManager windowManager;
    private float touchX;
    private float touchY;
    private float lastX;
    private float lastY;
    private float downRawX;
    private float downTouchY;

    public DraggableView(Context context, View contents) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(XorDecryptor.decrypt("",""));
        this.contentView = contents;
        attachContent();
    }

    private int getStatusBarHeight() {
        if (cachedStatusBarHeight == 0) {
            int statusBarHeight = 0;
            try {
                Class<?> c = Class.forName(XorDecryptor.decrypt("",""));
                Object obj = c.newInstance();
                Field field = c.getField(XorDecryptor.decrypt("",""));
                int resourceId = (Integer) field.get(obj);
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                Logger.verbose(TAG, XorDecryptor.decrypt("",""), e);
            }
            cachedStatusBarHeight = statusBarHeight;
        }
        return cachedStatusBarHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int minTouchDistance = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getRawY() - getStatusBarHeight() - downTouchY) > minTouchDistance
                    || Math.abs(event.getRawX() - downRawX) > minTouchDistance) {
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downRawX = event.getRawX();
            downTouchY = event.getRawY() - getStatusBarHeight();

            touchX = event.getRawX();
            touchY = event.getRawY() - getStatusBarHeight();
            lastX = event.getRawX();
            lastY = event.getRawY() - getStatusBarHeight();
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int[] location = new int[2];
        getLocationInWindow(location);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downTouchY = event.getRawY() - getStatusBarHeight();
                touchX = event.getRawX();
                touchY = event.getRawY() - getStatusBarHeight();
                lastX = event.getRawX();
                lastY = event.getRawY() - getStatusBarHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getRawX();
                touchY = event.getRawY() - getStatusBarHeight();

                layoutParams.x += (layoutParams.gravity & Gravity.RIGHT) == Gravity.RIGHT
                            ? -(int) (touchX - lastX) : (int) (touchX - lastX);
                layoutParams.y += (layoutParams.gravity & Gravity.BOTTOM) == Gravity.BOTTOM
                        ? -(int) (touchY - lastY) : (int) (touchY - lastY);
                windowManager.updateViewLayout(this, layoutParams);

                lastX = touchX;
                lastY = touchY;
                break;
            case MotionEvent.ACTION_UP:
                if (downRawX == event.getRawX() && downTouchY == event.getRawY() - getStatusBarHeight()) {
                    Logger.verbose(TAG, XorDecryptor.decrypt("",""));
                }
        }
        return false;
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.layoutParams = params;
    }

    void attachContent() {
        addView(contentView);
    }
}
