package com.galmetia.smartclient;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.ReplacementServer;

/**
 * The start command (README, "Start"): runs the app in its host, Robolectric. Robolectric creates
 * the Application class that the manifest names; the replacement web server (stubs/server) is
 * started and the app is pointed at it through its own host settings ("Debug_service_host" and
 * "Debug_gtu_host" in the "Settings" preferences: the web API reads the host on every call, the
 * Retrofit services on first use); then the activity of the launcher intent is started. It prints
 * the text of the screen that shows and writes its picture to target/start.png.
 * Not a test: run it with `mvn -o -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.pointAtServer();
        System.out.println("application: " + app.getClass().getName());
        System.out.println("web service: " + ReplacementServer.serviceHost());

        // Robolectric starts no bound service by itself: as the host, AppStart hands the app's own
        // scooter service to the app's bindService and starts the activity of the launcher intent.
        Activity activity = AppStart.launch();

        View root = activity.getWindow().getDecorView();
        System.out.println("screen of " + activity.getClass().getName() + ":");
        printTexts(root);

        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
        ReplacementServer.stop();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
