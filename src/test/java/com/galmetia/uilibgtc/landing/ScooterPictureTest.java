package com.galmetia.uilibgtc.landing;

import static com.galmetia.smartclient.AppStart.waitFor;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.galmetia.smartclient.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.ReplacementServer;

/**
 * The IQ page from a signed-in start: the started app checks the default scooter's picture pack,
 * downloads it from the server, and the page's background then shows the scooter's picture from
 * the pack (seed.json: front45.png of EAA-1234 is solid white; the app's bundled picture is green).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScooterPictureTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void theIqPageShowsTheDefaultScootersPictureFromItsPack() throws Exception {
        AppStart.pointAtServer();
        AppStart.signedIn();
        FragmentActivity activity = AppStart.launch();
        ImageView background = AppStart.openIqLanding(activity).getView().findViewWithTag("backgroundImageView");
        waitFor(() -> background.getDrawable() instanceof BitmapDrawable
                && packColour(((BitmapDrawable) background.getDrawable()).getBitmap()));
    }

    private static boolean packColour(Bitmap picture) {
        return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2) == 0xFFFFFFFF;
    }
}
