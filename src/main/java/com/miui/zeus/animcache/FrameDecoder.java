/*
 * Decodes a GIF held fully in memory into one full-size PNG per frame, plus a delays file giving
 * each frame's display time in milliseconds, inside a cache folder derived from the source path.
 * obtain hands out one shared decoder per path. decode fills that folder and the delays array, and
 * isDecoded later restores the array from the delays file. decode deletes that file first and
 * writes it last, so its presence marks a finished run. getFrameFile(i) and getFrameDelays()[i]
 * describe the same frame, and frames are drawn onto one canvas so each PNG shows the whole
 * picture at that moment.
 */
package com.miui.zeus.animcache;

import android.graphics.Bitmap;

import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.AppContext;
import com.xiaomi.analytics.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FrameDecoder {
    private static final String TAG = "FrameDecoder";
    /**
     * Computed once when the class loads, so AppContext.init must have run before FrameDecoder is
     * first used.
     */
    public static final String CACHE_DIR = new File(AppContext.getContext().getCacheDir(), "anim_frames").getPath();
    private static final String DELAYS_FILE = "delays";
    private static final int DEFAULT_DELAY_MS = 100;
    /**
     * Start row and row step for the four passes of an interlaced image; for a height of 5 the
     * passes yield rows 0, 4, 2, then 1 and 3.
     */
    private static final int[] INTERLACE_START = {0, 4, 2, 1};
    private static final int[] INTERLACE_STEP = {8, 8, 4, 2};
    /**
     * Guarded by the class lock that obtain holds; keys are path strings, and a null key is
     * allowed.
     */
    private static final Map<String, FrameDecoder> DECODERS = new HashMap<>();

    private final File dir;
    /**
     * Display time of each frame in milliseconds, or null until decode finishes or isDecoded reads
     * the delays file.
     */
    private int[] delays;

    private FrameDecoder(String path) {
        // A name-based UUID of the path's bytes, so the same path always maps to the same folder;
        // a null path is hashed as the text "null".
        dir = new File(CACHE_DIR, UUID.nameUUIDFromBytes(String.valueOf(path).getBytes()).toString());
    }

    /**
     * Synchronized on the class so callers with the same path get the same instance and share its
     * lock.
     */
    public static synchronized FrameDecoder obtain(String path) {
        FrameDecoder decoder = DECODERS.get(path);
        if (decoder == null) {
            decoder = new FrameDecoder(path);
            DECODERS.put(path, decoder);
        }
        return decoder;
    }

    /**
     * A cached array is reused without rereading; a missing delays file clears it, and an
     * unreadable one leaves it null, so the result is false.
     */
    public synchronized boolean isDecoded() {
        File file = new File(dir, DELAYS_FILE);
        if (!file.isFile()) {
            delays = null;
        } else if (delays == null) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                // Layout as decode writes it: a count, then that many big-endian ints.
                int[] read = new int[in.readInt()];
                for (int i = 0; i < read.length; i++) {
                    read[i] = in.readInt();
                }
                delays = read;
            } catch (IOException e) {
                Logger.verbose(TAG, "cannot read the frame delays in " + dir, e);
            }
        }
        return delays != null;
    }

    public synchronized int getFrameCount() {
        return delays == null ? 0 : delays.length;
    }

    public synchronized int[] getFrameDelays() {
        return delays;
    }

    /**
     * Only builds the path, so it takes no lock and may name a file that doesn't exist yet.
     */
    public File getFrameFile(int index) {
        return new File(dir, index + ".png");
    }

    public synchronized void decode(InputStream in) throws IOException {
        // GIF stores its multi-byte fields little-endian, which getShort then follows.
        ByteBuffer gif = ByteBuffer.wrap(IoUtils.readStreamWithBuffer(in, 8192)).order(ByteOrder.LITTLE_ENDIAN);
        // A header needs 13 bytes: the signature and version, width, height, a flags byte, a
        // background index and an aspect byte.
        if (gif.remaining() < 13 || gif.get() != 'G' || gif.get() != 'I' || gif.get() != 'F') {
            throw new IOException("not a GIF image");
        }
        // Skips the version bytes; width and height are unsigned 16-bit, hence the mask.
        gif.position(6);
        int width = gif.getShort() & 0xFFFF;
        int height = gif.getShort() & 0xFFFF;
        int flags = gif.get() & 0xFF;
        gif.position(13);
        // Bit 0x80 of the flags says a global colour table follows the header.
        int[] globalTable = (flags & 0x80) != 0 ? readColorTable(gif, flags) : null;

        File delaysFile = new File(dir, DELAYS_FILE);
        // Removing the marker first means a decode that fails partway leaves isDecoded false,
        // rather than pairing old delays with new frames.
        delaysFile.delete();
        delays = null;
        dir.mkdirs();
        // The canvas starts fully transparent (0) and carries each frame's pixels into the next.
        int[] canvas = new int[width * height];
        List<Integer> frameDelays = new ArrayList<>();
        // Values from a graphic control block that apply to the next image only; transparent -1
        // means no transparent index.
        int delay = 0;
        int disposal = 0;
        int transparent = -1;
        while (gif.hasRemaining()) {
            // 0x21 starts an extension and 0x2C an image; any other byte, the trailer included,
            // ends the loop.
            int block = gif.get() & 0xFF;
            if (block == 0x21) {
                // A graphic control extension holds a size byte, a packed byte, a two-byte delay
                // and the transparent index.
                if ((gif.get() & 0xFF) == 0xF9) {
                    gif.get();
                    int packed = gif.get() & 0xFF;
                    disposal = (packed >> 2) & 7;
                    // The delay is stored in hundredths of a second; for example, 7 becomes 70 ms.
                    delay = (gif.getShort() & 0xFFFF) * 10;
                    int index = gif.get() & 0xFF;
                    transparent = (packed & 1) != 0 ? index : -1;
                }
                // Reads the rest of the extension: the terminator after a control block, or every
                // sub-block of any other extension.
                skipSubBlocks(gif);
            } else if (block == 0x2C) {
                // The frame's rectangle within the canvas, then a packed byte holding the local
                // table flag (0x80) and the interlace flag (0x40).
                int left = gif.getShort() & 0xFFFF;
                int top = gif.getShort() & 0xFFFF;
                int w = gif.getShort() & 0xFFFF;
                int h = gif.getShort() & 0xFFFF;
                int packed = gif.get() & 0xFF;
                int[] table = (packed & 0x80) != 0 ? readColorTable(gif, packed) : globalTable;
                if (table == null) {
                    throw new IOException("no colour table");
                }
                byte[] pixels = decodeLzw(gif, w * h);
                // For disposal 3, the canvas as it was before this frame is kept so it can be put
                // back once the frame is written.
                int[] saved = disposal == 3 ? canvas.clone() : null;
                int[] rows = new int[h];
                int row = 0;
                // rows maps the r-th decoded row to its y offset in the frame, following pass
                // order when the image is interlaced.
                if ((packed & 0x40) != 0) {
                    for (int pass = 0; pass < 4; pass++) {
                        for (int y = INTERLACE_START[pass]; y < h; y += INTERLACE_STEP[pass]) {
                            rows[row++] = y;
                        }
                    }
                } else {
                    for (; row < h; row++) {
                        rows[row] = row;
                    }
                }
                // Pixels outside the canvas, using the transparent index, or past the end of the
                // table are skipped, so the earlier canvas shows through.
                for (int r = 0; r < h; r++) {
                    int y = top + rows[r];
                    for (int c = 0; c < w && y < height; c++) {
                        int x = left + c;
                        int index = pixels[r * w + c] & 0xFF;
                        if (x < width && index != transparent && index < table.length) {
                            canvas[y * width + x] = table[index];
                        }
                    }
                }
                // The file index equals the number of frames written so far, so it matches the
                // delay added next.
                writeFrame(canvas, width, height, getFrameFile(frameDelays.size()));
                // Delays under 20 ms, including frames with no control block, become 100 ms: 10 ms
                // becomes 100, while 20 ms stays 20.
                frameDelays.add(delay < 20 ? DEFAULT_DELAY_MS : delay);
                // Disposal 2 clears the frame's rectangle, clipped to the canvas, to transparent
                // before the next frame; disposal 3 restores the saved canvas.
                if (disposal == 2) {
                    for (int y = top; y < Math.min(top + h, height) && left < width; y++) {
                        Arrays.fill(canvas, y * width + left, y * width + Math.min(left + w, width), 0);
                    }
                } else if (saved != null) {
                    canvas = saved;
                }
                delay = 0;
                disposal = 0;
                transparent = -1;
            } else {
                break;
            }
        }
        // Without any image no delays file is written, so isDecoded stays false.
        if (frameDelays.isEmpty()) {
            throw new IOException("no frame in the GIF image");
        }
        int[] result = new int[frameDelays.size()];
        // Written after every frame file, so its presence means all the frames exist.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(delaysFile))) {
            out.writeInt(result.length);
            for (int i = 0; i < result.length; i++) {
                result[i] = frameDelays.get(i);
                out.writeInt(result[i]);
            }
        }
        delays = result;
    }

    /**
     * The table has 2 to the power (low three bits + 1) entries, so 7 gives 256 and 0 gives 2;
     * each entry is three bytes, R, G and B, made opaque.
     */
    private static int[] readColorTable(ByteBuffer gif, int packed) {
        int[] table = new int[2 << (packed & 7)];
        for (int i = 0; i < table.length; i++) {
            table[i] = 0xFF000000 | (gif.get() & 0xFF) << 16 | (gif.get() & 0xFF) << 8 | gif.get() & 0xFF;
        }
        return table;
    }

    /**
     * A sub-block is a length byte followed by that many bytes; a zero length ends the run.
     */
    private static void skipSubBlocks(ByteBuffer gif) {
        for (int size; (size = gif.get() & 0xFF) != 0; ) {
            gif.position(gif.position() + size);
        }
    }

    /**
     * Gathers the image's data sub-blocks into one array, then undoes the variable-width LZW
     * coding into count colour indices. It stops at the end code or once count is reached, and any
     * index not produced stays 0.
     */
    private static byte[] decodeLzw(ByteBuffer gif, int count) {
        int minCodeSize = gif.get() & 0xFF;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int size; (size = gif.get() & 0xFF) != 0; gif.position(gif.position() + size)) {
            data.write(gif.array(), gif.position(), size);
        }
        byte[] in = data.toByteArray();
        byte[] out = new byte[count];
        // With minCodeSize 2, clear is 4, end is 5, new codes start at 6 and codes begin 3 bits
        // wide.
        int clear = 1 << minCodeSize;
        // Each table code is its prefix code's string plus one suffix byte; codes below clear
        // stand for themselves.
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int codeSize = minCodeSize + 1;
        int next = clear + 2;
        int old = -1;
        byte first = 0;
        int bits = 0;
        int datum = 0;
        int n = 0;
        for (int pos = 0; pos < in.length && n < count; ) {
            // Codes are packed least significant bit first, so each new byte goes above the bits
            // still waiting.
            datum |= (in[pos++] & 0xFF) << bits;
            bits += 8;
            while (bits >= codeSize && n < count) {
                int code = datum & ((1 << codeSize) - 1);
                datum >>>= codeSize;
                bits -= codeSize;
                if (code == clear) {
                    codeSize = minCodeSize + 1;
                    next = clear + 2;
                    old = -1;
                    continue;
                }
                if (code == clear + 1) {
                    return out;
                }
                // The first code after a clear is a plain index and adds no table entry.
                if (old == -1) {
                    first = suffix[code];
                    out[n++] = first;
                    old = code;
                    continue;
                }
                int current = code;
                int top = 0;
                // A code not yet in the table stands for the previous string plus that string's
                // own first byte.
                if (code >= next) {
                    stack[top++] = first;
                    code = old;
                }
                while (code >= clear) {
                    stack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code];
                stack[top++] = first;
                // The table stops at 4096 entries; the width grows once the next free code no
                // longer fits, e.g. at 8 with 3-bit codes, up to 12 bits.
                if (next < 4096) {
                    prefix[next] = (short) old;
                    suffix[next] = first;
                    next++;
                    if (next >= 1 << codeSize && codeSize < 12) {
                        codeSize++;
                    }
                }
                old = current;
                // The stack holds the string last byte first, so popping writes it in order.
                while (top > 0 && n < count) {
                    out[n++] = stack[--top];
                }
            }
        }
        return out;
    }

    private static void writeFrame(int[] canvas, int width, int height, File file) throws IOException {
        // PNG ignores the quality value, and recycle in finally frees the pixels even when writing
        // fails.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(canvas, 0, width, 0, 0, width, height);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            bitmap.recycle();
        }
    }
}
