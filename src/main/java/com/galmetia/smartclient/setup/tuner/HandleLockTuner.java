/*
 * Shows a two-position knob that switches a handle lock setting between 0 and 1, with a
 * description that follows the knob. createView inflates once, binds setting 16 from the host when
 * settings exist, and sets the knob and text from the pending value. Turning the knob writes the
 * pending value and sends the position to the host as command 0. onResume and onRefresh bind the
 * setting again, and onRefresh also moves the knob to match it.
 */
package com.galmetia.smartclient.setup.tuner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.KnobSelector;
import com.galmetia.smartclient.control.RegenMask;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.ScooterSettings;
import com.galmetia.smartclient.util.Utils;

import app.log.AppLog;

public class HandleLockTuner extends TunerPage
{
	private ViewGroup rootView;

	private FlatButton messageView;

	private KnobSelector knobSelector;

	private FlatButton[] switchButtons = new FlatButton[2];
	
	/**
	 * Stays null when the host has no vehicle settings; each write checks for that.
	 */
	private ScooterSettings.IntSetting modeSetting;
	
    public HandleLockTuner(TunerPageHost host)
    {
        super(host);
    }

	@Override
	public View createView(ViewGroup root)
	{
		if(rootView == null)
        {
            rootView = (ViewGroup)((LayoutInflater)AppConfig.getInstance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tuner_2_switch_layout_onoff, root, false);
            switchButtons[0] = (FlatButton)rootView.findViewById(R.id.switch_off);
			switchButtons[1] = (FlatButton)rootView.findViewById(R.id.switch_on);
			RegenMask mask = (RegenMask)rootView.findViewById(R.id.regin_mask);
			mask.setStart(200);
			//取得handle setting
			ScooterSettings vehicleSettings = getHost().getVehicleSettings();
			if(vehicleSettings != null)
			{
				modeSetting = vehicleSettings.getSetting16();
			}
            FlatButton title = (FlatButton)rootView.findViewById(R.id.title);
            title.setText(R.string.setup_handle_lock_title);
            ImageView icon = (ImageView)rootView.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.icon_indicator_m_keyfob);
            messageView = (FlatButton)rootView.findViewById(R.id.message);
            // Defaults to the off text; only a pending value of exactly 1 switches to the on text.
            messageView.setText(R.string.setup_handle_lock_description_off);
			if(modeSetting != null) 
			{
				if(modeSetting.getPendingValue() == 1)
				 messageView.setText(R.string.setup_handle_lock_description_on);
			}
			knobSelector = (KnobSelector) rootView.findViewById(R.id.knob_selector);
			knobSelector.setSwitchCount(2);
			knobSelector.setListener(new KnobSelector.Listener()
			{
				@Override
				public void onPositionChanged(int position)
				{
					// Position 0 maps to value 0 and any other position to 1; the command is sent
					// even when no setting is bound.
					if (position == 0 ) {
						if (modeSetting != null)
							modeSetting.setPendingValue(0);
						messageView.setText(R.string.setup_handle_lock_description_off);
					}
					else {
						if (modeSetting != null)
							modeSetting.setPendingValue(1);
						messageView.setText(R.string.setup_handle_lock_description_on);
					}
					getHost().sendCommand(getPageId(), 0, position);
				}

				@Override
				public void onAngleChanged(int angle)
				{
				}

				@Override
				public void onStartReached()
				{
				}

				@Override
				public void onAngleCommitted(int finalAngle)
				{
				}
			});
			// The knob mirrors the setting the same way, with a missing setting shown as off.
			if(modeSetting != null && modeSetting.getPendingValue() == 1) {
				knobSelector.setPosition(1);
			}
			else {
				knobSelector.setPosition(0);
			}
        }
        return rootView;
	}

	@Override
	public int getPageId()
	{
        return R.id.handle_bar;
	}

    @Override
    public void onResume()
    {
		// Only rebinds the setting; the knob position is not updated here.
		ScooterSettings vehicleSettings = getHost().getVehicleSettings();
		if(vehicleSettings != null)
		{
			modeSetting = vehicleSettings.getSetting16();
		}
	}

    @Override
    public void onRefresh()
    {
        // Any exception raised while refreshing is logged with its stack trace instead of
        // propagating.
        try {
				ScooterSettings vehicleSettings = getHost().getVehicleSettings();
				if(vehicleSettings != null) {
					modeSetting = vehicleSettings.getSetting16();
				}
					if(rootView != null){
						KnobSelector selector = (KnobSelector) rootView.findViewById(R.id.knob_selector);
						// A value of 0 selects position 0; every other value selects position 1.
						if (modeSetting.getPendingValue() == 0)
							selector.setPosition(0);
					else
						selector.setPosition(1);
					}
                }
        catch(Exception e) {
            AppLog.error("TunerHandleBar:"+ e + ","+ Utils.getStackTrace(e));
        }
    }

	@Override
	public void releaseView()
	{
        // Resets the knob and hides the old view before dropping it, so the next createView
        // inflates a fresh layout.
        if (knobSelector != null)
           knobSelector.reset();
		if(rootView != null) {
			rootView.setVisibility(View.GONE);
		}
		rootView = null;
	}

	@Override
	public void onHide() {

	}

	@Override
	public void onShow() {

	}
}
