/*
 * Lets the user pick a dashboard colour mode from a swipeable row of cards and, for modes that
 * isSpecialMode accepts, edit two hue angles on a separate colour page. createView builds the
 * views once, binds the mode and colour settings from the host, and selects the card for the
 * current pending mode value. onResume and onRefresh bind those settings again from the host. When
 * the adapter reports a clicked card, the mode's setting value is stored as pending and sent to
 * the host; colour edits store six pending integers and send the angles. OK applies the pending
 * colours, Cancel restores the hues captured in onResume, and a shake, while registered,
 * randomizes the hues.
 */
package com.galmetia.smartclient.setup.tuner;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.control.EdgeViewPager;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.data.enums.DashBroadColor;
import com.galmetia.smartclient.data.scooters.Scooter;
import com.galmetia.smartclient.data.scooters.ScooterFactory;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.ScooterSettings;
import com.galmetia.smartclient.setup.DashboardColorPicker;
import com.galmetia.smartclient.setup.DashboardMask;
import com.galmetia.smartclient.setup.ScenePlayer;
import com.galmetia.smartclient.setup.assistlight.ModeResource;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;

import app.log.AppLog;
import app.sensor.shake.ShakeSensor;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class DashboardColorTuner extends TunerPage
{
	/** isTypeB 時前四個顏色值所使用的數值 */
	public static int defaultLevel = 100;

	private static String TAG = "TunerDashboardColor";

	private FlatButton messageView;

	private ViewGroup rootView;

	private ViewGroup mainPage;

	private ViewGroup colorPage;

	private DashboardColorPicker colorPicker;

	private FlatButton okButton;

	private DashboardModeAdapter pagerAdapter;

	private EdgeViewPager pager;

	/**
	 * Maps each dashboard mode to its card drawable, title and description; it is filled once in
	 * the constructor and read both when building cards and when updating the description label.
	 */
	private final HashMap<DashBroadColor, ModeResource> modeResources = new HashMap<DashBroadColor, ModeResource>();

	/**
	 * Boxed pair holding the latest hues, sent to the host as the payload of command 0.
	 */
	private Float[] angles = new Float[2];

	/**
	 * Hues read from the pending colour setting in onResume; Cancel writes them back, so leaving
	 * the colour page that way discards edits.
	 */
	private float[] savedAngles = new float[2];

	private ScooterSettings.IntSetting modeSetting;

	private ScooterSettings.IntArraySetting colorSetting;

	/**
	 * Last pager position reported by onPageSelected; -1 until a page has been selected.
	 */
	private int selectedPage;

	/**
	 * Set from ScooterFactory in createView; all mode/value conversions and the supported mode
	 * list go through it, so the helpers that use it need createView to have run.
	 */
	Scooter scooter;

	/**
	 * Kept so that a repeated warning cancels the previous toast instead of queuing behind it.
	 */
	private Toast toast;

	private GestureDetector gestureDetector;

	/**
	 * Created on first registration and reused on later registrations.
	 */
	private ShakeSensor sensorListener;

	public DashboardColorTuner(TunerPageHost host)
	{
		super(host);
		new Handler(Looper.getMainLooper());
		selectedPage = -1;
		// Must run here, because addModeItems and updateModeLabel both read the map.
		initModeResources();
	}

	/**
	 * Adds one card per mode in list order, so pager positions equal indexes into
	 * scooter.getSupportedDashBroadMode(), which getPositionOfMode relies on; every listed mode
	 * needs an entry in modeResources.
	 */
	private void addModeItems(DashboardModeAdapter adapter, List<DashBroadColor> modes)
	{
		Context context = AppConfig.getInstance().getContext();
		// With no context or no modes the adapter stays empty, and selectMode then leaves the
		// pager alone because it checks the count.
		if(context == null || modes == null || modes.isEmpty())
		{
			return;
		}
		for(DashBroadColor mode:modes)
		{
			ModeResource info = modeResources.get(mode);
			adapter.addItem(context.getString(info.getTitleResId()), info.getDrawableResId(),mode);
		}
	}

	/**
	 * 未連線時以 Toast 顯示顏色設定提示。
	 */
	private void showColorWarning()
	{
		boolean isUnlockScooter = ScooterServiceBinder.getInstance().isScooterUnlockedConnect();
		if(!isUnlockScooter)
		{
			// Cancelling the earlier toast keeps rapid calls from stacking warnings.
			if(this.toast != null)
			{
				this.toast.cancel();
			}
			this.toast = Toast.makeText(AppConfig.getInstance().getContext(), R.string.setup_panel_color_warning_message, Toast.LENGTH_SHORT);
			this.toast.show();
		}
	}

	/**
	 * Dims the first compound drawable to alpha 80 of 255 and turns off press feedback and clicks;
	 * the button must have a drawable at index 0.
	 */
	private void disableButton(FlatButton button)
	{
		button.getCompoundDrawables()[0].setAlpha(80);
		button.setEnablePressState(false);
		button.setClickable(false);
	}

	/**
	 * Reverses disableButton, restoring alpha 255, press feedback and clicks.
	 */
	private void enableButton(FlatButton button)
	{
		button.getCompoundDrawables()[0].setAlpha(255);
		button.setEnablePressState(true);
		button.setClickable(true);
	}

	/**
	 * Converts a stored setting value to a mode through the scooter, then to a pager position; the
	 * result is -1 when that mode is not in the supported list.
	 */
	private int getPageForValue(int value)
	{
		DashBroadColor mode = scooter.getDashBroadModeFromValue(value);
		return getPositionOfMode(mode);
	}

	private int getPositionOfMode(DashBroadColor mode)
	{
		List<DashBroadColor> modes = scooter.getSupportedDashBroadMode();
		return modes.indexOf(mode);
	}

	private void initModeResources()
	{
		modeResources.put(DashBroadColor.GALMETIA, new ModeResource(R.drawable.setup_dashcolor_galmetia, R.string.dashboard_mode_galmetia, R.string.dashboard_mode_galmetia_description));
		modeResources.put(DashBroadColor.THROTTLE, new ModeResource(R.drawable.setup_dashcolor_throttle, R.string.dashboard_mode_throttle, R.string.dashboard_mode_throttle_description));
		modeResources.put(DashBroadColor.BATTERY, new ModeResource(R.drawable.setup_dashcolor_battery,R.string.dashboard_mode_battery, R.string.dashboard_mode_battery_description));
		modeResources.put(DashBroadColor.PERSONALIZE, new ModeResource(R.drawable.setup_dashcolor_gradient,
				R.string.dashboard_mode_personalize, R.string.dashboard_mode_personalize_description));
		modeResources.put(DashBroadColor.LOOP, new ModeResource(R.drawable.setup_dashcolor_360loop,R.string.dashboard_mode_loop,
				R.string.dashboard_mode_loop_description));
		modeResources.put(DashBroadColor.SHOWOFF, new ModeResource(R.drawable.setup_dashcolor_gradient, R.string.dashboard_mode_show_off,
				R.string.dashboard_mode_show_off_description));
		modeResources.put(DashBroadColor.POWER, new ModeResource(R.drawable.setup_dashcolor_power, R.string.dashboard_mode_power_regen,
				R.string.dashboard_mode_power_regen_description));
		modeResources.put(DashBroadColor.WHEEL,
				new ModeResource(R.drawable.setup_dashcolor_wheel, R.string.dashboard_mode_wheel_sync, R.string.dashboard_mode_wheel_sync_description));
	}

	/** 隨機產生顏色 */
	private void randomizeColor()
	{
		Random random = new Random();
		// Picker mode 0 uses a single colour, so both hues are equal; any other mode draws them
		// independently. nextInt(360) gives whole degrees from 0 to 359.
		boolean isOneColor = (colorPicker.getMode() == 0 ? true : false);
		float angle1 = random.nextInt(360);
		float angle2;
		if(isOneColor)
		{
			angle2 = angle1;
		}
		else
		{
			angle2 = random.nextInt(360);
		}
		setColor(angle1, angle2);
		colorPicker.setHues(angle1, angle2);
	}

	/** 註冊感測器 */
	private void registerSensor()
	{
		// Registration happens each time the colour page opens; the same listener object is
		// reused.
		SensorManager manager = (SensorManager)AppConfig.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
		if(sensorListener == null)
		{
			sensorListener = new ShakeSensor(shakeListener);
		}
		sensorListener.register(manager);
	}

	/**
	 * An unsupported value yields -1 and leaves the pager unchanged; the count check covers an
	 * adapter with no cards.
	 */
	private void selectMode(int value)
	{
		int pageIndex = getPageForValue(value);
		if(pageIndex >= 0 && pagerAdapter.getCount() > 0)
		{
			pagerAdapter.setSelectedIndex(pageIndex);
			pager.setCurrentItem(pageIndex);
			updateModeLabel(pageIndex);
		}
	}

	/**
	 * Fills six pending integers: slots 0 to 3 get a fixed level (defaultLevel on type B, 0x0FFF
	 * otherwise) and slots 4 and 5 the hues cut to int, so 123.7 becomes 123. The host command
	 * still carries the float angles. Without a host nothing is stored or sent.
	 */
	private void setColor(float angle1, float angle2)
	{
		TunerPageHost host = getHost();
		if(host != null)
		{
			angles[0] = angle1;
			angles[1] = angle2;
			// Edits the array from getPendingValues and sets it back; it needs at least six
			// entries.
			int[] colorValues = colorSetting.getPendingValues();
			if(CustomizeMgr.getInstance().isTypeB())
			{
				colorValues[0] = defaultLevel;
				colorValues[1] = defaultLevel;
				colorValues[2] = defaultLevel;
				colorValues[3] = defaultLevel;
			}
			else
			{
				colorValues[0] = 0x0FFF;
				colorValues[1] = 0x0FFF;
				colorValues[2] = 0x0FFF;
				colorValues[3] = 0x0FFF;
			}
			colorValues[4] = (int)angle1;
			colorValues[5] = (int)angle2;
			colorSetting.setPendingValues(colorValues);
			host.sendCommand(getPageId(), 0, angles);
		}
		else
		{
			AppLog.error("setColor:listener is null");
		}
	}

	private DashboardModeAdapter.ModeItemListener itemClickListener = new DashboardModeAdapter.ModeItemListener()
	{
		@Override
		public boolean canSelect(int index)
		{
			return true;
		}

		@Override
		public void onItemClicked(int adapterIndex)
		{
			AppLog.debugTagged(TAG, "onItemClicked : " + ((DashBroadColor)pagerAdapter.getItem(adapterIndex).value).name());
			// The scooter maps the mode to its setting value, which is stored as pending and sent
			// to the host as command 1.
			int value = scooter.getDashBroadModeSettingValue((DashBroadColor)pagerAdapter.getItem(adapterIndex).value);
			modeSetting.setPendingValue(value);
			TunerPageHost host = getHost();
			host.sendCommand(getPageId(), 1, value);
			// Special values switch to the colour page, hide the dashboard mask and start the
			// setup flow's background fade; a new colour listener replaces the picker's previous
			// one on every such click.
			if(isSpecialMode(value))
			{
				mainPage.setVisibility(View.GONE);
				colorPage.setVisibility(View.VISIBLE);
				DashboardMask mask = getHost().getDashboardMask();
				if(mask != null)
				{
					mask.stopAnimation();
					mask.hide();
				}
				ScenePlayer setupFlow = host.getSetupFlow();
				if(setupFlow != null)
				{
					setupFlow.fadeBackgroundThenShowMask();
				}
				colorPicker.commitSelection();
				colorPicker.setOnColorChangedListener(new DashboardColorPicker.ColorChangeListener()
				{
					@Override
					public void onColorChanged(float angle1, float angle2)
					{
						setColor(angle1, angle2);
						enableButton(okButton);
					}

					@Override
					public void onModeChanged(int newMode)
					{
						enableButton(okButton);
					}

					@Override
					public void onPickerReleased()
					{
					}
				});
				// The picker starts from the pending hues, and OK stays disabled until the user
				// changes a colour or the picker mode.
				int[] colorValues = colorSetting.getPendingValues();
				colorPicker.setHues(colorValues[4], colorValues[5]);
				disableButton(okButton);
				// Shake randomizing is live only while the colour page is open; OK, Cancel,
				// onResume and releaseView unregister it.
				registerSensor();
			}
			// Runs for every clicked mode, not only the special ones.
			showColorWarning();
			// Value 7 also shows a warning dialog whose button handler does nothing extra.
			if(value == 7)
			{
				DialogHelper.showWarningAllDayColorDialog((FragmentActivity)host.getHostActivity(), new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
					}
				});
			}
		}
	};

	/**
	 * Needs scooter to be set, since it reads the supported mode list.
	 */
	private void setupAdapter()
	{
		pagerAdapter = new DashboardModeAdapter();
		addModeItems(pagerAdapter, scooter.getSupportedDashBroadMode());
		pagerAdapter.setItemListener(itemClickListener);
	}

	private void setupPager(Context context)
	{
		int screenWidth = Utils.getScreenWidth(context);
		int itemWidth = context.getResources().getDimensionPixelSize(R.dimen.setup_tuner_card_width);
		// Centers one card in the pager. For example, 1080 and 240 give 420 on each side.
		int padding = (screenWidth - itemWidth) / 2;
		pager.setPadding(padding, 0, padding, 0);
		pager.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning false lets the pager keep handling the touch for swiping, while the
				// detector only watches for single taps.
				gestureDetector.onTouchEvent(event);
				return false;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// Any scroll hides a visible mask so it does not stay drawn while cards move.
				DashboardMask mask = getHost().getDashboardMask();
				if(mask == null)
				{
					return;
				}
				if(!mask.isMaskVisible())
				{
					return;
				}
				mask.stopAnimation();
				mask.hide();
			}

			@Override
			public void onPageSelected(int position)
			{
				// A screen view is logged only when TrackHelper has a tag for that position.
				String modeTag = TrackHelper.getDashboardAction(position);
				if(modeTag != null)
				{
					TrackHelper.logTrackScreen("dashboard_page", modeTag);
				}
				if(position != selectedPage)
				{
					selectedPage = position;
				}
				updateModeLabel(position);
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
		pager.setAdapter(pagerAdapter);
	}

	private void unregisterSensor()
	{
		if(sensorListener != null)
		{
			sensorListener.unregister();
		}
	}

	/**
	 * Shows the description of the card at position, which must be a valid adapter index; a mode
	 * without a resource only logs.
	 */
	private void updateModeLabel(int position)
	{
		ModeResource info = modeResources.get(pagerAdapter.getItem(position).value);
		if(info != null)
		{
			messageView.setText(info.getDescriptionResId());
		}
		else
		{
			AppLog.debugTagged(TAG, "ModeResource not found");
		}
	}

	@Override
	public View createView(ViewGroup root)
	{
		// Views, adapter and listeners are built only on the first call, or after releaseView;
		// later calls return the cached view. The steps run in order: scooter before setupAdapter,
		// pager before setupPager, and settings before selectMode.
		long startTime = SystemClock.elapsedRealtime();
		if(rootView == null)
		{
			Context context = AppConfig.getInstance().getContext();
			scooter = ScooterFactory.getScooter();
			setupAdapter();
			gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
			{
				@Override
				public boolean onSingleTapUp(MotionEvent event)
				{
					// A single tap passes the centred card to the adapter's selectItem; returning
					// false leaves the event for others.
					pagerAdapter.selectItem(pager.getCurrentItem());
					return false;
				}
			});
			rootView = (ViewGroup)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tuner_dashboard_layout, root, false);
			ImageView iconView = (ImageView)rootView.findViewById(R.id.icon);
			mainPage = (ViewGroup)rootView.findViewById(R.id.page_main);
			colorPage = (ViewGroup)rootView.findViewById(R.id.page_color_tuner);
			colorPicker = (DashboardColorPicker)colorPage.findViewById(R.id.color_picker);
			FlatButton title = (FlatButton)rootView.findViewById(R.id.title);
			title.setText(R.string.setup_panel_color_title);
			iconView.setImageResource(R.drawable.icon_indicator_m_light);
			messageView = (FlatButton)rootView.findViewById(R.id.message);
			final TunerPageHost host = getHost();
			ScooterSettings vehicleSettings = host.getVehicleSettings();
			// Setting 7 holds the mode value and setting 6 the colour array throughout this page.
			modeSetting = vehicleSettings.getSetting7();
			colorSetting = vehicleSettings.getSetting6();
			FlatButton cancelButton = (FlatButton)rootView.findViewById(R.id.cancel);
			cancelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// If the host has no setup flow, Cancel stops after unregistering and the
					// colour page stays visible.
					unregisterSensor();
					ScenePlayer setupFlow = host.getSetupFlow();
					if(setupFlow == null)
					{
						return;
					}
					setupFlow.fadeMaskThenShowBackground();
					mainPage.setVisibility(View.VISIBLE);
					colorPage.setVisibility(View.GONE);
					// Restores the hues saved in onResume with the same fixed levels that setColor
					// uses, then applies them, so the previous colour is sent back.
					int[] saveValues = colorSetting.getPendingValues();
					int level = CustomizeMgr.getInstance().isTypeB() ? defaultLevel : 0x0FFF;
					saveValues[0] = level;
					saveValues[1] = level;
					saveValues[2] = level;
					saveValues[3] = level;
					saveValues[4] = (int)savedAngles[0];
					saveValues[5] = (int)savedAngles[1];
					colorSetting.setPendingValues(saveValues);
					colorSetting.applyPending();
				}
			});
			okButton = (FlatButton)rootView.findViewById(R.id.ok);
			okButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// OK applies whatever setColor last left pending.
					showColorWarning();
					unregisterSensor();
					ScenePlayer setupFlow = host.getSetupFlow();
					if(setupFlow == null)
					{
						return;
					}
					setupFlow.fadeMaskThenShowBackground();
					mainPage.setVisibility(View.VISIBLE);
					colorPage.setVisibility(View.GONE);
					colorSetting.applyPending();
				}
			});
			pager = (EdgeViewPager)rootView.findViewById(R.id.view_pager);
			setupPager(context);
			// Shows the card that matches the current pending mode value.
			selectMode(modeSetting.getPendingValue());
		}
		long endTime = SystemClock.elapsedRealtime() - startTime;
		AppLog.warn("[TunerDashColor] getView time " + endTime);
		return rootView;
	}

	@Override
	public boolean canShow(int cmd)
	{
		return true;
	}

	@Override
	public int getPageId()
	{
		return R.id.dashboard_color;
	}

	@Override
	public void onResume()
	{
		TrackHelper.logTrackScreen("customize_page", "dashboard_btn");
		ScooterSettings vehicleSettings = getHost().getVehicleSettings();
		modeSetting = vehicleSettings.getSetting7();
		colorSetting = vehicleSettings.getSetting6();
		mainPage.setVisibility(View.VISIBLE);
		colorPage.setVisibility(View.GONE);
		unregisterSensor();
		int[] colorValues = colorSetting.getPendingValues();
		savedAngles[0] = colorValues[4];
		savedAngles[1] = colorValues[5];
	}

	@Override
	public void onRefresh()
	{
		ScooterSettings vehicleSettings = getHost().getVehicleSettings();
		modeSetting = vehicleSettings.getSetting7();
		colorSetting = vehicleSettings.getSetting6();
		selectMode(modeSetting.getPendingValue());
	}

	@Override
	public void releaseView()
	{
		rootView = null;
		unregisterSensor();
	}

	/** 是否為需要開啟顏色調整頁的模式 */
	public static boolean isSpecialMode(int mode)
	{
		// Only these four values open the colour page; value 7 also gets the dialog in
		// onItemClicked.
		if(mode == 3 || mode == 4 || mode == 7 || mode == 22)
		{
			return true;
		}
		return false;
	}

	@Override
	public void onHide()
	{
	}

	@Override
	public void onShow()
	{
	}

	/**
	 * Each shake reported by the sensor produces new random hues through randomizeColor.
	 */
	private ShakeSensor.OnShakeListener shakeListener = new ShakeSensor.OnShakeListener()
	{
		@Override
		public void onShake()
		{
			randomizeColor();
		}
	};
}
