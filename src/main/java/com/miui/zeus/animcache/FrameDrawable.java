package com.miui.zeus.animcache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;

import com.valmeren.core.XorDecryptor;
import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.CollectionUtils;
import com.miui.zeus.utils.Config;
import com.miui.zeus.utils.ExecutorHolder;
import com.miui.zeus.utils.device.BitmapLoader;
import com.miui.zeus.utils.device.DeviceUtils;
import com.miui.zeus.utils.io.FileUtils;
import com.miui.zeus.utils.io.IoUtils;
import com.miui.zeus.utils.task.BaseTask;

import java.io.File;
import java.io.FileInputStream;

public class FrameDrawable extends Drawable {
    private static final String TAG = XorDecryptor.decrypt("", "");
    private static final long TIMEOUT_MS = Config.SECOND_MILLIS * 2;

    private AnimationState state;
    private String path;
    private boolean loop;
    private int alpha = 255;
    private ColorFilter colorFilter;
    private Object lock = new Object();

    public FrameDrawable(String path) {
        this(path, true);
    }

    public FrameDrawable(String path, boolean loop) {
        this.path = path;
        this.state = new AnimationState();
        this.loop = loop;
    }

    // Blocks until the first frame is shown or the timeout elapses
    public void awaitDrawable(long timeoutMs) {
        DeviceUtils.assertNotMainThread();
        if (Looper.myLooper() == AppContext.getWorkHandler().getLooper()) {
            return;
        }
        synchronized (lock) {
            try {
                if (state.current == null) {
                    long timeout = timeoutMs > 0 ? timeoutMs : TIMEOUT_MS;
                    lock.wait(timeout);
                }
            } catch (Exception e) {
                Logger.verbose(TAG, XorDecryptor.decrypt("", ""), e);
            }
        }
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    @Override
    public void draw(Canvas canvas) {
        Drawable drawable = state.current;
        if (drawable == null) {
            return;
        }

        Rect dstRect = drawable.getBounds();
        Logger.warn(TAG, XorDecryptor.decrypt("", "") + dstRect);
        if (state.boundsChanged(dstRect)) {
            Rect rect = getBounds();
            Logger.warn(TAG, XorDecryptor.decrypt("", "") + rect);
            drawable.setBounds(getBounds());
        }
        drawable.draw(canvas);
    }

    @Override
    public int getIntrinsicHeight() {
        return state.current == null ? -1 : state.current.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return state.current == null ? -1 : state.current.getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        return state.current == null ? PixelFormat.TRANSPARENT : state.current.getOpacity();
    }

    @Override
    public void invalidateSelf() {
        ExecutorHolder.post(new Runnable() {
            @Override
            public void run() {
                FrameDrawable.super.invalidateSelf();
            }
        });
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        if (state.current == null) {
            return;
        }
        state.current.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        colorFilter = cf;
        if (state.current == null) {
            return;
        }
        state.current.setColorFilter(cf);
    }

    // Frames stop while hidden (view detached, window gone) and go on from there when shown again
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (visible && changed) {
            AppContext.getWorkHandler().post(new BaseTask(TAG, path) {
                @Override
                public void execute() throws Exception {
                    int frame = state.stoppedFrame;
                    state.stoppedFrame = -1;
                    if (frame >= 0) {
                        state.showFrame(frame);
                    }
                }
            });
        }
        return changed;
    }

    public class AnimationState extends ConstantState {
        private FrameDecoder decoder;
        private Drawable current;
        private Drawable previous;
        private int frameCount;
        private int[] frameDurations;
        private int stoppedFrame = -1;

        private AnimationState() {
            decoder = FrameDecoder.obtain(path);
            AppContext.getWorkHandler().post(new LoadTask());
        }

        @Override
        public Drawable newDrawable() {
            return FrameDrawable.this;
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }

        private void showFrame(int frame) {
            DeviceUtils.assertNotMainThread();
            String path = decoder.getFrameFile(frame).getAbsolutePath();
            Bitmap bitmap = BitmapLoader.decodeBitmap(path);
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            if (previous != null && previous instanceof BitmapDrawable) {
                Bitmap oldBitmap = ((BitmapDrawable) previous).getBitmap();
                if (oldBitmap != null && !oldBitmap.isRecycled()) {
                    oldBitmap.recycle();
                }
            }

            previous = current;
            current = new BitmapDrawable(AppContext.getContext().getResources(), bitmap);
            current.setBounds(0, 0, current.getIntrinsicWidth(), current.getIntrinsicHeight());
            current.setAlpha(alpha);
            current.setColorFilter(colorFilter);
            if (previous == null && bitmap != null) {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
            invalidateSelf();
            int delay = frameDurations[frame];
            AppContext.getWorkHandler().postDelayed(new BaseTask(XorDecryptor.decrypt("", ""),
                    XorDecryptor.decrypt("", "")) {

                @Override
                public void execute() throws Exception {
                    int nextFrame = frame + 1;

                    if (nextFrame >= frameCount && loop) {
                        nextFrame = 0;
                    } else if (nextFrame >= frameCount) {
                        return;
                    }
                    if (!isVisible()) {
                        stoppedFrame = nextFrame;
                        return;
                    }
                    state.showFrame(nextFrame);
                }
            }, delay);
        }

        class LoadTask extends BaseTask {
            public LoadTask() {
                super(TAG, XorDecryptor.decrypt("", "") + path
                        + XorDecryptor.decrypt("", ""));
            }

            @Override
            public void execute() throws Exception {
                cleanExpiredCache();
                FileInputStream is = null;
                try {
                    if (!decoder.isDecoded()) {
                        if (TextUtils.isEmpty(path)) {
                            return;
                        }
                        File file = new File(path);
                        if (!file.exists()) {
                            return;
                        }
                        is = new FileInputStream(file);
                        synchronized (decoder) {
                            decoder.decode(is);
                        }
                    }
                    frameCount = decoder.getFrameCount();
                    frameDurations = decoder.getFrameDelays();
                    if (isReady()) {
                        showFrame(0);
                    }
                } catch (Exception e) {
                    Logger.verbose(TAG, XorDecryptor.decrypt("", "") + path
                            + XorDecryptor.decrypt("", ""), e);
                } finally {
                    IoUtils.closeQuietly(is);
                }
            }

            private void cleanExpiredCache() {
                File[] files = new File(FrameDecoder.CACHE_DIR).listFiles();
                if (CollectionUtils.isEmpty(files)) {
                    return;
                }

                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    long lastModify = file.lastModified();

                    Logger.warn(TAG, XorDecryptor.decrypt("", "") + lastModify);
                    if (file == null || !file.isDirectory()) {
                        continue;
                    }
                    if (!Config.isExpired(lastModify, Config.DAY_MILLIS * 7)) {
                        continue;
                    }

                    FileUtils.deleteFile(file);
                }
            }
        }

        private boolean isReady() {
            if (!decoder.isDecoded()) {
                return false;
            }
            if (frameDurations == null || frameDurations.length <= 0) {
                return false;
            }
            return frameCount == frameDurations.length;
        }

        private boolean boundsChanged(Rect realObjRect) {
            if (realObjRect == null) {
                realObjRect = new Rect();
            }
            return !realObjRect.equals(getBounds());
        }
    }
}
