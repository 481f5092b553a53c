/*
 * Shows a silent-mode setting from the vehicle settings, lets the user switch it on or off, and
 * shows its from and to times. The view is inflated once and kept in rootView. Each createView,
 * resume or refresh call reloads the setting from the host and repaints the checkbox, the colors
 * and the time labels. Index 0 of the pending values is the on/off flag, where 1 means on. Indexes
 * 1–2 and 3–4 are printed as the from and to times. Toggling writes the flipped flag back and
 * sends the whole setting to the host as command 0, and the schedule row sends command 1 with no
 * payload.
 */
package com.galmetia.smartclient.setup.tuner;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.ScooterSettings;
import com.galmetia.smartclient.util.FontManager;

public class SilentModePage extends TunerPage {

    /**
     * Cached inflated tree. releaseView sets it to null, which makes refreshViews and
     * refreshTimeLabels skip all view work until createView runs again.
     */
    private ViewGroup rootView;
    /**
     * Last setting fetched by loadSettings. It stays null until the host first returns settings.
     * While null, the page shows inactive and 00:00 times, and toggling does nothing.
     */
    private ScooterSettings.IntArraySetting settings;

    public SilentModePage(TunerPageHost host) {
        super(host);
    }

    @Override
    public int getPageId() {
        return R.id.silent_mode;
    }

    @Override
    public View createView(ViewGroup container) {
        // Inflation and listener wiring happen only on the first call. Later calls reuse the same
        // tree and only refresh it.
        if(rootView == null) {
            LayoutInflater inflater = (LayoutInflater) AppConfig.getInstance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = (ViewGroup) inflater.inflate(R.layout.tuner_silentmode, container, false);

            CheckBox checkActive = (CheckBox)rootView.findViewById(R.id.activate);
            checkActive.setTypeface(FontManager.getInstance().getTypeface(rootView.getContext(), 6));

            rootView.findViewById(R.id.btn_schedule).setOnClickListener((v)-> onScheduleClicked(v));
            rootView.findViewById(R.id.activate).setOnClickListener((v)-> onActivateClicked(v));
        }
        // Runs on every call, including reuse, so a cached view still shows the current values.
        onRefresh();


        return rootView;
    }

    @Override
    public void releaseView() {
        rootView = null;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onResume() {
        refreshAll();
    }

    @Override
    public void onRefresh() {
        refreshAll();
    }

    private void onScheduleClicked(View view){
        // Command 1 carries no payload. The page changes no value itself here and leaves
        // scheduling to the host.
        getHost().sendCommand(getPageId(), 1, null);
    }

    private void onActivateClicked(View view){

        // Order matters: the toggle changes the pending array first, and the repaint then reads
        // the flag back from that same array.
        toggleSilentMode();
        refreshViews();
        rootView.findViewById(R.id.btn_schedule).setClickable(isSilentModeActive());

    }

    private void refreshViews(){
        if(rootView == null)
            return;
        CheckBox checkActive = (CheckBox)rootView.findViewById(R.id.activate);
        // Every color choice below calls isSilentModeActive again, so they all follow the pending
        // flag as it is at this moment.
        checkActive.setChecked(isSilentModeActive());
        checkActive.setTextColor(checkActive.getResources().getColor(isSilentModeActive() ? R.color.silent_mode_activate_checktext : R.color.silent_mode_deactivate_checktext));
        // The schedule row only accepts clicks while the mode is active, so command 1 cannot be
        // sent while it is off.
        rootView.findViewById(R.id.btn_schedule).setClickable(isSilentModeActive());
        rootView.findViewById(R.id.btn_schedule).setBackgroundResource(isSilentModeActive() ? R.color.silent_mode_activate_bg : R.color.silent_mode_deactivate_bg);
        // The schedule row is a LinearLayout, and its dividers are drawn in the same color as the
        // text.
        applyDividerColor((LinearLayout)rootView.findViewById(R.id.btn_schedule));
        applyTextColor((TextView)rootView.findViewById(R.id.label_from));
        applyTextColor((TextView)rootView.findViewById(R.id.label_to));
        applyTextColor((TextView)rootView.findViewById(R.id.value_from));
        applyTextColor((TextView)rootView.findViewById(R.id.value_to));


        rootView.findViewById(R.id.label_to);
        rootView.findViewById(R.id.value_from);
        rootView.findViewById(R.id.value_to);

    }

    private void applyTextColor(TextView textView){
        textView.setTextColor(textView.getResources().getColor(isSilentModeActive() ? R.color.silent_mode_activate_text : R.color.silent_mode_deactivate_text));
    }
    private void applyDividerColor(LinearLayout layout){
        int color = layout.getResources().getColor(isSilentModeActive() ? R.color.silent_mode_activate_text : R.color.silent_mode_deactivate_text);
        Drawable drawable = new ColorDrawable(color);
        layout.setDividerDrawable(drawable);
    }

    private void refreshTimeLabels(){
        loadSettings();
        if(rootView == null)
            return;
        FlatButton valueFrom = (FlatButton)rootView.findViewById(R.id.value_from);
        FlatButton valueTo = (FlatButton)rootView.findViewById(R.id.value_to);

        // Five zeros give indexes 1–4 a value when no setting is loaded, so both labels read
        // "00:00".
        int[] values = new int[]{0, 0, 0, 0, 0};
        // Indexes up to 4 are read below, so the pending array must hold at least five entries.
        if(settings != null)
            values = settings.getPendingValues();

        // Example: pending values {1, 22, 0, 6, 30} give "22:00" for from and "06:30" for to.
        valueFrom.setText(String.format("%02d:%02d", values[1], values[2]), TextView.BufferType.NORMAL);
        valueTo.setText(String.format("%02d:%02d", values[3], values[4]), TextView.BufferType.NORMAL);

    }

    /**
     * Settings are loaded first, so the colors and checkbox of refreshViews show the current
     * values.
     */
    private void refreshAll(){
        loadSettings();
        refreshViews();
        refreshTimeLabels();
    }

    /**
     * The field is only replaced when the host returns settings. A null result keeps the previous
     * reference.
     */
    private void loadSettings(){
        ScooterSettings settings = getHost().getVehicleSettings();
        if(settings != null)
            this.settings = settings.getSetting27();
    }

    private void toggleSilentMode(){
        // Without a loaded setting nothing is changed and no command is sent.
        if(settings == null){
            return;
        }

        int[] values = settings.getPendingValues();
        // Flips the flag: 1 becomes 0, and any other value becomes 1.
        values[0] = isSilentModeActive() ? 0 : 1;
        settings.setPendingValues(values);
        // Command 0 sends the whole setting object, with the time values unchanged, not just the
        // flag.
        getHost().sendCommand(getPageId(), 0, settings);
    }

    /**
     * Only a flag of exactly 1 counts as active. A missing setting counts as inactive.
     */
    private boolean isSilentModeActive(){

        if(settings != null){
            return settings.getPendingValues()[0] == 1;
        } else
            return false;


    }

}
