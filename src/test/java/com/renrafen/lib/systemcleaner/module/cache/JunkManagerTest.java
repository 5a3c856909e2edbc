/*
 * Tests of JunkManager on a temporary external storage root that is shared by every test in the
 * class. The first test installs a labelled package, writes 1.5 MiB into its cache, and then scans
 * and cleans through the async listeners. The second scans and cleans an uninstalled package's
 * data directory through the synchronous calls. The third times one pause taken by TimeController.
 */
package com.renrafen.lib.systemcleaner.module.cache;

import static com.renrafen.lib.systemcleaner.EmptyCallbacks.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.renrafen.lib.systemcleaner.EmptyCallbacks;
import com.renrafen.lib.systemcleaner.time.TimeController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JunkManagerTest {

    /**
     * AppJunkUtil reads the storage root once, when it loads, so every test here keeps one root.
     */
    public static final Path STORAGE = createStorage();

    /**
     * A static initializer cannot throw IOException, so a failure to create the directory is
     * rethrown unchecked.
     */
    private static Path createStorage() {
        try {
            return Files.createTempDirectory("storage");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void keepOneStorageRoot() {
        // The root is set again before every test, so Environment keeps returning the same
        // directory AppJunkUtil loaded.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
    }

    @Test
    public void junkScanFindsAnAppsCacheFilesAndCleanDeletesThemAndReportsTheSize() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Installing a package with a non-localized label makes the scan report it by the label
        // "Reader".
        PackageInfo reader = new PackageInfo();
        reader.packageName = "com.example.reader";
        reader.applicationInfo = new ApplicationInfo();
        reader.applicationInfo.packageName = reader.packageName;
        reader.applicationInfo.nonLocalizedLabel = "Reader";
        shadowOf(context.getPackageManager()).installPackage(reader);
        File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.reader/cache");
        new File(cache, "images").mkdirs();
        // setLength creates files of the given size without writing content: 1 MiB here and 512
        // KiB below, 1536 KiB, or 1,572,864 bytes, in all.
        new RandomAccessFile(new File(cache, "images/1.jpg"), "rw").setLength(1024 * 1024);
        new RandomAccessFile(new File(cache, "feed.json"), "rw").setLength(512 * 1024);

        // As the junk result screen does it: scan, then clean what was found.
        List<AppJunk> found = new ArrayList<>();
        JunkManager.getInstance(context).scanAsync(context, new EmptyCallbacks<AppJunk, Long>() {
            @Override
            public void onScanFinished(Context context, int total, Long size, List<AppJunk> list) {
                found.addAll(list);
            }
        }, null, null);
        await(() -> !found.isEmpty());
        assertEquals(1, found.size());
        assertEquals("Reader", found.get(0).getLabel());
        assertEquals(1536 * 1024, found.get(0).getSize());

        long[] cleaned = {-1};
        // The finished flag waits for onExecFinished, so the checks below run after the whole
        // clean.
        boolean[] finished = {false};
        JunkManager.getInstance(context).optimize(context, found, new EmptyCallbacks<AppJunk, Long>() {
            @Override
            public void onExecResult(Context context, Long after, Long total, Long freed) {
                // The third Long of onExecResult carries the bytes cleaned.
                cleaned[0] = total;
            }

            @Override
            public void onExecFinished(Context context) {
                finished[0] = true;
            }
        }, null);
        await(() -> finished[0]);
        assertEquals(1536 * 1024, cleaned[0]);
        // Cleaning removes the cache directory itself, not only the files inside it.
        assertFalse(cache.exists());
    }

    @Test
    public void leftoversOfAnUninstalledAppAreFoundAndCleaned() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // No package named com.example.gone is installed, so its data directory is a leftover.
        File data = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.gone");
        new File(data, "files").mkdirs();
        new RandomAccessFile(new File(data, "files/save.dat"), "rw").setLength(2 * 1024 * 1024);

        // scanJunkForPackages returns its result directly instead of calling listeners.
        List<AppJunk> junks = JunkManager.getInstance(context).scanJunkForPackages(context, new String[]{"com.example.gone"});
        assertEquals(2 * 1024 * 1024, junks.get(0).getSize());
        // cleanJunk is given no listener and is expected to delete the whole data directory.
        JunkManager.getInstance(context).cleanJunk(context, junks, null);
        assertFalse(data.exists());
    }

    @Test
    public void aStepThatTook100MsOfTheControllers300IsFollowedBy200MsOfPause() {
        long start = System.nanoTime();
        // As the test name states, the controller allows 300 ms per step, so a step that took 100
        // ms leaves 200 ms to sleep.
        new TimeController.MoreTimeController(3, 0, 1000).sleepIfNeeded(0, 0, 100);
        // Only a lower bound is checked, so a slow machine cannot fail the test by oversleeping.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(200));
    }
}
