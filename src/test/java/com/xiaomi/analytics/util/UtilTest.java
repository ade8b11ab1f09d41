/*
 * Covers the analytics util helpers: SignatureChecker's comparison codes, AssetCopier,
 * ZipExtractor, the fallbacks of the network, feature, property, hash and device helpers, IoUtils
 * and TaskExecutor. zip() writes a temporary archive from name and content pairs. That archive
 * feeds the asset test, through an AssetManager given it as an asset path, and the extraction
 * test. read() returns a file's contents for comparison.
 */
package com.xiaomi.analytics.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.xiaomi.analytics.util.SignatureChecker.compareSignatures;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.Signature;
import android.content.res.AssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void signatureCodes() {
        // Each signature is built from a hex string and so holds one byte.
        Signature a = new Signature("0a");
        Signature b = new Signature("0b");
        // The codes match PackageManager's SIGNATURE_ constants: both null gives 1, first null -1,
        // second null -2, a match 0 and no match -3.
        assertEquals(1, compareSignatures(null, null));
        assertEquals(-1, compareSignatures(null, new Signature[] {a}));
        assertEquals(-2, compareSignatures(new Signature[] {a}, null));
        // {a, b} against {b, a, a} is a match, so order and repeats do not count.
        assertEquals(0, compareSignatures(new Signature[] {a, b}, new Signature[] {b, a, a}));
        // {a} against {a, b} is not a match: a subset is not enough.
        assertEquals(-3, compareSignatures(new Signature[] {a}, new Signature[] {a, b}));
        // the trusted signature is hidden: nothing is trusted
        assertFalse(SignatureChecker.isTrustedSignature(new Signature[] {a}));
        // A null array is also untrusted, and it does not throw.
        assertFalse(SignatureChecker.isTrustedSignature(null));
    }

    @Test
    public void assetCopyWritesTheAsset() throws Exception {
        // The AssetManager serves the archive's assets/ entries by name, and the ContextWrapper
        // hands it to AssetCopier in place of the application's own assets.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(zip("assets/core.apk", "v1").getPath());
        Context context = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        File dest = new File(app.getCacheDir(), "core.apk");
        AssetCopier.copyAssetIfChanged(context, "core.apk", dest.getPath());
        assertEquals("v1", read(dest));
        // the digest's name is hidden, so hashes read "" and an unchanged asset is written again
        dest.setLastModified(1000);
        AssetCopier.copyAssetIfChanged(context, "core.apk", dest.getPath());
        assertNotEquals(1000, dest.lastModified());
        // An asset that does not exist must write nothing and throw nothing.
        File missing = new File(app.getCacheDir(), "missing");
        AssetCopier.copyAssetIfChanged(context, "missing", missing.getPath());
        assertFalse(missing.exists());
    }

    @Test
    public void extractionKeepsTheFirstEntryOfAName() throws Exception {
        File out = new File(app.getCacheDir(), "out");
        out.mkdirs();
        // lib/a/x.so and lib/b/x.so both end in 'o' and so target the same output file, where the
        // first, "A", is kept. m.txt ends in 't', and the directory entry lib/ produces no file,
        // leaving two files.
        ZipExtractor.extractEntries(app, zip("lib/", "", "lib/a/x.so", "A", "lib/b/x.so", "B", "m.txt", "M").getPath(),
                out.getPath());
        // prefix, path separator and candidate folders are hidden: every file entry counts, its name is its
        // last character, and no later folder ranks above the first
        assertEquals("A", read(new File(out, "o")));
        assertEquals("M", read(new File(out, "t")));
        assertEquals(2, out.list().length);
    }

    @Test
    public void hiddenNamesFallBack() {
        // Under Robolectric none of these helpers finds its system value, so each returns its
        // fallback: network type 0, all four flags off, the feature disabled by system, and the
        // given default "d" for the property.
        assertEquals(0, NetworkUtils.getNetworkTypeCode(app));
        assertFalse(SystemFeatures.isPrimaryFlagEnabled() || SystemFeatures.isSecondaryFlagEnabled()
                || SystemFeatures.isTertiaryFlagEnabled() || SystemFeatures.isQuaternaryFlagEnabled());
        assertTrue(SystemFeatures.isDisabledBySystem(app, "t"));
        assertEquals("d", SystemPropertyHelper.getSystemProperty("k", "d"));
        assertEquals("", HashUtils.hash("abc"));
        assertEquals("", DeviceInfo.getRomType());
        assertEquals("", DeviceInfo.getHashedDeviceId(app));
        assertEquals("t", Logger.withPrefix("t"));
    }

    @Test
    public void streamsAndTasks() throws Exception {
        byte[] data = new byte[3000];
        // The last byte is set to a nonzero value, so a read that drops or zeroes the tail would
        // fail the comparison.
        data[2999] = 7;
        assertArrayEquals(data, IoUtils.readStream(new ByteArrayInputStream(data)));
        // A null stream must give null, not an exception.
        assertNull(IoUtils.readStream(null));
        // closeQuietly must swallow the IOException thrown by close; the test passes only if
        // nothing escapes.
        IoUtils.closeQuietly(() -> {
            throw new IOException();
        });
        CountDownLatch done = new CountDownLatch(1);
        TaskExecutor.execute(done::countDown);
        // Waits up to five seconds for the task to run on the executor.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /**
     * The arguments alternate entry name and content; an odd count throws
     * ArrayIndexOutOfBoundsException at the last name. Contents are encoded with the platform
     * default charset.
     */
    private File zip(String... entries) throws IOException {
        // The temporary file goes in the cache directory, and this method does not delete it.
        File file = File.createTempFile("core", ".zip", app.getCacheDir());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes());
            }
        }
        return file;
    }

    private static String read(File file) throws IOException {
        // Decodes with the platform default charset; the contents compared here are ASCII.
        return new String(Files.readAllBytes(file.toPath()));
    }
}
