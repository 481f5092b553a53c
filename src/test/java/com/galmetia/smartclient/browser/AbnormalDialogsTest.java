package com.galmetia.smartclient.browser;

import static com.galmetia.smartclient.AppStart.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.abnormal.AbnormalMessageDialog;
import com.galmetia.smartclient.abnormal.ScooterAbnormalDialog;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.ScooterFaults;
import com.galmetia.uilibgtc.databinding.MainPanelBinding;
import com.galmetia.uilibgtc.databinding.ScooterPanelBinding;
import com.galmetia.uilibgtc.view.MessageDrawer;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import server.ReplacementServer;

/**
 * The IQ landing page: a fault read from the scooter shows as a banner in its abnormal drawer, a
 * tap on the banner opens the abnormal detail dialog; an on-board charger error opens its dialog from
 * the battery card.
 */
@RunWith(RobolectricTestRunner.class)
public class AbnormalDialogsTest {

    @After
    public void tearDown() {
        ReplacementServer.stop();
    }

    @Test
    public void faultBannerOpensItsDialog() throws Exception {
        AppStart.pointAtServer();
        AppStart.signedIn();
        FragmentActivity activity = AppStart.launch();
        LandingFragment page = AppStart.openIqLanding(activity);

        // the fault list as the scooter service stores it after reading it from the scooter
        ArrayList<String[]> records = new ArrayList<>();
        // fault type 3, code 1: the motor check of the app's bundled error-code table
        records.add(new String[]{"3", "1", DateTime.now().toString()});
        AppConfig.getInstance().setScooterFault(
                ScooterFaults.fromRecordsChecked(records, DateTime.now(), false).getRawData());
        RecyclerView banners = ((MessageDrawer) page.getView().findViewWithTag("messageDrawer")).getRecycleView();
        waitFor(() -> banners.getChildCount() == 1);
        ScooterPanelBinding banner = DataBindingUtil.getBinding(banners.getChildAt(0));
        banner.rootLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getChildFragmentManager().findFragmentByTag("ScooterAbnormal") instanceof ScooterAbnormalDialog);

        // an on-board charger error while the scooter is linked over BLE (state 1, as BtBleManager
        // stores it): the settings listener hands it to the landing model, a tap on the battery
        // card opens its dialog
        AppConfig.getInstance().setBleClientConnectionState(1);
        AppConfig.getInstance().setOnboardChargerError(new int[]{0xD0, 1});
        AppConfig.getInstance().setOnboardChargerDetect(1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView cards = DataBindingUtil.<MainPanelBinding>getBinding(page.getView()).listPanel.list;
        waitFor(() -> cards.getChildCount() > 0);
        cards.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getChildFragmentManager().findFragmentByTag("ObcAbnormal") instanceof AbnormalMessageDialog);
    }
}
