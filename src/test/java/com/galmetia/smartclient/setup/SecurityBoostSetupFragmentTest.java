package com.galmetia.smartclient.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.UnlockedScooterTest;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.webapi.model.ScooterData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Security Boost PIN set-up as the navigation opens it: a PIN, a confirmation that does not match
 * (asked again), then the matching one, which the scooter stand-in and the replacement server
 * take through the key exchange (0xC4, server PIN, 0xC5, 0xC6) to the congratulation screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityBoostSetupFragmentTest extends UnlockedScooterTest {

    @Before
    public void signIn() {
        WebServiceTestSupport.pointAppAtServer();
        WebServiceTestSupport.login();
        ScooterData data = AppConfig.getInstance().getDefScooter();
        data.setId(WebServiceTestSupport.BX_SCOOTER);
        AppConfig.getInstance().setDefScooter(data);
    }

    private static void type(View page, String pin) {
        for (char digit : pin.toCharArray()) {
            page.findViewById(page.getResources().getIdentifier("sb_pincode_pad_" + digit + "_btn", "id",
                    page.getContext().getPackageName())).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    @Test
    public void matchingConfirmationSetsTheScooterPin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NaviUtils.openSecurityBoostSetup(activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        View page = ((Fragment) NaviUtils.getActivePage()).getView();
        TextView subtitle = page.findViewById(R.id.sb_pincode_sub_title);

        type(page, "1904");
        assertEquals(activity.getString(R.string.setup_security_boost_step3_title),
                ((TextView) page.findViewById(R.id.sb_pincode_title)).getText().toString());
        type(page, "1905");
        assertEquals(activity.getString(R.string.setup_security_boost_passcode_is_mismatch), subtitle.getText().toString());
        type(page, "1904");

        View congratulation = page.findViewById(R.id.sb_congratulation);
        await(() -> congratulation.getVisibility() == View.VISIBLE);
        assertTrue(scooter.getReceived().stream().anyMatch(frame -> (frame[1] & 0xff) == 0xC6));
    }
}
