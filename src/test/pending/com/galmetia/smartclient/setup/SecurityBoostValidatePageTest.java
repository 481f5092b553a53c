package com.galmetia.smartclient.setup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.UnlockedScooterTest;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.webapi.model.ScooterData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.ReplacementServer;

/**
 * Changing the Security Boost PIN from Enhanced Security: after a PIN is set up, the validate page
 * refuses a wrong PIN (counted) and takes the set one to the set-up page for the new PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityBoostValidatePageTest extends UnlockedScooterTest {

    /** The default scooter's features with Security Boost (18). */
    @Override
    protected int[] appFeatures() {
        return new int[]{17, 18, 23, 28, 101};
    }

    @Before
    public void signIn() {
        WebServiceTestSupport.pointAppAtServer();
        WebServiceTestSupport.login();
        ScooterData data = AppConfig.getInstance().getDefScooter();
        data.setId(WebServiceTestSupport.BX_SCOOTER);
        AppConfig.getInstance().setDefScooter(data);
    }

    @After
    public void stopServer() {
        ReplacementServer.stop();
    }

    private static View activeView() {
        return ((Fragment) NaviUtils.getActivePage()).getView();
    }

    private static void type(View page, String pin) {
        for (char digit : pin.toCharArray()) {
            page.findViewById(page.getResources().getIdentifier("sb_pincode_pad_" + digit + "_btn", "id",
                    page.getContext().getPackageName())).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void wrongPinIsCountedAndTheSetOneLeadsToANewPin() {
        // A phone with Bluetooth LE (Security Boost works over BLE).
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NaviUtils.openSecurityBoostSetup(activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        View setup = activeView();
        type(setup, "1904");
        type(setup, "1904");
        await(() -> setup.findViewById(R.id.sb_congratulation).getVisibility() == View.VISIBLE);

        NaviUtils.openEnhancedSecurity(activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        View row = withText(activeView(), activity.getString(R.string.setting_setup_security_boost_reset_passcode));
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View validate = activeView();
        assertEquals(SecurityBoostValidatePage.class, NaviUtils.getActivePage().getClass());

        type(validate, "1111");
        await(() -> AppConfig.getInstance().getSecurityBoostValidateCount() == 1);
        assertEquals(activity.getString(R.string.security_boost_passcode_authentication_fail_toast), ShadowToast.getTextOfLatestToast());
        type(validate, "1904");
        await(() -> NaviUtils.getActivePage() instanceof SecurityBoostSetupFragment);
        assertEquals(0, AppConfig.getInstance().getSecurityBoostValidateCount());
    }
}
