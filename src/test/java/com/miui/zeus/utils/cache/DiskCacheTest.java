/*
 * Checks DiskCache.open. A directory path creates the store together with its journal file. A path
 * naming an existing plain file yields null instead of a cache. The first test also fixes how this
 * URL maps into the store and that get and read reject it.
 */
package com.miui.zeus.utils.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.miui.zeus.utils.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest {
    private static final String URL = "http://127.0.0.1/page";

    @Test
    public void opensTheStoreUpToTheEmptyKey() {
        File dir = new File(AppContext.getContext().getCacheDir(), "pages");
        // The path carries a trailing slash; the size limit is 1 << 20 bytes, one MiB.
        DiskCache cache = DiskCache.open(dir.getPath() + "/", 1 << 20);
        assertNotNull(cache);
        assertTrue(new File(dir, "journal").isFile());
        // pathFor returns only the folder path, with no file name appended for this URL.
        assertEquals(dir.getPath() + "/", cache.pathFor(URL));
        // finishEdit still reports success for that entry, while get and read throw
        // IllegalArgumentException.
        assertTrue(cache.finishEdit(URL, true));
        assertThrows(IllegalArgumentException.class, () -> cache.get(URL));
        assertThrows(IllegalArgumentException.class, () -> cache.read(URL));
    }

    @Test
    public void openIsNullWhenTheFolderIsAFile() throws Exception {
        File file = new File(AppContext.getContext().getCacheDir(), "plain");
        assertTrue(file.createNewFile());
        // A regular file where the folder should be makes open return null rather than throw.
        assertNull(DiskCache.open(file.getPath(), 1 << 20));
    }
}
