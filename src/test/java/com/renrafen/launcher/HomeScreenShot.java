/*
 * Renders the launcher for a visual check. It installs eight apps, starts the launcher and prints
 * one line for the hotseat and one for each workspace page, listing the icon labels. It then draws
 * the window into a PNG. The only assertion is that the written file is not empty.
 */
package com.renrafen.launcher;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.renrafen.launcher.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program (the application from the manifest, then the home activity) with a few
 * installed apps, prints the labels the home screen shows and writes target/home-screen.png.
 * Run with: mvn -B -q test -Dtest=HomeScreenShot
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class HomeScreenShot {

    @Test
    public void showHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each row holds a package, an activity class and a label: the three values installApp
        // takes.
        String[][] apps = {
                {"com.android.dialer", "com.android.dialer.DialtactsActivity", "Phone"},
                {"com.android.mms", "com.android.mms.ui.ConversationList", "Messages"},
                {"com.android.chrome", "com.google.android.apps.chrome.Main", "Chrome"},
                {"com.example.notes", "com.example.notes.NotesActivity", "Notes"},
                {"com.example.mail", "com.example.mail.Inbox", "Mail"},
                {"com.example.maps", "com.example.maps.MapActivity", "Maps"},
                {"com.example.music", "com.example.music.Player", "Music"},
                {"com.example.weather", "com.example.weather.Forecast", "Weather"},
        };
        for (String[] entry : apps) {
            LauncherTest.installApp(app, new ComponentName(entry[0], entry[1]), entry[2]);
        }

        // The launcher starts only after all eight installs, so the apps are present when it
        // loads.
        Launcher launcher = LauncherTest.startLauncher();

        StringBuilder screen = new StringBuilder("hotseat:");
        CellLayout hotseat = launcher.findViewById(R.id.hotseat).findViewById(R.id.layout);
        for (BubbleTextView icon : LauncherTest.icons(hotseat)) {
            screen.append(" [").append(icon.getText()).append(']');
        }
        Workspace workspace = launcher.getWorkspace();
        // Pages are numbered from 1 in the output, so workspace page 0 prints as "page 1:".
        for (int i = 0; i < workspace.getPageCount(); i++) {
            screen.append("\npage ").append(i + 1).append(':');
            for (BubbleTextView icon : LauncherTest.icons((CellLayout) workspace.getPageView(i))) {
                screen.append(" [").append(icon.getText()).append(']');
            }
        }
        System.out.println(screen);

        View decor = launcher.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view. With the w411dp-h731dp-xxhdpi
        // qualifiers the density is 3x, so the screen is 1233 by 2193 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Fills the bitmap first so any area the decor view leaves undrawn shows this colour
        // instead of transparent pixels.
        canvas.drawColor(Color.rgb(40, 60, 90));
        decor.draw(canvas);
        // The path is relative to the test's working directory, which is why the absolute path is
        // printed afterwards.
        File file = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
        assertTrue(file.length() > 0);
    }
}
