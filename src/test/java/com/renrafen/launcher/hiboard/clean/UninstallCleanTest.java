/*
 * Robolectric test of the uninstall leftovers flow: a package-removed broadcast leads, through the
 * notification toolbar service, to a start of RubbishCollectService, whose scan opens a
 * TransparentActivity with the size of the leftovers; that activity reaches the service through a
 * bind and the clean deletes the removed app's external data folder. Robolectric only records
 * service and activity starts, so the test runs each hop itself, in the order the flow needs.
 */
package com.renrafen.launcher.hiboard.clean;

import static com.renrafen.lib.systemcleaner.EmptyCallbacks.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.renrafen.NotificationUiService;
import com.renrafen.fwindow.impl.TransparentActivity;
import com.renrafen.launcher.lib.R;
import com.renrafen.lib.systemcleaner.module.cache.JunkManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UninstallCleanTest {

    @Test
    public void theFilesAnUninstalledAppLeftAreFoundAndCleaned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // External storage points at the test directory of JunkManagerTest, so the scan looks at
        // the files this test creates.
        ShadowEnvironment.setExternalStorageDirectory(JunkManagerTest.STORAGE);
        File leftovers = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.notes");
        new File(leftovers, "files").mkdirs();
        // setLength gives the file 3 × 1024 × 1024 bytes without writing them, which is the "3.0
        // MB" the description and the cleaned text expect.
        new RandomAccessFile(new File(leftovers, "files/notes.db"), "rw").setLength(3 * 1024 * 1024);

        // The package name travels in the "package:" data URI, and the leftover folder above is
        // named after that same package.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        shadowOf(Looper.getMainLooper()).idle();
        // the receiver hands the package to the scan through the toolbar service
        Intent scan = null;
        ServiceController<NotificationUiService> toolbar = null;
        // Drains every recorded service start: toolbar starts are replayed into a single
        // NotificationUiService created on its first start, and the RubbishCollectService start is
        // kept as the scan request; starts made while replaying join the same queue, so the loop
        // handles them too.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (NotificationUiService.class.getName().equals(started.getComponent().getClassName())) {
                if (toolbar == null) {
                    toolbar = Robolectric.buildService(NotificationUiService.class, started).create();
                }
                toolbar.withIntent(started).startCommand(0, 1);
            } else if (RubbishCollectService.class.getName().equals(started.getComponent().getClassName())) {
                scan = started;
            }
        }
        assertNotNull(scan);
        ServiceController<RubbishCollectService> service = Robolectric.buildService(RubbishCollectService.class, scan)
                .create().startCommand(0, 1);
        // The scan finishes asynchronously, so await polls until it records an activity start;
        // peek leaves that start queued for getNextStartedActivity below.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent window = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), window.getComponent().getClassName());
        assertEquals("3.0 MB", window.getStringExtra("description"));

        // The shadow returns this binder, taken from the service that already did the scan, to any
        // bind with an equal intent, so the TransparentActivity talks to that same service.
        Intent bind = new Intent(app, RubbishCollectService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.get().onBind(bind));
        TransparentActivity shown = Robolectric.buildActivity(TransparentActivity.class, window).setup().get();
        // The delete runs asynchronously: the test first waits for the folder to vanish, then
        // idles one second so the cleaned text posted to the main thread is in place.
        await(() -> !leftovers.exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(leftovers.exists());
        assertEquals("3.0 MB " + app.getString(R.string.cleaned),
                ((TextView) shown.findViewById(R.id.tv_uninstalled_dialog_cleaned)).getText().toString());
    }
}
