/*
 * Shows a two-stage battery update guide: a first panel whose next button opens a confirmation
 * dialog, and a second panel with a three-page instruction pager that appears once the dialog is
 * accepted. While the view exists, the fragment listens for app preference changes. When the
 * stored home charger notification reports state 12 and the pager is on its first page, it moves
 * the pager to the second page. Selecting the second pager page shows an LED button whose
 * background BlinkHandler switches once a second. onDestroyView unregisters the listener and drops
 * any pending blink message.
 */
package com.galmetia.smartclient.setup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.noti.HomeChargerNotification;

import java.lang.ref.WeakReference;

import app.log.AppLog;

public class FotaBatteryPage extends HostedFragment {
    /**
     * Message code for the blink timer, used both to queue blink ticks and to cancel pending ones.
     */
    private static final int BLINK_HANDLER_ID = 1001;
    protected RelativeLayout page1Layout = null;
    protected com.galmetia.smartclient.control.FlatButton nextButton = null;
    protected RelativeLayout page2Layout = null;
    protected com.galmetia.smartclient.control.FlatButton ledButton = null;
    protected androidx.viewpager.widget.ViewPager pager = null;
    protected com.galmetia.smartclient.control.ViewPagerIndicator indicator = null;
    protected com.galmetia.smartclient.control.FlatButton dismissButton = null;
    protected FotaBatteryPage.BlinkHandler blinkHandler = null;

    /**
     * Ensures the preference listener is registered at most once per created view and unregistered
     * only if it was registered.
     */
    private boolean registered = false;

    /**
     * Reacts only to the home charger notification key; changes to every other preference key fall
     * through the switch untouched.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
            switch (s) {
                case "AppSettings_HomeChargerNotification":
                    // Parses the stored JSON again on each change to this key, so the state tested
                    // below is always the latest saved value.
                    HomeChargerNotification notification = HomeChargerNotification.fromJson(AppConfig.getInstance().getHomeChargerNotification());
                    if (12 == notification.Data.State) {
                        // Any exception while reading or moving the pager is swallowed, so the
                        // listener never throws back into the preference change dispatch.
                        try {
                            int currentItem = pager.getCurrentItem();
                            AppLog.debug("HomechargerNotify:FotaBattery: " + currentItem);
                            // Advances only from the first page, so 0 becomes 1; repeated
                            // notifications while on page 1 or 2 leave the pager alone.
                            if (currentItem == 0) {
                                pager.setCurrentItem(++currentItem);
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    break;
            }
        }
    };


    public static FotaBatteryPage newInstance() {
        FotaBatteryPage fragment = new FotaBatteryPage();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NaviUtils.setActivePage(this);
        com.galmetia.smartclient.control.ActionBar.getInstance().hide();

        View view = inflater.inflate(R.layout.fota_battery_step1, container, false);

        // The flag stays true until onDestroyView, so a repeated onCreateView before that does not
        // add the same listener twice.
        if (false == registered) {
            AppConfig.getInstance().regPrefListener(preferenceListener);
            registered = true;
        }

        page1Layout 	= (RelativeLayout) view.findViewById(R.id.fota_battey_page1);
        nextButton 	= (com.galmetia.smartclient.control.FlatButton) view.findViewById(R.id.btnnext);
        dismissButton 	= (com.galmetia.smartclient.control.FlatButton) view.findViewById(R.id.bt_fota_dismiss);

        // The handler holds only a weak reference to this fragment.
        blinkHandler   		    = new FotaBatteryPage.BlinkHandler(this);


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second panel is shown only on the dialog's positive button; the negative
                // button leaves the first panel in place.
                DialogHelper.showBookBatteryDialog(host, new DialogHelper.PosNegListener() {
                    @Override
                    public void onPosClicked() {
                        page1Layout.setVisibility(View.GONE);
                        page2Layout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNegClicked() {

                    }
                });
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviUtils.showMainPage(host);
            }
        });


        // page2Layout is assigned after the click listener is set, which works because the
        // listener reads the field only when clicked.
        page2Layout	= (RelativeLayout) view.findViewById(R.id.fota_battery_page_step2);
        ledButton	= (com.galmetia.smartclient.control.FlatButton) view.findViewById(R.id.fota_battery_update_info2_led_img);
        pager 		= (androidx.viewpager.widget.ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(new FotaBatteryPage.InstructionPagerAdapter());

        indicator	= (com.galmetia.smartclient.control.ViewPagerIndicator) view.findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                AppLog.debug("fota:onPageSelected:" + position);
                // Removing before sending keeps a single blink chain running even if page 1 is
                // selected again while ticks are queued. Leaving page 1 hides the button, and the
                // next tick then stops the chain.
                if ((1) == position) {
                    ledButton.setVisibility(View.VISIBLE);
                    blinkHandler.removeMessages(BLINK_HANDLER_ID);
                    blinkHandler.sendEmptyMessageDelayed(BLINK_HANDLER_ID, 1000);
                } else {
                    ledButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                AppLog.debug("fota:onPageScrolled:" + arg0 + "," + arg1 + "," + arg2);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                AppLog.debug("fota:onPageScrollStateChanged:" + arg0);
            }
        });
        indicator.setScene(1);

        // Each new view starts on the first panel, whatever panel was shown before.
        page1Layout.setVisibility(View.VISIBLE);
        page2Layout.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (true == registered) {
            registered = false;
            AppConfig.getInstance().unregPrefListener(preferenceListener);
        }

        // Drops any queued blink tick so none is handled after the view is torn down.
        blinkHandler.removeMessages(BLINK_HANDLER_ID);

        super.onDestroyView();
    }

    /**
     * Builds all three pages from one layout and shows only the instruction block that matches the
     * position, so positions 0, 1 and 2 show blocks 1, 2 and 3.
     */
    private class InstructionPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        public InstructionPagerAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater 	   = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup page			= (ViewGroup) inflater.inflate(R.layout.fota_battery_step2_instruction, container, false);
            RelativeLayout instruction1 	= (RelativeLayout) page.findViewById(R.id.fota_battery_instruction1);
            RelativeLayout instruction2 	= (RelativeLayout) page.findViewById(R.id.fota_battery_instruction2);
            RelativeLayout instruction3 	= (RelativeLayout) page.findViewById(R.id.fota_battery_instruction3);

            if ((0) == position) {
                instruction1.setVisibility(View.VISIBLE);
                instruction2.setVisibility(View.GONE);
                instruction3.setVisibility(View.GONE);
            } else if ((1) == position) {
                instruction1.setVisibility(View.GONE);
                instruction2.setVisibility(View.VISIBLE);
                instruction3.setVisibility(View.GONE);
            } else if ((2) == position) {
                instruction1.setVisibility(View.GONE);
                instruction2.setVisibility(View.GONE);
                instruction3.setVisibility(View.VISIBLE);
                // Only the third page wires its link button, which opens a web page in whatever
                // app handles ACTION_VIEW.
                FlatButton	   instruction3Link = (FlatButton) page.findViewById(R.id.fota_battery_instruction3_link);
                instruction3Link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://www.vendor.example/support/"));
                        startActivity(intent);
                    }
                });
            }
            // The page view itself is returned as the key object, which is why isViewFromObject
            // compares by identity and destroyItem removes that same view.
            container.addView(page,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return (arg0 == arg1);
        }
    }

    /**
     * Static nested class with a weak reference, so queued messages hold no strong reference to
     * the fragment.
     */
    private static class BlinkHandler extends Handler {
        /**
         * Static, so one counter is shared by every handler instance and never reset; its parity
         * picks the colour. From 0, the first tick gives 1 (gray) and the next gives 2 (blue).
         */
        public static int blinkCount = 0;
        private WeakReference<FotaBatteryPage> activityRef;

        public BlinkHandler(FotaBatteryPage activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            FotaBatteryPage activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (message.what) {
                case BLINK_HANDLER_ID:
                    blinkCount += 1;
                    // The tick reschedules itself only while the LED button is visible; once the
                    // button is hidden, no new tick is queued and blinking stops.
                    if (View.VISIBLE == activity.ledButton.getVisibility()) {
                        if (0 == (blinkCount % 2))
                            activity.ledButton.setBackgroundResource(R.drawable.fota_battery_gocharger_blink_blue);
                        else
                            activity.ledButton.setBackgroundResource(R.drawable.fota_battery_gocharger_blink_gray);

                        sendEmptyMessageDelayed(BLINK_HANDLER_ID, 1000);
                    }
                    break;
            }

        }
    }
}
