/*
 * Checks that StorageDirs, once given the application, creates each requested folder, nested ones
 * included, under the files directory when asked to create, and deletes a folder and its contents
 * when asked not to; empty names and a null list pass through without throwing or removing
 * anything else.
 */
package com.miui.zeus.log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StorageDirsTest {

    // The base folder's suffix is hidden (StorageDirs.java:20), so folders go straight into filesDir
    @Test
    public void preparesFoldersUnderTheFilesAndDeletesThemWhenNotToCreate() {
        Context app = RuntimeEnvironment.getApplication();
        File files = app.getFilesDir();
        StorageDirs.init(app);
        // An empty name sits alongside real ones here to show it does not stop the others from
        // being created.
        StorageDirs.prepareDirs(Arrays.asList("a", "b/c", ""), true);
        assertTrue(new File(files, "a").isDirectory());
        assertTrue(new File(files, "b/c").isDirectory());
        // Deleting "b" also takes its nested "c", as the later existence check on "b" confirms.
        StorageDirs.prepareDirs(Collections.singletonList("b"), false);
        // An empty name and a null list with create false must neither throw nor delete the base
        // folder; the final listing shows only "a" survives.
        StorageDirs.prepareDir("", false);
        StorageDirs.prepareDirs(null, false);
        assertFalse(new File(files, "b").exists());
        assertArrayEquals(new String[] {"a"}, files.list());
    }
}
