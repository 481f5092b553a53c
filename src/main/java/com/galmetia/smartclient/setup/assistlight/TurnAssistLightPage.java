/*
 * A tuner card that lets the user choose the turn-assist-light mode from a horizontal pager.
 * createView builds the card once and caches it until releaseView. It fills a DashboardModeAdapter
 * with the modes the current scooter supports, sorted by TurnAssistModeComparator, each with a
 * ModeResource. onRefresh reads the pending value of the mode setting and moves the pager, the
 * selection and the description text to that mode. Tapping the centred card selects it, and the
 * adapter listener applies that mode to the host's vehicle settings. onRefresh uses the pager and
 * adapter, so createView must run first.
 */
package com.galmetia.smartclient.setup.assistlight;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.EdgeViewPager;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.data.enums.TurnAssistLightMode;
import com.galmetia.smartclient.data.scooters.ScooterFactory;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.ScooterSettings;
import com.galmetia.smartclient.setup.tuner.DashboardModeAdapter;
import com.galmetia.smartclient.setup.tuner.TunerPage;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;

import app.log.AppLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TurnAssistLightPage extends TunerPage {

  private static final String TAG = "b";
  /**
   * Filled by initModeResources; addModeItem throws for any supported mode that has no entry here.
   */
  private final HashMap<TurnAssistLightMode, ModeResource> modeResources = new HashMap<>();

  private ViewGroup cardView;
  private ScooterSettings.IntSetting modeSetting;
  private EdgeViewPager modeViewPager;
  private DashboardModeAdapter modeAdapter;
  private FlatButton messageButton;
  private GestureDetector gestureDetector;

  public TurnAssistLightPage(TunerPage.TunerPageHost host) {
    super(host);
  }

  /**
   * The mode object itself is stored as the item value, and the listener and updateModeTitle later
   * cast it back.
   */
  private void addModeItem(Context context, DashboardModeAdapter adapter, TurnAssistLightMode mode) {
    ModeResource resource = modeResources.get(mode);
    if (resource == null) {
      throw new IllegalArgumentException("Mode Resource not defined");
    }

    adapter.addItem(resource.getTitle(context), resource.getDrawableResId(), mode);
  }

  /**
   * Fetches the scooter's list on every call and sorts it in place. Positions here match adapter
   * positions only because the adapter was filled in this same order.
   */
  private List<TurnAssistLightMode> getSupportedModes() {
    List<TurnAssistLightMode> supportedModes = ScooterFactory.getScooter().getSupportedTurnAssistLightMode();
    Collections.sort(supportedModes, new TurnAssistModeComparator());

    return supportedModes;
  }

  private void setupAdapter(Context context) {
    initModeResources();
    modeAdapter = new DashboardModeAdapter();

    for (TurnAssistLightMode mode : getSupportedModes()) {
      addModeItem(context, modeAdapter, mode);
    }

    modeAdapter.setItemListener(new DashboardModeAdapter.ModeItemListener() {
      @Override
      public void onItemClicked(int position) {
          // The item value is cast back to a mode, and the mode writes itself into the host's
          // vehicle settings.
          TurnAssistLightMode mode = (TurnAssistLightMode) modeAdapter.getItem(position).value;
          mode.apply(getHost().getVehicleSettings());
      }

      @Override
      public boolean canSelect(int position) {
        // Every mode in the pager can be selected.
        return true;
      }
    });
  }

  /**
   * Covers all five modes; put replaces existing entries, so running setupAdapter again leaves the
   * map the same.
   */
  private void initModeResources() {
    modeResources.put(
        TurnAssistLightMode.OffMode, new ModeResource(R.drawable.setup_assist_light_off,
            R.string.tuner_turn_assist_light_off, R.string.tuner_turn_assist_light_off_description));

    modeResources.put(
        TurnAssistLightMode.NightMode, new ModeResource(R.drawable.setup_assist_light_night,
            R.string.tuner_turn_assist_light_dark, R.string.tuner_turn_assist_light_dark_description));

    modeResources.put(
        TurnAssistLightMode.TurnMode, new ModeResource(R.drawable.setup_assist_light_directional,
            R.string.tuner_turn_assist_light_winker, R.string.tuner_turn_assist_light_winker_description));

    modeResources.put(
        TurnAssistLightMode.BreathingMode, new ModeResource(R.drawable.setup_assist_light_breathing,
            R.string.tuner_turn_assist_light_breathing, R.string.tuner_turn_assist_light_breathing_description));
    modeResources.put(
        TurnAssistLightMode.SpeedMode, new ModeResource(R.drawable.setup_assist_light_speed,
            R.string.tuner_turn_assist_light_speed, R.string.tuner_turn_assist_light_speed_description));
  }

  /**
   * Returns the mode's index in the sorted list. If the mode is absent or null, it returns
   * NightMode's index, and 0 if NightMode is also absent. With [Off, Turn, Speed] and NightMode
   * asked for, both lookups give -1, so the result is 0. With [Off, Night, Turn] and null, the
   * result is 1.
   */
  private int findModePosition(TurnAssistLightMode mode) {
    int position = getSupportedModes().indexOf(mode);

    int defaultPosition = getSupportedModes().contains(TurnAssistLightMode.NightMode)
        ? getSupportedModes().indexOf(TurnAssistLightMode.NightMode)
        : 0;
    if (position == -1) {
      position = getSupportedModes().indexOf(TurnAssistLightMode.NightMode);
      if (position == -1) {
        position = defaultPosition;
      }
    }

    return position;
  }

  /**
   * Shows the description of the mode at this position in the message button, and only logs if the
   * mode has no resources.
   */
  private void updateModeTitle(int position) {
    ModeResource res = modeResources.get((TurnAssistLightMode) modeAdapter.getItem(position).value);
    if (res != null) {
      messageButton.setText(res.getDescriptionResId());
    } else {
      AppLog.debugTagged(TAG, "ModeResource not found");
    }
  }

  @Override
  public View createView(ViewGroup container) {
    // Built only on the first call; later calls return the cached card until releaseView clears
    // it.
    if (cardView == null) {
      final Context context = AppConfig.getInstance().getContext();
      gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
          // A single tap selects whichever card is centred in the pager.
          modeAdapter.selectItem(modeViewPager.getCurrentItem());
          return false;
        }
      });

      LayoutInflater layoutInflater =
          (LayoutInflater) AppConfig.getInstance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      cardView = (ViewGroup) layoutInflater.inflate(R.layout.tuner_card_layout, container, false);
      ((FlatButton) cardView.findViewById(R.id.title)).setText(R.string.setup_assist_light_title);
      ((ImageView) cardView.findViewById(R.id.icon)).setImageResource((R.drawable.icon_indicator_m_light));
      messageButton = cardView.findViewById(R.id.message);

      ScooterSettings settings = getHost().getVehicleSettings();
      if (settings !=null) {
        // modeSetting is kept unchanged when the host has no vehicle settings.
        modeSetting = settings.getSetting9();
      }

      modeViewPager = cardView.findViewById(R.id.view_pager);

      // Equal side padding centres one card and lets its neighbours show at the edges: a 1080px
      // screen with an 800px card gives 140px on each side.
      int padding = (Utils.getScreenWidth(context) - context.getResources()
          .getDimensionPixelSize(R.dimen.setup_tuner_card_width)) / 2;
      modeViewPager.setPadding(padding, 0, padding, 0);
      modeViewPager.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          gestureDetector.onTouchEvent(event);
          // Returning false passes the touch on, so the pager still handles swipes.
          return false;
        }
      });

      modeViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
          updateModeTitle(position);
          // Only positions that TrackHelper maps to an action are logged.
          String action = TrackHelper.getTALAction(position);
          if (action != null) {
            TrackHelper.logTrackScreen("turn_assistant_light_page", action);
          }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
      });

      // Titles are resolved with the container's context, while the inflater and gesture detector
      // use the AppConfig context.
      setupAdapter(container.getContext());
      // Runs once the adapter exists, to set the starting position from the stored setting.
      onRefresh();
    }
    return cardView;
  }

  @Override
  public void releaseView() {
    // Only the card is dropped; the next createView rebuilds the pager, adapter and listeners from
    // scratch.
    cardView = null;
  }

  @Override
  public int getPageId() {
    return R.id.assist_light;
  }

  @Override
  public void onResume() {
    // Refreshes modeSetting but does not move the pager; that happens in onRefresh.
    TrackHelper.logTrackScreen("customize_page", "turn_assistant_light_btn");
    ScooterSettings settings = getHost().getVehicleSettings();
    if (settings !=null) {
      modeSetting = settings.getSetting9();
    }
  }

  @Override
  public void onShow() {

  }

  @Override
  public void onRefresh() {
    ScooterSettings settings = getHost().getVehicleSettings();
    if (settings !=null) {
      modeSetting = settings.getSetting9();
    }
    // A null setting passes null, so findModePosition picks the fallback position.
    int modePosition = findModePosition(modeSetting == null
        ? null
        : TurnAssistLightMode.toTurnAssistLightMode(modeSetting.getPendingValue()));

    // The adapter is attached again on every refresh, then the pager, the selection and the
    // description are all set to the same position.
    modeViewPager.setAdapter(modeAdapter);
    modeViewPager.setCurrentItem(modePosition);
    modeAdapter.setSelectedIndex(modePosition);
    updateModeTitle(modePosition);
  }

  @Override
  public void onHide() {

  }

  @Override
  public boolean canShow(int security) {
    // The page can be shown at any security level.
    return true;
  }


}
