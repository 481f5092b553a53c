/*
 * Full-screen dialog for editing the silent-mode schedule: two buttons choose whether the start or
 * the end time is being edited, and one TimePicker edits that time. The schedule is the host's
 * setting27, reloaded from the host before each read or write; its pending values hold start hour
 * and minute at indexes 1 and 2 and end hour and minute at 3 and 4. Each picker change is written
 * into those pending values and shown on the selected button. The back button sends command 2 with
 * the schedule to the host, and cancelling sends command 3.
 */
package com.galmetia.smartclient.setup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.log.AppLog;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.model.ScooterSettings;
import com.galmetia.smartclient.setup.tuner.TunerPage;

public class SetupSilentModeDialog extends DialogFragment {

    /**
     * Host that supplies the settings and receives commands; set by the constructor or, after
     * re-creation, taken from the target fragment.
     */
    private TunerPage.TunerPageHost listener;
    /**
     * True while the start time is being edited; it decides which pending-value pair the picker
     * reads and writes and which button is highlighted.
     */
    private boolean isStartTimeSelected = true;
    private ScooterSettings.IntArraySetting schedule;

    public SetupSilentModeDialog() {
    }

    public SetupSilentModeDialog(TunerPage.TunerPageHost listener) {
        this.listener = listener;
    }

    /**
     * Leaves schedule unchanged when the host has no settings, so an earlier value can remain.
     */
    private void loadSchedule() {
        ScooterSettings settings = listener.getVehicleSettings();
        if (settings != null) {
            schedule = settings.getSetting27();
        }
    }

    private View findTimeButton(@NonNull View view, boolean isStartButton) {
        //noinspection ConstantConditions
        return view.findViewById(isStartButton ? R.id.btnStartTime : R.id.btnEndTime);
    }

    private FlatButton findLabelView(@NonNull View view) {
        //noinspection ConstantConditions
        return (FlatButton) view.findViewById(R.id.label);
    }

    private FlatButton findValueView(@NonNull View view) {
        //noinspection ConstantConditions
        return (FlatButton) view.findViewById(R.id.value);
    }

    private void bindButtons(){
        findTimeButton(getView(), true).setOnClickListener(view -> onTimeButtonClicked(view));
        findTimeButton(getView(), false).setOnClickListener(view -> onTimeButtonClicked(view));
    }

    private void setTitles() {
        setStartTitle(getString(R.string.silent_mode_from));
        setEndTitle(getString(R.string.silent_mode_to));
    }

    /**
     * The listener is detached while the picker is loaded so the programmatic hour and minute
     * setters don't run onTimeChanged and rewrite the schedule; it is attached again afterwards.
     */
    private void setupTimePicker(){
        TimePicker picker = (TimePicker) getView().findViewById(R.id.time_picker);
        picker.setOnTimeChangedListener(null);
        updatePickerValues();
        picker.setOnTimeChangedListener((p,h,m) -> onTimeChanged(p,h,m));
    }

    /**
     * Shows both times as zero-padded hh:mm; for example, pending values 7, 5 at indexes 1 and 2
     * and 22, 30 at 3 and 4 give 07:05 and 22:30. With no schedule the buttons keep their layout
     * text.
     */
    private void updateTimeButtons() {
        loadSchedule();
        FlatButton button = findValueView(findTimeButton(getView(), true));
        FlatButton button2 = findValueView(findTimeButton(getView(), false));
        ScooterSettings.IntArraySetting setting = schedule;
        if(setting == null) return;
        int[] values = setting.getPendingValues();
        button.setText(String.format("%02d:%02d", values[1], values[2]), TextView.BufferType.NORMAL);
        button2.setText(String.format("%02d:%02d", values[3], values[4]), TextView.BufferType.NORMAL);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void onBackClicked(View view) {
        notifyResult(2);
    }

    /**
     * Passes the silent_mode id, the command number and the current schedule, which is null if the
     * host never had settings.
     */
    private void notifyResult(int command) {
        listener.sendCommand(R.id.silent_mode, command, schedule);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        notifyResult(3);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the framework (rotation, restore): the host is the page it was shown for.
        if (listener == null) {
            listener = (TunerPage.TunerPageHost) getTargetFragment();
        }
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_setup_timebase_silentmode, parent, false);
    }

    /**
     * Wiring happens here and not in onCreateView because every step looks views up through
     * getView(), which is only set once onCreateView has returned; it runs on each start, so
     * listeners are simply replaced.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if(dialog != null) {
            // Stretches the dialog window to fill the screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        loadSchedule();
        bindButtons();
        setTitles();
        updateTimeButtons();
        setupTimePicker();
        updateTimeColors();
        bindBackButton();
    }
    private void bindBackButton(){
        getView().findViewById(R.id.back).setOnClickListener(view -> onBackClicked(view));
    }
    private void updatePickerValues() {
        loadSchedule();
        // Falls back to 00:00 when there is no schedule.
        int[] val = new int[]{0, 0, 0, 0, 0};
        TimePicker picker = (TimePicker) getView().findViewById(R.id.time_picker);
        if (schedule != null)
            val = schedule.getPendingValues();
        // The start time uses indexes 1 and 2, the end time 3 and 4.
        int start = isStartTimeSelected ? 1 : 3;
        AppLog.debugTagged("SetupSilentModeDialog", "updatePickerDefault : < " + val[start] + ", " + val[start + 1] + ">");
        // setHour and setMinute exist from API 23; older releases use the deprecated
        // setCurrentHour and setCurrentMinute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            picker.setHour(val[start]);
            picker.setMinute(val[start + 1]);
        } else {
            picker.setCurrentHour(val[start]);
            picker.setCurrentMinute(val[start + 1]);
        }
    }
    public void setStartTitle(String text) {
        setTimeText(text, true);
    }

    public void setEndTitle(String text) {
        setTimeText(text, false);
    }

    private void setTimeText(String text, boolean startTime) {
        if (getView() != null) {
            findLabelView(findTimeButton(getView(), startTime)).setText(text);
        }
    }

    /**
     * The selected time's label and value use green_yellow, and the other pair uses charcoal_grey.
     */
    private void updateTimeColors() {
        int colorOn = getResources().getColor(R.color.green_yellow);
        int colorOff = getResources().getColor(R.color.charcoal_grey);
        findValueView(findTimeButton(getView(),true)).setTextColor(isStartTimeSelected ? colorOn : colorOff);
        findLabelView(findTimeButton(getView(),true)).setTextColor(isStartTimeSelected ? colorOn : colorOff);
        findLabelView(findTimeButton(getView(),false)).setTextColor(!isStartTimeSelected ? colorOn : colorOff);
        findValueView(findTimeButton(getView(),false)).setTextColor(isStartTimeSelected ? colorOff : colorOn);
    }

    /**
     * Each picker change is saved into the pending values at once, not only when the dialog
     * closes.
     */
    private void onTimeChanged(TimePicker picker, int hour, int minute) {
        AppLog.debugTagged("SetupSilentModeDialog", "onPickerTimeChanged < hourOfDay:"+hour+", minute :"+minute+">");
        saveTime(hour, minute);
        updateTimeText(hour, minute);
    }

    /**
     * Switching buttons recolours them and reloads the picker with the newly selected time.
     */
    private void onTimeButtonClicked(View view) {
        isStartTimeSelected = view.getId() == R.id.btnStartTime;
        updateTimeColors();
        setupTimePicker();
    }

    private void updateTimeText(int hour, int minute) {
        findValueView(findTimeButton(getView(), isStartTimeSelected)).setText(String.format("%02d:%02d", hour, minute), TextView.BufferType.NORMAL);
    }

    /**
     * Writes back through getPendingValues and setPendingValues; with no schedule nothing is
     * stored, though onTimeChanged still updates the button text.
     */
    private void saveTime(int hour, int minute) {
        loadSchedule();
        if (schedule == null) return;
        int[] val = schedule.getPendingValues();
        int start = isStartTimeSelected ? 1 : 3;
        val[start] = hour;
        val[start + 1] = minute;
        schedule.setPendingValues(val);
    }
}
