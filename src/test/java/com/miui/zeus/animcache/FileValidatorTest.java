/*
 * Robolectric test of FileValidator's checks: null or nonexistent files and paths and an empty
 * path are rejected, and a null stream has no magic header. Once the cache file exists, both it
 * and its path pass, and so does a two-byte stream.
 */
package com.miui.zeus.animcache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileValidatorTest {

    // The magic header is hidden (FileValidator.java:14 reads ""), so any existing file passes
    @Test
    public void missingFileOrPathIsInvalidAndAnyExistingFilePasses() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "x.bin");
        assertFalse(FileValidator.isValidFile(null));
        assertFalse(FileValidator.isValidFile(file));
        assertFalse(FileValidator.isValidPath(file.getPath()));
        assertFalse(FileValidator.isValidPath(""));
        assertFalse(FileValidator.hasMagicHeader(null));
        // Creating the file flips the same checks to true, so existence alone makes the
        // difference.
        assertTrue(file.createNewFile());
        assertTrue(FileValidator.isValidFile(file));
        assertTrue(FileValidator.isValidPath(file.getPath()));
        assertTrue(FileValidator.hasMagicHeader(new ByteArrayInputStream(new byte[] {1, 2})));
    }
}
