package com.galmetia.smartclient.pairwizard;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.webapi.model.ScooterData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/**
 * The Bluetooth pairing wizard as the navigation opens it (NaviUtils.openConnectionWizard, the
 * "ConnectionWizardPage"): it lands on the started MainActivity's page stack and shows its pager.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnWizardFragmentTest {

    @Test
    public void navigationOpensTheWizardOnThePageStack() throws Exception {
        // The wizard pairs the default scooter (without one it goes back to the main page).
        ScooterData scooter = new ScooterData();
        scooter.setId(UUID.randomUUID());
        scooter.setBtMac("00:01:02:03:04:07");
        AppConfig.getInstance().setDefScooter(scooter);
        MainActivity activity = AppStart.launch();

        NaviUtils.openConnectionWizard(activity);
        shadowOf(Looper.getMainLooper()).idle();

        ConnWizardFragment wizard = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ConnWizardFragment) {
                wizard = (ConnWizardFragment) fragment;
            }
        }
        assertNotNull("wizard not on the page stack", wizard);
        assertTrue(wizard.isResumed());
        assertNotNull(wizard.getView());
        assertTrue(wizard.getView().isShown());
    }
}
