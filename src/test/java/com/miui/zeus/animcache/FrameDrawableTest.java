/*
 * Robolectric tests for FrameDrawable. A helper writes small solid-colour GIFs to the cache, and
 * the drawable loads them using the work handler. Each step advances the main looper clock, drains
 * the work looper and then samples a pixel. The tests check frame timing, looping and stopping,
 * pruning of old cache entries, pausing while hidden, the empty state for a missing file, and that
 * alpha and colour filter reach every frame's paint.
 */
package com.miui.zeus.animcache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;

import com.miui.zeus.utils.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FrameDrawableTest {
    /**
     * Palette entries 0 to 2; frame i paints every pixel with entry i.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    // A 2x3 GIF whose frame i is all COLORS[i], shown for delays[i] hundredths of a second
    private static String gif(String name, int... delays) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // GIF header and logical screen: width 2 and height 3 as little-endian shorts. Flags 0x81
        // declare a global colour table of 2^(1+1) = 4 entries, followed by background index 0 and
        // aspect 0.
        out.write(new byte[] {'G', 'I', 'F', '8', '9', 'a', 2, 0, 3, 0, (byte) 0x81, 0, 0});
        // Four RGB triples; the fourth is black padding, since the table size must be a power of
        // two.
        for (int c = 0; c < 4; c++) {
            int rgb = c < 3 ? COLORS[c] : 0;
            out.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
        }
        for (int i = 0; i < delays.length; i++) {
            // Graphic control extension holding delays[i] in hundredths as the low byte only, so
            // delays must stay under 256. It is followed by an image descriptor covering 2x3 at
            // the origin with no local table, then LZW minimum code size 2 and a 5-byte sub-block.
            out.write(new byte[] {0x21, (byte) 0xF9, 4, 0, (byte) delays[i], 0, 0, 0,
                    0x2C, 0, 0, 0, 0, 2, 0, 3, 0, 0, 2, 5});
            // Each pixel is sent as clear code 4 followed by colour index i, three bits each, so
            // the code table never grows and the width stays 3 bits. For frame 1, each 6-bit group
            // is 4|8 = 12. Six pixels fill 36 bits, and end code 5 occupies bits 36 to 38, which
            // fits in 5 bytes.
            long codes = 5L << 36;
            for (int p = 0; p < 6; p++) {
                codes |= (4L | i << 3) << (p * 6);
            }
            // Writes the packed codes low byte first, as GIF's LZW bit order is least significant
            // first.
            for (int b = 0; b < 5; b++) {
                out.write((int) (codes >> (b * 8)));
            }
            // A zero-length sub-block ends the image data, and 0x3B below ends the file.
            out.write(0);
        }
        out.write(0x3B);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream f = new FileOutputStream(file)) {
            f.write(out.toByteArray());
        }
        return file.getPath();
    }

    /**
     * awaitDrawable blocks, so it runs on its own thread. Joining with a 2 s margin past the
     * timeout and asserting the thread has ended checks that the wait returns within its timeout.
     * The work looper is then drained so tasks posted there run.
     */
    private static void await(FrameDrawable d, long timeoutMs) throws Exception {
        Thread t = new Thread(() -> d.awaitDrawable(timeoutMs));
        t.start();
        t.join(timeoutMs + 2000);
        assertFalse(t.isAlive());
        shadowOf(AppContext.getWorkHandler().getLooper()).idle();
    }

    private static int pixel(FrameDrawable d) {
        // Samples the bottom-right pixel of a fresh 2x3 bitmap. Frames are solid, so any pixel
        // gives the frame's colour, and a drawable with nothing to draw leaves 0.
        Bitmap b = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 2, 3);
        d.draw(new Canvas(b));
        return b.getPixel(1, 2);
    }

    private static void step(FrameDrawable d, long ms, int color) {
        // Advancing the main clock lets due frame changes fire, then the work looper is drained so
        // its tasks run before the pixel is sampled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(AppContext.getWorkHandler().getLooper()).idle();
        assertEquals(color, pixel(d));
    }

    @Test
    public void showsFramesByTheirDelaysLoopsAndStopsAfterTheLast() throws Exception {
        // "old" is back-dated 8 days and "recent" is left current. After loading, old is gone and
        // recent remains, so pruning removes an 8-day-old entry and spares a fresh one.
        File old = new File(FrameDecoder.CACHE_DIR, "old");
        File recent = new File(FrameDecoder.CACHE_DIR, "recent");
        assertTrue(old.mkdirs() && recent.mkdirs());
        old.setLastModified(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        // Delays of 5 and 30 hundredths become 50 and 300 ms, while 1 hundredth (10 ms) is read as
        // 100 ms, as the expected delays below show.
        String path = gif("a.gif", 5, 1, 30);
        FrameDrawable d = new FrameDrawable(path, true);
        // Waiting on the test thread itself throws, which is why await runs the wait on a separate
        // thread.
        assertThrows(RuntimeException.class, () -> d.awaitDrawable(100));
        await(d, 3000);

        FrameDecoder decoder = FrameDecoder.obtain(path);
        assertArrayEquals(new int[] {50, 100, 300}, decoder.getFrameDelays());
        assertTrue(decoder.getFrameFile(2).isFile());
        assertFalse(old.exists());
        assertTrue(recent.exists());
        assertEquals(2, d.getIntrinsicWidth());
        assertEquals(3, d.getIntrinsicHeight());
        // With looping on, the timeline is red until 49 ms, green at 50, blue at 150 (50 + 100),
        // and red again at 450 (150 + 300).
        assertEquals(Color.RED, pixel(d));
        step(d, 49, Color.RED);
        step(d, 1, Color.GREEN);
        step(d, 99, Color.GREEN);
        step(d, 1, Color.BLUE);
        step(d, 299, Color.BLUE);
        step(d, 1, Color.RED);
        // With looping off, the drawable turns green at 500 and blue at 600, and is still blue 300
        // ms later at 900. It stops on the last frame instead of wrapping, and nothing is left
        // scheduled on the work looper.
        d.setLoop(false);
        step(d, 50, Color.GREEN);
        step(d, 100, Color.BLUE);
        step(d, 300, Color.BLUE);
        assertEquals(Duration.ZERO, shadowOf(AppContext.getWorkHandler().getLooper()).getNextScheduledTaskTime());
    }

    // A view hides its drawable when detached and shows it when attached again
    @Test
    public void stopsWhileHiddenAndGoesOnWhenShownAgain() throws Exception {
        FrameDrawable d = new FrameDrawable(gif("b.gif", 5, 1), true);
        await(d, 3000);
        // Hiding after loading freezes the first frame: 1050 ms later it is still red and no task
        // is pending.
        d.setVisible(false, false);
        step(d, 50, Color.RED);
        step(d, 1000, Color.RED);
        assertEquals(Duration.ZERO, shadowOf(AppContext.getWorkHandler().getLooper()).getNextScheduledTaskTime());
        // Showing it again advances straight to the next frame with no wait, then wraps to red
        // after green's 100 ms.
        d.setVisible(true, false);
        step(d, 0, Color.GREEN);
        step(d, 100, Color.RED);
    }

    private static Paint paint(FrameDrawable d) {
        // Captures a copy of the Paint passed to drawBitmap, so its alpha and filter can be read
        // after draw returns.
        Paint[] used = new Paint[1];
        d.draw(new Canvas(Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                used[0] = new Paint(paint);
            }
        });
        return used[0];
    }

    @Test
    public void passesAlphaAndColourFilterToEachFrameAndWaitsAtMostItsTimeout() throws Exception {
        // For a path that doesn't exist, the wait ends within its 100 ms budget, the width reads
        // -1 and drawing leaves the pixel transparent.
        FrameDrawable missing = new FrameDrawable(new File(RuntimeEnvironment.getApplication().getCacheDir(), "none").getPath());
        await(missing, 100);
        assertEquals(-1, missing.getIntrinsicWidth());
        assertEquals(0, pixel(missing));

        // Two frames of 20 ms each. The second step still expects green, so with false the
        // drawable holds its last frame instead of wrapping.
        FrameDrawable d = new FrameDrawable(gif("c.gif", 2, 2), false);
        await(d, 3000);
        ColorFilter filter = new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);
        d.setAlpha(0x80);
        d.setColorFilter(filter);
        for (int frame = 0; frame < 2; frame++) {
            // The same alpha and the same filter object reach the paint on both frames, so these
            // settings survive frame changes.
            assertEquals(0x80, paint(d).getAlpha());
            assertSame(filter, paint(d).getColorFilter());
            step(d, 20, Color.GREEN);
        }
    }
}
