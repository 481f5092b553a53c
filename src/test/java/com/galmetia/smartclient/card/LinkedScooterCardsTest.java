package com.galmetia.smartclient.card;

import static com.galmetia.smartclient.card.HomeCardButtonsTest.tapCard;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.UnlockedScooterTest;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.card.impl.FotaScooterCard;
import com.galmetia.smartclient.card.impl.HappyBirthdayCard;
import com.galmetia.smartclient.card.impl.MotoQuickStartCard;
import com.galmetia.smartclient.card.impl.ProximityTipsCard;
import com.galmetia.smartclient.card.impl.SecurityBoostHowToUseCard;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.settings.SettingsPage2;
import com.galmetia.smartclient.setup.BirthdayDateFragment;
import com.galmetia.smartclient.setup.FotaScooterPage;
import com.galmetia.smartclient.setup.HowToUseFragment;
import com.galmetia.smartclient.setup.ProximityHowToUsePage;
import com.galmetia.smartclient.setup.SecurityBoostSetupFragmentTest;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;

import server.ReplacementServer;

/**
 * Home cards that come from the linked scooter: the stand-in is the account's Bx (firmware 7.1.0,
 * with Security Boost 18, proximity 21, birthday 26 and motor quick start 34 among its app
 * features), paired with this phone, and unlocked after the sign-in, so the service changes its
 * key with the server and records its firmware before the home page starts; each card's tap opens
 * its page.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkedScooterCardsTest extends UnlockedScooterTest {

    public LinkedScooterCardsTest() {
        super(false, false);
    }

    @Override
    protected int[] appFeatures() {
        return new int[]{17, 18, 21, 23, 26, 28, 34, 101};
    }

    private MainActivity startUnlocked() {
        signInAsThePairedBx();
        assertTrue(binder.doUnlock());
        await(() -> AppConfig.getInstance().getChangeKeyResult(WebServiceTestSupport.BX_SCOOTER) == 1);
        await(() -> AppConfig.getInstance().getScooterFwVersion() != null);
        return launchMain();
    }

    /**
     * The server's newer release for 7.1.0 (a phone update), found by the home refresh. The wizard
     * asks the server for the EULA state behind its waiting dialog; the case ends once it answered.
     */
    @Test
    public void firmwareUpdateCardOpensTheUpdateWizard() throws Exception {
        FotaScooterPage wizard = tapCard(startUnlocked(), FotaScooterCard.class, FotaScooterPage.class);
        await(() -> ReflectionHelpers.getField(wizard, "progressDialog") == null);
    }

    /** The birthday the scooter holds (setting 130) is today: the refresh asks the scooter for it. */
    @Test
    public void birthdayCardOnTheScootersBirthdayOpensTheBirthdayPage() throws Exception {
        LocalDate today = LocalDate.now();
        scooter.setSetting(130, new byte[]{(byte) today.getMonthValue(), (byte) today.getDayOfMonth(), 0});
        tapCard(startUnlocked(), HappyBirthdayCard.class, BirthdayDateFragment.class);
    }

    /** The card leads to the settings, where the motor quick start row is, and is not offered again. */
    @Test
    public void motorQuickStartCardOpensTheSettingsOnce() throws Exception {
        tapCard(startUnlocked(), MotoQuickStartCard.class, SettingsPage2.class);
        assertTrue(AppConfig.getInstance().isMotoQuickStartCardShown());
    }

    /**
     * A Nordic Bluetooth module with proximity (2.1.0; the stand-in reports none of its own): once
     * the key change is done, the proximity tip opens its how-to and is not offered again.
     */
    @Test
    public void proximityTipAfterTheKeyChangeOpensItsHowTo() throws Exception {
        scooter.setFirmwarePart(4, 2, 1, 0);
        tapCard(startUnlocked(), ProximityTipsCard.class, ProximityHowToUsePage.class);
        assertFalse(AppConfig.getInstance().isProximityTipCard());
    }

    /**
     * Security Boost set from its set-up page (the scooter holds the server's key of the Bx and
     * takes the PIN): back home, the how-to tip opens the how-to and is not offered again.
     */
    @Test
    public void securityBoostHowToCardAfterThePinIsSetOpensTheHowTo() throws Exception {
        MainActivity activity = startUnlocked();
        scooter.setSecurityKey(ReplacementServer.state().getAsJsonArray("scooters").get(0).getAsJsonObject()
                .get("SecurityKey").getAsString());
        NaviUtils.openSecurityBoostSetup(activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        View setup = ((Fragment) NaviUtils.getActivePage()).getView();
        SecurityBoostSetupFragmentTest.type(setup, "1904");
        SecurityBoostSetupFragmentTest.type(setup, "1904");
        await(() -> setup.findViewById(R.id.sb_congratulation).getVisibility() == View.VISIBLE);
        // A home refresh begun before the PIN was set would drop the one the home page asks for.
        await(() -> !TaskManager.getInstance().isTaskRunning(5));

        tapCard(activity, SecurityBoostHowToUseCard.class, HowToUseFragment.class);
        assertTrue(AppConfig.getInstance().isSecurityBoostShownHowToUseCard());
    }
}
