/*
 * Guides a battery firmware update in two steps: a first page that asks for confirmation, then a
 * three-page instruction pager. While the view exists, the fragment listens for app session
 * preference changes; a home charger notification with state 12 moves the pager from its first
 * page to its second. Showing the second page reveals the go-charger button, and BlinkHandler
 * switches its background every second while it stays visible. onCreateView registers the
 * preference listener and onDestroyView removes it, with the listening flag keeping the two calls
 * paired.
 */
package com.galmetia.smartclient.setup;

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

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.BaseFragment;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.ViewPagerIndicator;
import com.galmetia.smartclient.helper.DialogHelper;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.galmetia.smartclient.model.AppSession;
import com.galmetia.smartclient.noti.HomeChargerNotification;

import java.lang.ref.WeakReference;

import logging.Logger;

public class FotaBattery extends BaseFragment {

    protected RelativeLayout pageOneLayout = null;
    protected FlatButton nextButton = null;
    protected RelativeLayout stepTwoLayout = null;
    protected FlatButton goChargerButton = null;
    protected ViewPager pager = null;
    protected ViewPagerIndicator pagerIndicator = null;
    protected FlatButton dismissButton = null;
    /**
     * Holds the fragment only weakly, so a queued blink message does not keep a destroyed fragment
     * alive.
     */
    protected BlinkHandler blinkHandler = null;

    /**
     * Makes sure the preference listener is registered at most once per created view and
     * unregistered only if it was registered.
     */
    private boolean listening = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        NavigationHelper.setupFragment(this);

        View v = inflater.inflate(R.layout.fota_battery_step1, container, false);

        // onCreateView can run again after onDestroyView, so the flag lets the listener register
        // again after each teardown.
        if (listening == false) {
            AppSession.getInstance().registerPreferenceListener(settingsListener);
            listening = true;
        }

        pageOneLayout = v.findViewById(R.id.fota_battey_page1);

        nextButton = (FlatButton) v.findViewById(R.id.btnnext);

        dismissButton = (FlatButton) v.findViewById(R.id.bt_fota_dismiss);

        // A new handler is made for each view; messages still queued on an older handler check
        // their weak reference before doing anything.
        blinkHandler = new BlinkHandler(this);

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only onConfirm switches to step two; cancelling leaves page one visible.
                DialogHelper.showConfirmDialog(hostActivity, new DialogHelper.DialogListener() {
                    @Override
                    public void onConfirm() {

                        pageOneLayout.setVisibility(View.GONE);
                        stepTwoLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCancel() {

                    }

                });

            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationHelper.close(hostActivity);
            }
        });

        // The confirm callback reads stepTwoLayout only when it runs, so assigning the field after
        // the click listener is attached still leaves it set by then.
        stepTwoLayout = v.findViewById(R.id.fota_battery_page_step2);
        goChargerButton = v.findViewById(R.id.fota_battery_update_info2_led_img);

        pager = v.findViewById(R.id.pager);
        InstructionPagerAdapter adapter = new InstructionPagerAdapter();

        pager.setAdapter(adapter);

        pagerIndicator = v.findViewById(R.id.indicator);
        pagerIndicator.setViewPager(pager);
        pagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
                Logger.debug("fota:onPageScrollStateChanged:" + arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                Logger.debug("fota:onPageScrolled:" + arg0 + "," + arg1 + "," + arg2);
            }

            @Override
            public void onPageSelected(int arg0) {
                Logger.debug("fota:onPageSelected:" + arg0);
                // Index 1 is the second of the three instruction pages, the only one that shows
                // the go-charger button.
                if (arg0 == 1) {
                    goChargerButton.setVisibility(View.VISIBLE);

                    // Starts the blink cycle one second after the page is selected; BlinkHandler
                    // keeps posting follow-up messages itself.
                    blinkHandler.removeMessages(BlinkHandler.BLINK_MSG);
                    blinkHandler.sendEmptyMessageDelayed(BlinkHandler.BLINK_MSG, 1000);
                } else {
                    goChargerButton.setVisibility(View.GONE);
                }
            }

        });

        pagerIndicator.setScene(1);

        // Every new view starts on page one with step two hidden, whatever the pager's state was
        // before.
        pageOneLayout.setVisibility(View.VISIBLE);
        stepTwoLayout.setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        // Unregistering here, and not in onDestroy, stops the listener from touching pager after
        // the view's widgets are gone.
        if (listening == true) {
            listening = false;

            AppSession.getInstance().unregisterPreferenceListener(settingsListener);
        }

        blinkHandler.removeMessages(BlinkHandler.BLINK_MSG);

        super.onDestroyView();
    }

    /**
     * Created as a field so registration and unregistration use the same listener object.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener settingsListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {

                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                                      String key) {

                    // Keys other than the home charger notification are ignored.
                    switch (key) {
                        case "AppSettings_HomeChargerNotification":
                            HomeChargerNotification n = HomeChargerNotification
                                    .fromJson(AppSession.getInstance().getHomeChargerNotificationJson());

                            // Only state 12 moves the pager; the notification JSON is parsed again
                            // on each change of this key.
                            if (n.Data.State == 12) {
                                try {

                                    int current = pager.getCurrentItem();
                                    Logger.debug("HomechargerNotify:FotaBattery: " + current);
                                    // Advances only from the first page to the second and never
                                    // skips ahead from later pages.
                                    if (current == 0) {
                                        pager.setCurrentItem(current + 1);
                                    }

                                } catch (Exception e) {
                                    break;
                                }
                            }

                            break;

                    }
                }
            };

    /**
     * Static, so it holds no implicit reference to the fragment; it reaches the fragment only
     * through batteryRef.
     */
    private static class BlinkHandler extends Handler {
        private WeakReference<FotaBattery> batteryRef = null;
        /**
         * Static and shared by every handler instance, so the blue or gray alternation carries on
         * across views instead of restarting.
         */
        public static int blinkCount = 0;

        public BlinkHandler(FotaBattery fotaBattery) {
            batteryRef = new WeakReference<>(fotaBattery);
        }

        public static final int BLINK_MSG = 1001;

        @Override
        public void handleMessage(Message msg) {

            FotaBattery fotaBattery = batteryRef.get();

            if (fotaBattery == null) {
                return; // no one interested anymore.
            }

            switch (msg.what) {
                case BLINK_MSG:
                    blinkCount++;

                    // The cycle ends by itself once the button is hidden, because no further
                    // message is posted; selecting the second page again restarts it.
                    if (fotaBattery.goChargerButton.getVisibility() == View.VISIBLE) {
                        // Traced example: the first message makes the count 1 and gray, the second
                        // makes 2 and blue, the third makes 3 and gray, one second apart.
                        if (blinkCount % 2 == 0) {
                            fotaBattery.goChargerButton.setBackgroundResource(R.drawable.fota_battery_gocharger_blink_blue);
                        } else {
                            fotaBattery.goChargerButton.setBackgroundResource(R.drawable.fota_battery_gocharger_blink_gray);
                        }

                        this.sendEmptyMessageDelayed(BLINK_MSG, 1000);
                    }

                    break;


            }
        }
    }

    /**
     * Builds every page from the same instruction layout and shows only the block that matches the
     * page position.
     */
    private class InstructionPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());

            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fota_battery_step2_instruction, container, false);

            RelativeLayout instruction1Layout = layout.findViewById(R.id.fota_battery_instruction1);
            RelativeLayout instruction2Layout = layout.findViewById(R.id.fota_battery_instruction2);
            RelativeLayout instruction3Layout = layout.findViewById(R.id.fota_battery_instruction3);

            switch (position) {

                case 0: {

                    // Page 0 shows only the first instruction block.
                    instruction1Layout.setVisibility(View.VISIBLE);
                    instruction2Layout.setVisibility(View.GONE);
                    instruction3Layout.setVisibility(View.GONE);

                    break;
                }

                case 1: {
                    instruction1Layout.setVisibility(View.GONE);
                    instruction2Layout.setVisibility(View.VISIBLE);
                    instruction3Layout.setVisibility(View.GONE);

                    break;
                }

                case 2: {
                    instruction1Layout.setVisibility(View.GONE);
                    instruction2Layout.setVisibility(View.GONE);
                    instruction3Layout.setVisibility(View.VISIBLE);

                    // Only the third page has a link button; it opens a support web page through
                    // ACTION_VIEW, which the system passes to an app that can handle the URL.
                    FlatButton linkButton = layout.findViewById(R.id.fota_battery_instruction3_link);

                    linkButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Intent linkIntent = new Intent(Intent.ACTION_VIEW);
                            linkIntent.setData(Uri.parse("http://www.scooter-vendor.example/support/"));
                            startActivity(linkIntent);
                        }
                    });

                    break;
                }
            }

            // The page view is added to the container and also returned as the page key, which
            // lets isViewFromObject compare by identity and destroyItem remove it by casting the
            // key back to a View.
            container.addView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
