package com.galmetia.smartclient.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.UnlockedScooterTest;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.control.InfoDialog;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.NaviUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.ReplacementServer;

/**
 * Security Boost PIN set-up, validate and change as the navigation opens them. Set-up: a PIN, a
 * confirmation that does not match (asked again), then the matching one, which the scooter
 * stand-in and the replacement server take through the key exchange (0xC4, server PIN, 0xC5,
 * 0xC6) to the congratulation screen. A forgotten PIN is set again through the account page.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityBoostSetupFragmentTest extends UnlockedScooterTest {

    @Before
    public void signIn() {
        signInWithBx(WebServiceTestSupport.BX_SCOOTER);
        // The scooter holds the key the server keeps for it.
        for (JsonElement seed : ReplacementServer.state().getAsJsonArray("scooters")) {
            if (WebServiceTestSupport.BX_SCOOTER.toString().equals(seed.getAsJsonObject().get("Id").getAsString())) {
                scooter.setSecurityKey(seed.getAsJsonObject().get("SecurityKey").getAsString());
            }
        }
    }

    /** The default scooter's features with Security Boost (18). */
    @Override
    protected int[] appFeatures() {
        return new int[]{17, 18, 23, 28, 101};
    }

    /** Types the PIN on the page's pad. */
    public static void type(View page, String pin) {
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
        TextView title = page.findViewById(R.id.sb_pincode_title);

        // Each step says what it asks for: a new passcode, then the same one again.
        assertEquals("Enter a new passcode", title.getText().toString());
        type(page, "1904");
        assertEquals("Confirm your passcode", title.getText().toString());
        assertEquals("Enter the passcode again.", subtitle.getText().toString());
        type(page, "1905");
        assertEquals(activity.getString(R.string.setup_security_boost_passcode_is_mismatch), subtitle.getText().toString());
        type(page, "1904");

        View congratulation = page.findViewById(R.id.sb_congratulation);
        await(() -> congratulation.getVisibility() == View.VISIBLE);
        assertTrue(scooter.getReceived().stream().anyMatch(frame -> (frame[1] & 0xff) == 0xC6));
        // The done screen shows the congratulation alone: the confirm step's texts went with its pad.
        assertFalse(title.isShown());
        assertFalse(subtitle.isShown());
    }

    /** A fourth digit deleted at once and typed again: the pad completes once, with the corrected PIN. */
    @Test
    public void correctedLastDigitIsTheNewPin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NaviUtils.openSecurityBoostSetup(activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        View page = ((Fragment) NaviUtils.getActivePage()).getView();
        type(page, "190");
        page.findViewById(R.id.sb_pincode_pad_4_btn).performClick();
        page.findViewById(R.id.sb_pincode_pad_del_btn).performClick();
        type(page, "5");
        type(page, "1905");

        await(() -> page.findViewById(R.id.sb_congratulation).getVisibility() == View.VISIBLE);
    }

    /**
     * Changing the PIN from Enhanced Security: the validate page counts a PIN the scooter refuses
     * (0xC6 answers 0x18) and takes the set one (0x02) to the set-up page for the new PIN.
     */
    @Test
    public void wrongPinIsCountedAndTheSetOneLeadsToANewPin() {
        MainActivity activity = openChangePinWithPinSet();
        assertEquals(SecurityBoostValidatePage.class, NaviUtils.getActivePage().getClass());
        View validate = ((Fragment) NaviUtils.getActivePage()).getView();

        type(validate, "1111");
        // The failure toast is posted to the UI thread after the count.
        await(() -> ShadowToast.showedToast(activity.getString(R.string.security_boost_passcode_authentication_fail_toast)));
        assertEquals(1, AppConfig.getInstance().getSecurityBoostValidateCount());
        type(validate, "1904");
        await(() -> NaviUtils.getActivePage() instanceof SecurityBoostSetupFragment);
        assertEquals(0, AppConfig.getInstance().getSecurityBoostValidateCount());
    }

    /**
     * A forgotten PIN: the change page's tip opens the account page, whose plate and password lead to
     * the set-up page; the new PIN goes to the server with the plate and password, which the server
     * checks (a wrong password is refused: the reset-failed dialog, whose button opens the account
     * page again), and on to the scooter, which takes it though another PIN is set.
     */
    @Test
    public void forgottenPinIsSetAgainThroughTheAccountPage() {
        MainActivity activity = openChangePinWithPinSet();
        ((Fragment) NaviUtils.getActivePage()).getView().findViewById(R.id.sb_pincode_tip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String boostId = bx().get("BoostId").getAsString();
        typeAccountAndPin("not-the-password");
        String refused = activity.getString(R.string.db_login_reset_pin_code_fail_title);
        await(() -> AppStart.find(activity, InfoDialog.class) != null
                && AppStart.viewWithText(AppStart.find(activity, InfoDialog.class).getView(), refused) != null);
        assertEquals(boostId, bx().get("BoostId").getAsString());
        AppStart.find(activity, InfoDialog.class).getView().findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View setup = typeAccountAndPin(WebServiceTestSupport.PASSWORD);
        // The server takes the PIN with the account's plate: a new boost id, and the PIN it sends the
        // scooter marked as a reset, which the scooter takes in place of the forgotten one.
        await(() -> !boostId.equals(bx().get("BoostId").getAsString()));
        await(() -> setup.findViewById(R.id.sb_congratulation).getVisibility() == View.VISIBLE);
    }

    /** On the account page: the plate and this password, then the new PIN 2468 twice; gives the set-up page. */
    private static View typeAccountAndPin(String password) {
        assertEquals(SecurityBoostUserAccountPage.class, NaviUtils.getActivePage().getClass());
        View account = ((Fragment) NaviUtils.getActivePage()).getView();
        ((TextView) account.findViewById(R.id.user_name)).setText("EAA-1234");
        ((TextView) account.findViewById(R.id.user_password)).setText(password);
        account.findViewById(R.id.button_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View setup = ((Fragment) NaviUtils.getActivePage()).getView();
        type(setup, "2468");
        type(setup, "2468");
        return setup;
    }

    /**
     * Sets the PIN 1904 on the set-up page, then taps Enhanced Security's change-PIN row; gives the
     * activity, with the change (validate) page active.
     */
    private static MainActivity openChangePinWithPinSet() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NaviUtils.openSecurityBoostSetup(activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        View setup = ((Fragment) NaviUtils.getActivePage()).getView();
        type(setup, "1904");
        type(setup, "1904");
        await(() -> setup.findViewById(R.id.sb_congratulation).getVisibility() == View.VISIBLE);

        NaviUtils.openEnhancedSecurity(activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.tapText(((Fragment) NaviUtils.getActivePage()).getView(),
                activity.getString(R.string.setting_setup_security_boost_reset_passcode));
        return activity;
    }

    private static JsonObject bx() {
        for (JsonElement seed : ReplacementServer.state().getAsJsonArray("scooters")) {
            if (WebServiceTestSupport.BX_SCOOTER.toString().equals(seed.getAsJsonObject().get("Id").getAsString())) {
                return seed.getAsJsonObject();
            }
        }
        throw new AssertionError("no Bx scooter on the server");
    }
}
