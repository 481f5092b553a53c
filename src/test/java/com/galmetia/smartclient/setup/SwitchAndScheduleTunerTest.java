package com.galmetia.smartclient.setup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.UnlockedScooterTest;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.control.EdgeViewPager;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.setup.tuner.SilentModePage;
import com.galmetia.smartclient.util.BluetoothHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * Tuners of the customize screen besides KnobTunerTest's: tyre size, proximity, silent mode and
 * safety alert, each opened on its bubble (KnobTunerTest.openTuner) and its setting checked on
 * the scooter stand-in. The scooter reports its Nordic Bluetooth module (firmware part 4, 3.0.0),
 * which the proximity feature needs on a Bx; it is unlocked once it reports it, so the app reads
 * that firmware report.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchAndScheduleTunerTest extends UnlockedScooterTest {

    public SwitchAndScheduleTunerTest() {
        super(false, false);
    }

    /**
     * Also low-speed warning (5), tyre size (8), auto lock (12), proximity (21), time-based silent
     * mode (24) and safety alert (25): all four scenes shown, so a bubble's scene index is its
     * pager position, the one the page opens for it.
     */
    @Override
    protected int[] appFeatures() {
        return new int[]{5, 8, 12, 17, 21, 23, 24, 25, 28, 101};
    }

    @Before
    public void unlockAndSignIn() {
        scooter.setFirmwarePart(4, 3, 0, 0);
        assertTrue(binder.doUnlock());
        await(() -> binder.isScooterUnlockedConnect() && AppConfig.getInstance().getScooterFwVersion() != null
                && AppConfig.getInstance().getScooterFwVersion().ecu_nordic_ver != null);
        signInWithBx(WebServiceTestSupport.BX_SCOOTER);
    }

    /**
     * The tyre cards come from the server's tyre list of the scooter (the seed's two tyres), which
     * the customize page fetches; a tap on the centred card writes its width, ratio and rim, then
     * the rolling circumference in mm (two bytes, low first): (110 * 70 / 100 * 2 + 12 * 25.4) * pi
     * = 1441.
     */
    @Test
    public void tyreSizeCardWritesTheSizeAndItsCircumference() {
        SetupPage page = KnobTunerTest.openTuner(R.id.tire_size, EdgeViewPager.class);
        EdgeViewPager cards = KnobTunerTest.activeTuner(page).view.findViewById(R.id.view_pager);
        await(() -> cards.getAdapter().getCount() == 2);
        cards.setCurrentItem(1, false);
        long now = SystemClock.uptimeMillis();
        cards.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));

        await(() -> Arrays.equals(new byte[]{110, 70, 12, (byte) 0xA1, 0x05}, scooter.getSetting(5)));
    }

    /**
     * The proximity knob (the enhanced tuner of this firmware) released half way turns keyless
     * on (setting 25) at the middle of its twelve sensitivity levels, counted down from the
     * knob's start: 6 (setting 26). The bubble shows once the phone's Bluetooth advertising is
     * checked, which the home page does when a scooter report reaches it.
     */
    @Test
    public void proximityKnobTurnsKeylessOnAtTheLevelOfItsAngle() {
        BluetoothHelper.isPeripheralSupported(Robolectric.buildActivity(Activity.class).get());
        KnobTunerTest.knobListener(R.id.proximity).onAngleCommitted(65);

        await(() -> Arrays.equals(new byte[]{1}, scooter.getSetting(25))
                && Arrays.equals(new byte[]{6}, scooter.getSetting(26)));
    }

    /**
     * Silent mode turned on, then its schedule set in the time dialog (22:30 to 07:00): leaving
     * the dialog writes the flag and both times.
     */
    @Test
    public void silentModeScheduleWritesItsTimes() {
        SetupPage page = KnobTunerTest.openTuner(R.id.silent_mode, CheckBox.class);
        KnobTunerTest.activeTuner(page).view.findViewById(R.id.activate).performClick();
        KnobTunerTest.activeTuner(page).view.findViewById(R.id.btn_schedule).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SetupSilentModeDialog dialog = (SetupSilentModeDialog) page.getParentFragmentManager()
                .findFragmentByTag(SetupSilentModeDialog.class.getSimpleName());
        TimePicker picker = dialog.getView().findViewById(R.id.time_picker);
        picker.setHour(22);
        picker.setMinute(30);
        dialog.getView().findViewById(R.id.btnEndTime).performClick();
        picker.setHour(7);
        picker.setMinute(0);
        dialog.getView().findViewById(R.id.back).performClick();

        await(() -> Arrays.equals(new byte[]{1, 22, 30, 7, 0}, scooter.getSetting(27)));
    }

    /**
     * The schedule dialog comes back with the activity when it is re-created (a rotation), and its
     * back still reaches the customize page, which sends the schedule.
     */
    @Test
    public void silentModeScheduleDialogComesBackAfterARecreate() {
        SetupPage page = KnobTunerTest.openTuner(R.id.silent_mode, CheckBox.class);
        KnobTunerTest.activeTuner(page).view.findViewById(R.id.activate).performClick();
        KnobTunerTest.activeTuner(page).view.findViewById(R.id.btn_schedule).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> Arrays.equals(new byte[]{1}, Arrays.copyOf(scooter.getSetting(27), 1)));
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(page.requireActivity()), "controller");
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        SetupSilentModeDialog dialog = (SetupSilentModeDialog) ((FragmentActivity) controller.get())
                .getSupportFragmentManager().findFragmentByTag(SetupSilentModeDialog.class.getSimpleName());
        byte[] unsent = {9, 9, 9, 9, 9};
        scooter.setSetting(27, unsent);
        dialog.getView().findViewById(R.id.back).performClick();
        await(() -> !Arrays.equals(unsent, scooter.getSetting(27)));
    }

    /** A scooter already in silent mode shows a silent-mode tuner's box ticked on its first view. */
    @Test
    public void silentModeOnShowsTickedOnTheTunersFirstView() {
        scooter.setSetting(27, new byte[]{1, 22, 30, 7, 0});
        SetupPage page = KnobTunerTest.openTuner(R.id.silent_mode, CheckBox.class);
        shadowOf(Looper.getMainLooper()).idle();

        View view = new SilentModePage(page).createView(new FrameLayout(page.getContext()));
        assertTrue(((CheckBox) view.findViewById(R.id.activate)).isChecked());
    }

    /**
     * The safety-alert knob stores the dashboard turn-off flag, the inverse of its labels: "off"
     * (position 0) writes 1.
     */
    @Test
    public void safetyAlertKnobOffWritesTheTurnOffFlag() {
        KnobTunerTest.knobListener(R.id.enhance_safety_alert).onPositionChanged(0);

        await(() -> Arrays.equals(new byte[]{1}, scooter.getSetting(28)));
    }
}
