package com.galmetia.uilibgtc.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.infrastructure.scooterres.ScooterResourceProvider;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.webapi.model.ScooterData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.download.resource.DownloadResult;
import app.download.resource.Resource;
import app.download.resource.ResourceRepository;
import server.ReplacementServer;

/**
 * The scooter's picture pack: when the default scooter changes, the app checks its pack against
 * the phone, downloads it from the URL the web service gives for the scooter, and shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScooterResViewModelServerTest {

    /** The server's file host (HTTPS, its certificate trusted as a device that installed it would). */
    private static String FILES;

    @Before
    public void setUp() {
        AppStart.pointAtServer();
        FILES = ReplacementServer.fileHost();
    }

    @After
    public void tearDown() {
        ReplacementServer.stop();
    }

    /** The scooter as the web service lists it (seed.json: EAA-1234, pack version 201). */
    private static ScooterData scooter(String packUrl) {
        return ScooterData.fromJson("{\"Id\":\"a3b1c2d4-1111-4a5b-8c9d-0e1f2a3b4c5d\",\"PlateNo\":\"EAA-1234\","
                + "\"AssetSnap\":[{\"UpdateTime\":\"2024-02-01T00:00:00.000Z\",\"DeviceType\":0}],"
                + "\"AssetsUrl\":{\"Android\":" + (packUrl == null ? null : "\"" + packUrl + "\"")
                + ",\"AndroidVersion\":\"201\"}}");
    }

    @Test
    public void theDefaultScootersPackIsDownloadedAndThenShown() throws Exception {
        AppStart.bindScooterService();
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ScooterResViewModel<?, ?> model = new ViewModelProvider(activity).get(ScooterResViewModel.class);

        ScooterData scooter = scooter(FILES + "assets/patch-201.obb");
        AppConfig.getInstance().setDefScooter(scooter);
        for (int i = 0; i < 500 && model.getState().getValue() != ResourceState.Available; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(ResourceState.Available, model.getState().getValue());
        // the landing page shows the pack's pictures from the obb folder
        assertTrue(ScooterResourceProvider.getExistingPatchName(), ScooterResourceProvider.hasAssetFileResource("front45.png"));
    }

    @Test
    public void downloadFailuresLeaveNoFileBehind() {
        File dest = RuntimeEnvironment.getApplication().getObbDir();
        ScooterData missing = scooter(FILES + "assets/patch-999.obb");
        assertEquals(DownloadResult.UrlUnavailable, ResourceRepository.INSTANCE.download(missing));
        assertFalse(missing.getDestination().exists());
        assertEquals(DownloadResult.UrlUnavailable, ResourceRepository.INSTANCE.download(scooter(null)));
        // only the destination's own folder is made, not a missing one above it
        File deep = new File(dest, "a/b/patch.obb");
        Resource elsewhere = new Resource() {
            @Override public String getScooterId() { return "scooter-1"; }
            @Override public String getSnap() { return ""; }
            @Override public String getVersion() { return "201"; }
            @Override public String getDownloadUrl() { return FILES + "assets/patch-201.obb"; }
            @Override public File getDestination() { return deep; }
        };
        assertEquals(DownloadResult.FileError, ResourceRepository.INSTANCE.download(elsewhere));
        assertFalse(deep.exists());
    }
}
