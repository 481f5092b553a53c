package com.galmetia.smartclient.setup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.FotaManager;
import com.galmetia.smartclient.btservice.UnlockedScooterTest;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.webapi.model.GetFWReleaseNoteOutData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import server.ReplacementServer;

/**
 * The scooter firmware update as the firmware settings start it: the check finds the server's
 * newer release for the stand-in's ECU version (a phone update), the dialog opens the wizard on
 * its release note (the page at the answer's address), Now leads to the EULA and accepting it
 * uploads the server's image to 100 %; the scooter installs it and reports the release's version.
 */
@RunWith(RobolectricTestRunner.class)
public class FotaScooterPageTest extends UnlockedScooterTest {

    @Before
    public void signIn() {
        // As the pairing wizard leaves it: the server's Bx model, the scooter bonded, the pairing time stored.
        signInWithBx(WebServiceTestSupport.BX_SCOOTER);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(link.getDevice()));
        AppConfig.getInstance().setBtPaired(System.currentTimeMillis());
    }

    @After
    public void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void newerReleaseLeadsThroughNoteAndEulaToTheUpload() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NaviUtils.openFotaSetting(activity);
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.tapText(((Fragment) NaviUtils.getActivePage()).getView(), activity.getString(R.string.setting_fw_check_update));

        DialogFragment[] dialog = new DialogFragment[1];
        await(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && f.getView() != null && f.getView().findViewById(R.id.button) != null) dialog[0] = (DialogFragment) f;
            }
            return dialog[0] != null;
        });
        assertEquals(2, FotaManager.getInstance().getFotaResultType());
        String note = GetFWReleaseNoteOutData.fromJson(FotaManager.getInstance().getReleaseNote()).ReleaseNote;
        dialog[0].getView().findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View page = ((Fragment) NaviUtils.getActivePage()).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.fota_scooter_step1).getVisibility());
        assertEquals(note, shadowOf((WebView) page.findViewById(R.id.version_web)).getLastLoadedUrl());
        page.findViewById(R.id.fota_scooter_page1_btn_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.fota_scooter_step2).getVisibility());

        page.findViewById(R.id.fota_scooter_eula_btn_accept).performClick();
        await(() -> page.findViewById(R.id.fota_scooter_step3).getVisibility() == View.VISIBLE);
        await(() -> "100%".equals(((TextView) page.findViewById(R.id.fota_scooter_step3_txt2)).getText().toString())
                && AppConfig.getInstance().getScooterFwVersion().getFWVersion().startsWith("ECU=7.2.0;"));
    }
}
