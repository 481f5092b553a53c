package com.galmetia.smartclient.browser;

import static com.galmetia.smartclient.AppStart.find;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.UnlockedScooterTest;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.uilibgtc.view.component.FindScooterItemView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The IQ landing page's remote control over Bluetooth, from a signed-in start: the IQ tab's click
 * loads the page, and its find-scooter control reaches the scooter stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingFragmentTest extends UnlockedScooterTest {

    @Test
    public void findScooterFromTheIqTabOverBluetooth() throws Exception {
        // signed in, keeping the stand-in as the default scooter (the service is already linked to it)
        AppStart.pointAtServer();
        WebServiceTestSupport.login();
        AppConfig.getInstance().setEmail2(WebServiceTestSupport.EMAIL);
        AppConfig.getInstance().setInitialized(true);
        AppConfig.getInstance().setLandingPageIntroShown(true);
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.tab_show_hide_item1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = find(activity, LandingFragment.class).getView();
        AppStart.shownView(page, FindScooterItemView.class).performClick();
        await(() -> scooter.getLastFindCode() != -1);
    }
}
