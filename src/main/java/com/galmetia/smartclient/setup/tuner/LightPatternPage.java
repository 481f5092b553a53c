/*
 * Shows the light patterns in ChargerRegistry as cards in a pager, lets the user apply one, and
 * previews its image frames. Items are added in registry order, so a pager position, an adapter
 * index and a registry index all refer to the same entry. A tap on a selectable card goes to the
 * adapter listener: canSelect shows a toast and refuses without an unlocked scooter connection
 * unless auto upload is on, and onItemClicked sends the entry's UUID to the host. Page changes and
 * repeat clicks schedule showPatternRunnable, which fades in the host's ImagePlayer and plays the
 * frames. When playback finishes, the player fades out, the action bar alpha is restored and the
 * host navigates back.
 */
package com.galmetia.smartclient.setup.tuner;

import android.animation.Animator;
import android.animation.ValueAnimator;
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
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.EdgeViewPager;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.ImagePlayer;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.setup.ChargerRegistry;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;

import app.log.AppLog;

import java.util.UUID;

public class LightPatternPage extends TunerPage {
    private ViewGroup               rootView;
    private Toast                   toast;
    private DashboardModeAdapter    adapter;
    private EdgeViewPager           pager;
    private ImagePlayer             player;
    private GestureDetector         gestureDetector;
    private Handler                 handler = new Handler(Looper.getMainLooper());

    /**
     * -1 means no page has been recorded yet; onRefresh overwrites it with the pager's current
     * item.
     */
    private int     selectedPage = -1;
    /**
     * Attributes from the last canShow call. onRefresh tests bit value 2 in it as fromBinder.
     */
    private int     flags;
    /**
     * Set by releaseView and cleared by onResume. Animation callbacks check it, so a fade still
     * running after release leaves the player alone.
     */
    private boolean isDestroyed;
    /**
     * Action bar alpha captured when the view is built. fadeInPlayer sets the bar's alpha to 0,
     * and the end of the fade-out restores this value.
     */
    private float   barAlpha = 0;

    public LightPatternPage(TunerPageHost host) {
        super(host);
    }

    @Override
    public boolean canShow(int attributes) {
        flags = attributes;
        return true;
    }

    @Override
    public void onShow() {
        onRefresh();
    }

    @Override
    public void onHide() {
    }

    @Override
    public int getPageId() {
        return R.id.light_pattern;
    }

    @Override
    public View createView(ViewGroup parent) {
        if (rootView == null) {
            Context          context = AppConfig.getInstance().getContext();
            // Taps are detected with a separate GestureDetector fed from the pager's touch
            // listener. That listener returns false, so the pager still scrolls. A tap selects the
            // current card in the adapter, but only if the card is selectable.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    DashboardModeAdapter.PatternItem    item = adapter.getItem(pager.getCurrentItem());
                    if (!item.selectable)
                        return false;
                    adapter.selectItem(pager.getCurrentItem());
                    return false;
                }
            });

            LayoutInflater   inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = (ViewGroup)inflater.inflate(R.layout.tuner_card_layout, parent, false);
            FlatButton       title    = rootView.findViewById(R.id.title);
            title.setText(R.string.setup_light_pattern_title);
            ImageView icon  = rootView.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.icon_indicator_m_light);
            FlatButton       message  = rootView.findViewById(R.id.message);
            message.setText(R.string.setup_light_pattern_message);
            pager   = rootView.findViewById(R.id.view_pager);

            // center the cards horizontally
            int     screenWidth = Utils.getScreenWidth(context);
            // Pads both sides so the current card sits centred: a 1080 px screen with an 800 px
            // card gives 140 px on each side.
            int     pagerPadding= (screenWidth - context.getResources().getDimensionPixelSize(R.dimen.setup_tuner_card_width)) / 2;
            pager.setPadding(pagerPadding, 0, pagerPadding, 0);
            pager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return false;
                }
            });
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
                @Override
                public void onPageSelected(int position) {
                    AppLog.warn("[TunerLightPattern] Page: " + position);

                    // Ignores positions the adapter has no item for, since the registry lookup
                    // below uses the same index.
                    if (position >= adapter.getCount())
                        return;

                    int prevSelectedPage = selectedPage;
                    selectedPage = position;

                    if (player != null) {
                        player.stop();
                    }
                    ChargerRegistry.ChargerInfo chargerInfo = ChargerRegistry.getInstance().getAt(position);
                    if (chargerInfo != null) {
                        TrackHelper.logTrackScreen("light_theme_page", chargerInfo.getUuid().toString());
                    }
                    // The 500 ms delay plus removeCallbacks means a quick run of swipes previews
                    // only the page where the user stops. If no page had been recorded before
                    // (selectedPage was -1), no preview is scheduled.
                    if (prevSelectedPage != -1) {
                        handler.removeCallbacks(showPatternRunnable);
                        handler.postDelayed(showPatternRunnable, 500);
                    }
                }
                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Adapter index i matches registry index i, which the getAt calls in onPageSelected
            // and onItemClicked rely on.
            adapter = new DashboardModeAdapter();
            for (int i = 0; i < ChargerRegistry.getInstance().size(); ++i) {
                ChargerRegistry.ChargerInfo chargerInfo = ChargerRegistry.getInstance().getAt(i);
                adapter.addItem(chargerInfo.getName(), chargerInfo.getModel(), chargerInfo.isActive(), chargerInfo.isConfigured());
            }
            adapter.setItemListener(new DashboardModeAdapter.ModeItemListener() {
                @Override
                public boolean canSelect(int index) {
                    // Refuses selection unless the scooter is connected and unlocked, or auto
                    // upload is on. The previous toast is cancelled first, so repeated taps do not
                    // stack messages.
                    if (!ScooterServiceBinder.getInstance().isScooterUnlockedConnect() && !AppConfig.getInstance().isAutoUploadBt()) {
                        if (toast != null) {
                            toast.cancel();
                        }
                        toast = Toast.makeText(context, R.string.tuner_select_fail_no_bt, Toast.LENGTH_LONG);
                        toast.show();
                        return false;
                    }
                    return true;
                }
                @Override
                public void onItemClicked(int index) {
                    DashboardModeAdapter.PatternItem    item = adapter.getItem(index);
                    if (!item.selectable)
                        return;
                    ChargerRegistry.ChargerInfo chargerInfo = ChargerRegistry.getInstance().getAt(index);

                    getHost().sendCommand(getPageId(), 0, chargerInfo.getUuid());
                    // The item is marked inactive and redrawn after its UUID has been sent.
                    item.active = false;
                    adapter.notifyDataSetChanged();

                    if (adapter.getSelectedIndex() == index) {
                        // replay the pattern preview for the current item
                        handler.removeCallbacks(showPatternRunnable);
                        // Runs only when the clicked index is the adapter's selected index. The
                        // 500 ms delay matches the page-change preview.
                        handler.postDelayed(showPatternRunnable, 500);
                    }
                }
            });
            // Saved before any preview changes the bar's alpha, so fade-out can restore it.
            barAlpha = ActionBar.getInstance().getBarAlpha();

            pager.setAdapter(adapter);
        }
        return rootView;
    }

    @Override
    public void releaseView() {
        // Set first, so any animation callback still pending returns early.
        isDestroyed = true;
        handler.removeCallbacks(showPatternRunnable);
        if (player != null) {
            player.stop();
            // Detaches the finish listener, so a later playback end cannot start a fade-out or
            // navigate back.
            player.setListener(null);
            player.setVisibility(View.GONE);
        }
        if (pager != null) {
            pager.setAdapter(null);
            pager.removeAllViews();
        }
        if (adapter != null) {
            adapter.release();
        }
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
            rootView.removeAllViews();
            rootView = null;
        }
    }

    @Override
    public void onResume() {
        TrackHelper.logTrackScreen("customize_page", "light_theme_btn");
        isDestroyed = false;
        // Needs createView to have run, because releaseView leaves rootView null until the view is
        // built again.
        rootView.setVisibility(View.VISIBLE);
        // The player belongs to the host. It is fetched on every resume and given the finish
        // listener that releaseView removed.
        player = getHost().getImagePlayer();
        if (player != null) {
            player.setListener(playerListener);
        }
    }

    @Override
    public void onRefresh() {
        try {
            // With bit 2 set, the selection comes from getLightSetting. Without it, the selection
            // is applied only when auto upload is on, and then the first auto-upload id replaces
            // it if that array exists. Otherwise only selectedPage is updated.
            boolean  fromBinder = (flags & 2) != 0;
            if (fromBinder || AppConfig.getInstance().isAutoUploadBt()) {
                UUID    uuid = AppConfig.getInstance().getLightSetting();
                if (fromBinder == false) {
                    UUID[]  uuids = AppConfig.getInstance().getAutoUploadLightIds();
                    if (uuids != null) {
                        uuid = uuids[0];
                    }
                }
                // A null UUID, or one that indexOfUuid cannot find (result below 0), falls back to
                // card 0.
                int     index = (uuid != null) ? ChargerRegistry.getInstance().indexOfUuid(uuid) : 0;
                if (index < 0) {
                    index = 0;
                }
                adapter.setSelectedIndex(index);
                pager.setCurrentItem(index);
            }
            // Updated on every path, so the next onPageSelected finds a recorded page and
            // schedules a preview.
            selectedPage = pager.getCurrentItem();
        } catch (Exception e) {
            AppLog.warn("[TunerLightPattern] fail to update. " + e);
        }
    }

    public void refresh() {
        // Rebuilds the items in registry order, reselects through onRefresh, then notifies so the
        // pager redraws with the new items.
        adapter.clearItems();
        for (int i = 0; i < ChargerRegistry.getInstance().size(); ++i) {
            ChargerRegistry.ChargerInfo chargerInfo = ChargerRegistry.getInstance().getAt(i);
            adapter.addItem(chargerInfo.getName(), chargerInfo.getModel(), chargerInfo.isActive(), chargerInfo.isConfigured());
        }
        onRefresh();
        adapter.notifyDataSetChanged();
    }

    private Runnable showPatternRunnable = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            // Stops any current playback before deciding what to show next.
            player.stop();
            if (selectedPage == -1) {
                fadeOutPlayer();
                return;
            }
            ChargerRegistry.ChargerInfo chargerInfo = ChargerRegistry.getInstance().getAt(selectedPage);
            // Null photo paths mean there is nothing to preview, so the player fades out instead.
            String[] paths = chargerInfo.getPhotoPaths();
            if (paths != null) {
                player.setPathList(paths);
                // If the player is already visible, the new frames play at once; otherwise
                // fadeInPlayer shows it and starts playback when the fade ends.
                if (player.getVisibility() == View.VISIBLE) {
                    player.play(1000 / 30);
                } else {
                    fadeInPlayer();
                }
            } else {
                fadeOutPlayer();
            }
        }
    };

    /**
     * When playback finishes, the player fades out, and the end of that fade navigates back.
     */
    private ImagePlayer.OnFinishListener playerListener = new ImagePlayer.OnFinishListener() {
        @Override
        public void onFinished() {
            fadeOutPlayer();
        }
    };

    private void fadeOutPlayer() {
        if (player == null) {
            return;
        }
        // When getState() returns 1 no fade starts. The same check during the fade cancels it, and
        // the end and cancel callbacks then restore full alpha instead of hiding the player.
        if (player.getState() == 1) {
            return;
        }
        // Goes from 255 to 0 over 250 ms after a 1 s delay, so the last frame stays up for a
        // second before fading.
        ValueAnimator fadeOut = ValueAnimator.ofFloat(0xFF, 0);
        fadeOut.setDuration(250);
        fadeOut.setStartDelay(1000);
        fadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (player == null)
                    return;
                if (isDestroyed)
                    return;

                if (player.getState() == 1) {
                    // cancel calls onAnimationCancel and then onAnimationEnd. Both see state 1 and
                    // set alpha back to 255.
                    fadeOut.cancel();
                    return;
                }
                float value = (float) animator.getAnimatedValue();
                player.setImageAlpha((int) value);
            }
        });
        fadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (isDestroyed)
                    return;
                if (player == null)
                    return;
                if (player.getState() == 1) {
                    player.setImageAlpha(0xFF);
                    return;
                }
                // Clears the frame, hides the player, restores the action bar alpha saved in
                // createView, and leaves the page through the host.
                player.setImageBitmap(null);
                player.setVisibility(View.GONE);
                ActionBar.getInstance().setAlpha((int)barAlpha);

                if (getHost() != null) {
                    getHost().navigateBack();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // Repeats the end-of-fade handling, so a cancel that does not come from the state
                // check still completes the teardown.
                if (isDestroyed)
                    return;
                if (player == null)
                    return;
                if (player.getState() == 1) {
                    player.setImageAlpha(0xFF);
                    return;
                }
                player.setImageBitmap(null);
                player.setVisibility(View.GONE);
                ActionBar.getInstance().setAlpha((int)barAlpha);

                if (getHost() != null) {
                    getHost().navigateBack();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        fadeOut.start();
    }

    private void fadeInPlayer() {
        if (player == null) {
            return;
        }
        // Goes from 0 to 255 over 250 ms. onAnimationStart first makes the player visible at alpha
        // 0, so it never flashes at full opacity.
        ValueAnimator fadeIn = ValueAnimator.ofFloat(0, 0xFF);
        fadeIn.setDuration(250);
        fadeIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (player == null)
                    return;
                if (isDestroyed)
                    return;
                float value = (float)animator.getAnimatedValue();
                player.setImageAlpha((int)value);
                // Keeps the action bar hidden during the fade-in. Only the end of a fade-out
                // restores the bar.
                ActionBar.getInstance().setAlpha(0);
            }
        });
        fadeIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (isDestroyed)
                    return;
                if (player == null)
                    return;
                player.setImageAlpha(0);
                player.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (isDestroyed)
                    return;
                if (player == null)
                    return;

                if (getHost() != null) {
                    // Lets the host refresh before playback begins.
                    getHost().refreshHost();
                }
                player.play(1000 / 30);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (isDestroyed)
                    return;
                if (player == null)
                    return;
                // Playback starts even if the fade-in is cut short, so the finish listener can
                // still fade the player out.
                player.play(1000 / 30);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        fadeIn.start();
    }
}
