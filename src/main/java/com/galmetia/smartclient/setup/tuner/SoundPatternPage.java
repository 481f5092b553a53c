/*
 * Shows the sound pattern themes as swipeable cards, with one selected theme and a delayed sound
 * preview. Themes come from the SoundPatternManager singleton. createView fills the adapter once,
 * and refreshData refills it whenever the registered observer reports a change. Clicking the
 * selected card, or settling on a page, restarts a 700 ms timer that plays the current page's
 * theme, but only while the page is shown. Clicking a selectable card also sends that theme's id
 * to the host as command 0. onResume creates the player and registers the observer, and
 * releaseView undoes both and tears down the pager, adapter and root view.
 */
package com.galmetia.smartclient.setup.tuner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.control.EdgeViewPager;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.setup.SoundPatternManager;
import com.galmetia.smartclient.setup.SoundPatternPlayer;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;

import app.log.AppLog;

import java.util.Locale;
import java.util.UUID;

public class SoundPatternPage extends TunerPage
{
    private ViewGroup rootView;
    private EdgeViewPager pager;
    private DashboardModeAdapter adapter;
    private Toast toast;
    /**
     * Bound to the main looper, so autoAdvance runs on the UI thread. The handler is also the
     * place where pending previews are cancelled.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True between onShow and onHide. New previews are only posted while it is set, and onHide
     * removes any preview already queued.
     */
    private boolean playing;
    /**
     * Receives every touch on the pager so that single taps can be detected.
     */
    private GestureDetector gestureDetector;


    public SoundPatternPage(TunerPageHost host)
    {
        super(host);
    }

    @Override
    public int getPageId() {
        return R.id.sound_pattern;
    }

    @Override
    public boolean canShow(int connection) {
        // Stores the connection bits for onRefresh. The page is shown for any connection value.
        this.connection = connection;
        return true;
    }

    /**
     * Bit 2 is tested in onRefresh. The log line there labels 1 as net and 2 as ble.
     */
    private int connection;

    @Override
    public void onShow() {
        // This is set before onRefresh, so a page change caused by setCurrentItem can still post a
        // preview. onRefresh uses adapter and pager, so createView must have run first.
        playing = true;
        AppLog.warn("[TunerSoundPat] connection: " + connection);
        onRefresh();
        Toast.makeText(AppConfig.getInstance().getContext(),R.string.setup_sound_playing_toast_msg, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onHide() {
        playing = false;
        handler.removeCallbacks(autoAdvance);
    }

    @Override
    public View createView(ViewGroup container) {
        if(rootView == null) {
            Context context = AppConfig.getInstance().getContext();
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // A tap acts on the pager's current card, not on the point that was touched.
                    DashboardModeAdapter.PatternItem item = adapter.getItem(pager.getCurrentItem());
                    if (!item.selectable)
                        return false;
                    adapter.selectItem(pager.getCurrentItem());
                    // Returning false here and in the touch listener leaves the touch to the
                    // pager, so swiping still works.
                    return false;
                }
            });
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = (ViewGroup) inflater.inflate(R.layout.tuner_card_layout, container, false);

            ((FlatButton) rootView.findViewById(R.id.title)).setText(R.string.setup_sound_state_title);
            ((ImageView) rootView.findViewById(R.id.icon)).setImageResource(R.drawable.icon_indicator_m_sound);
            ((FlatButton) rootView.findViewById(R.id.message)).setText(R.string.setup_sound_state_description);

            pager = (EdgeViewPager) rootView.findViewById(R.id.view_pager);

            int cardWidth = context.getResources().getDimensionPixelSize(R.dimen.setup_tuner_card_width);
            // The horizontal padding centers one card. Example: a 1080 px screen and a 720 px card
            // give 180 px of padding on each side.
            int paddingX= (Utils.getScreenWidth(context) - cardWidth) / 2;
            pager.setPadding(paddingX, 0, paddingX, 0);

            pager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return false;
                }
            });

            adapter = new DashboardModeAdapter();

            for (int i = 0; i < SoundPatternManager.getInstance().getThemeCount(); ++i) {
                SoundPatternManager.SoundPatternTheme theme = SoundPatternManager.getInstance().getThemeAt(i);
                // Titles are upper-cased with the English locale, so the result does not depend on
                // the device language (for example, Turkish dotted i).
                adapter.addItem(theme.getTitle().toUpperCase(Locale.ENGLISH), theme.getSubtitle(), theme.isEnabled(), theme.hasSoundFiles());
                AppLog.debug("[TunerSoundPat]: getView " + theme.getTitle() + " " + theme.hasSoundFiles());
            }
            adapter.setItemListener(new DashboardModeAdapter.ModeItemListener() {
                @Override
                public boolean canSelect(int index) {

                    // Selection is refused unless the scooter is connected and unlocked, or auto
                    // upload over Bluetooth is on. Any earlier toast is cancelled so messages do
                    // not pile up.
                    if (!ScooterServiceBinder.getInstance().isScooterUnlockedConnect() && !AppConfig.getInstance().isAutoUploadBt()) {
                        if (toast != null)
                            toast.cancel();
                        toast = Toast.makeText(context, R.string.tuner_select_fail_no_bt, Toast.LENGTH_LONG);
                        toast.show();
                        return false;
                    }
                    return true;
                }

                @Override
                public void onItemClicked(int idx) {
                    AppLog.debug("[setting][sound] onItemClicked:"+idx);
                    DashboardModeAdapter.PatternItem item = adapter.getItem(idx);
                    if (!item.selectable)
                        return;
                    // The theme is looked up by the same index as the card. This works because the
                    // adapter is filled in the manager's order.
                    SoundPatternManager.SoundPatternTheme theme = SoundPatternManager.getInstance().getThemeAt(idx);
                    SoundPatternPage.this.getHost().sendCommand(getPageId(), 0, theme.getId());

                    item.active = false;
                    adapter.notifyDataSetChanged();

                    // A preview is only scheduled when the clicked card is the selected one.
                    // Removing first keeps at most one preview pending.
                    if (adapter.getSelectedIndex() == idx)
                    {
                        handler.removeCallbacks(autoAdvance);
                        if (playing)
                            handler.postDelayed(autoAdvance, 700);
                    }
                }
            });


            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }

                @Override
                public void onPageSelected(int i) {
                    SoundPatternManager.SoundPatternTheme theme = SoundPatternManager.getInstance().getThemeAt(i);

                    if (theme != null) {
                        TrackHelper.logTrackScreen("sound_theme_page", theme.getId().toString());
                    }

                    // Each page change restarts the 700 ms timer. When swiping quickly, earlier
                    // timers are cancelled, so only the page the user settles on plays.
                    handler.removeCallbacks(autoAdvance);
                    if (playing)
                        handler.postDelayed(autoAdvance, 700);
                }
            });

            pager.setAdapter(adapter);
        }
        return rootView;
    }

    @Override
    public void releaseView() {
        // The observer is removed and the preview cancelled first, so neither refreshData nor
        // autoAdvance can reach the pager or adapter while they are being torn down.
        SoundPatternManager.getInstance().unregisterObserver(soundThemeListener);
        handler.removeCallbacks(autoAdvance);
        // The player is released here, and onResume creates it again.
        if (settings != null)
            settings.release();
        if (pager != null)
        {
            pager.setAdapter(null);
            pager.removeAllViews();
        }
        if (adapter != null) {
            adapter.release();
        }
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
            rootView.removeAllViews();
            // With rootView null, the next createView rebuilds everything, including a new adapter
            // and new listeners.
            rootView = null;
        }
    }

    @Override
    public void onResume() {
        TrackHelper.logTrackScreen("customize_page", "sound_theme_btn");
        // Creates the player that autoAdvance uses and registers for theme changes. releaseView
        // undoes both.
        settings = new SoundPatternPlayer();
        SoundPatternManager.getInstance().registerObserver(soundThemeListener);
    }



    /**
     * Despite its name, this holds the preview player, not a setting.
     */
    private SoundPatternPlayer settings;

    @Override
    public void onRefresh() {
        // find the current sound setting and select it
        boolean isConnected = (connection & 2) != 0;
        AppLog.debug("[TunerSoundPat]:update:" + isConnected+",con=" +connection+ "(net1,ble2),autoUpload="+AppConfig.getInstance().isAutoUploadBt()+",soundId="+AppConfig.getInstance().getSoundSetting()+",auto_upload_sound="+AppConfig.getInstance().getAutoUploadSoundId());
        // When the Bluetooth bit is set, the stored sound setting is selected. When it is not set
        // but auto upload is on, the auto-upload id is used if one exists, and otherwise the
        // stored setting. When neither applies, the selection is left unchanged.
        if (isConnected || AppConfig.getInstance().isAutoUploadBt()) {
            UUID id = AppConfig.getInstance().getSoundSetting();
            if(!isConnected && AppConfig.getInstance().getAutoUploadSoundId()!=null){
                id = AppConfig.getInstance().getAutoUploadSoundId();
            }
            // A null id selects the first card, and a negative index from the lookup is clamped to
            // the first card. Example: connection 1, auto upload on, and an auto-upload id at
            // theme index 3 select card 3.
            int idx = id == null ? 0 : SoundPatternManager.getInstance().indexOfTheme(id);
            AppLog.warn("[TunerSoundPat] id:"+id+",pos="+idx+","+isConnected+","+adapter.getCount());
            if (idx < 0)
                idx = 0;
            // The adapter's selection is set before the pager moves, so the card being shown is
            // already marked as selected.
            adapter.setSelectedIndex(idx);
            pager.setCurrentItem(idx);
        }
    }

    private Runnable autoAdvance = new Runnable() {
        @Override
        public void run() {
            // Plays the theme of whatever page is current when the timer fires, which may differ
            // from the page that posted it.
            int i = pager.getCurrentItem();
            SoundPatternManager.SoundPatternTheme theme = SoundPatternManager.getInstance().getThemeAt(i);
            settings.playPattern(theme.getId(), 0, 1);
        }
    };

    public void refreshData() {
        // Does nothing if createView has never built an adapter.
        if (adapter == null)
            return;
        try
        {
            AppLog.debug("[TunerSoundPat]: onDataChanged +");
            // The items are rebuilt from scratch in the manager's current order, and the selection
            // is then re-applied through onRefresh. Any exception is logged and swallowed, so it
            // does not propagate into the observer callback.
            adapter.clearItems();
            for (int i = 0; i < SoundPatternManager.getInstance().getThemeCount(); ++i)
            {
                SoundPatternManager.SoundPatternTheme theme = SoundPatternManager.getInstance().getThemeAt(i);
                AppLog.debug("[TunerSoundPat]: onDataChanged " + theme.getTitle() + " " + theme.hasSoundFiles());
                adapter.addItem( theme.getTitle().toUpperCase(Locale.ENGLISH), theme.getSubtitle(), theme.isEnabled(), theme.hasSoundFiles());
            }
            adapter.notifyDataSetChanged();
            onRefresh();
            AppLog.debug("[TunerSoundPat]: onDataChanged -");
        }
        catch (Exception e)
        {
            AppLog.warn("[TunerSound] onDataChanged fail. " + Utils.getStackTrace(e));
        }
    }
    /**
     * Registered in onResume and removed in releaseView, so theme changes only rebuild the cards
     * between those calls.
     */
    private SoundPatternManager.SoundPatternObserver soundThemeListener = new SoundPatternManager.SoundPatternObserver() {
        @Override
        public void onThemesChanged() {
            refreshData();
        }
    };


}
