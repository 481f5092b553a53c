/*
 * Writes a developer JSON file to external storage, starts MainActivity, and checks that the
 * values in the file replace those already in AppConfig and DevDataProvider. The file must exist
 * before the activity is built, because MainActivity reads it at start.
 */
package com.galmetia.smartclient.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.webapi.model.ScooterData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

/**
 * Developer overrides: the JSON file on external storage that MainActivity reads at its start;
 * its scooter MAC replaces the default scooter's.
 */
@RunWith(RobolectricTestRunner.class)
public class DevDataProviderTest {

    /** Writes the developer file that MainActivity reads at its start, on external storage. */
    public static void writeDeveloperFile(String json) throws IOException {
        // Under Robolectric this is a temporary directory that may not exist yet, so it is created
        // before writing.
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        // The file name must match the one MainActivity looks for, or nothing is overridden.
        try (FileWriter out = new FileWriter(new File(dir, "galmetia_smart_client.json"))) {
            out.write(json);
        }
    }

    @Test
    public void fileOverridesTheScooterMacAndTheWebCache() throws Exception {
        writeDeveloperFile("{\"ScooterMac\":\"00:11:22:33:44:55\",\"WebApiCached\":false}");
        ScooterData scooter = new ScooterData();
        scooter.setId(UUID.randomUUID());
        // The stored MAC differs from the one in the file, so the later assertion can only pass if
        // the file's value replaced it.
        scooter.setBtMac("00:01:02:03:04:08");
        AppConfig.getInstance().setDefScooter(scooter);

        AppStart.bindScooterService();
        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals("00:11:22:33:44:55", AppConfig.getInstance().getDefScooter().getBtMac());
        // WebApiCached is a public field, so the test reads it directly. False here shows that the
        // file's flag was applied.
        assertFalse(DevDataProvider.inst().WebApiCached);
    }
}
