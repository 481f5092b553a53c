/*
 * Shows the scooter's supported tire sizes as swipeable cards and lets the rider pick one. The
 * list comes from a JSON string cached in AppConfig. onDataChanged stores a new list only when its
 * JSON differs and then rebuilds the cards; onShow and onRefresh rebuild them from the cache.
 * bindTires marks the card whose width, ratio and rim size match setting5's pending values. The
 * adapter's listener allows selection only with an unlocked Bluetooth connection or auto-upload
 * enabled, and on a click it writes the card's three numbers into setting5 and asks the host to
 * send the command.
 */
package com.galmetia.smartclient.setup.tuner;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.control.EdgeViewPager;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.model.ScooterSettings;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.GetScooterTireListOutData;
import com.galmetia.smartclient.webapi.model.ScooterTireData;
import app.log.AppLog;

public class TireTuner extends TunerPage {
    private ViewGroup root;
    private EdgeViewPager viewPager;
    private DashboardModeAdapter adapter;
    private GestureDetector gestureDetector;
    private Toast toast;
    /**
     * Connection flags recorded by canShow; they are used only in log output.
     */
    private int connection;

    public TireTuner(TunerPageHost host) {
        super(host);
    }

    @Override
    public boolean canShow(int connection) {
        // Every connection state is accepted; the flags are only stored for onRefresh's log.
        this.connection = connection;
        return true;
    }

    @Override
    public void onShow() {
        AppLog.warn("[TunerSoundPat] connection: " + connection);
        this.onRefresh();
    }

    @Override
    public void onHide() {

    }

    @Override
    public int getPageId() {
        return R.id.tire_size;
    }

    @Override
    public View createView(ViewGroup parent) {
        if (root == null) {
            final Context context = AppConfig.getInstance().getContext();

            // A single tap on the pager selects the centered card, unless that card is marked
            // unselectable.
            this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    final DashboardModeAdapter.PatternItem item = adapter.getItem(viewPager.getCurrentItem());
                    if (!item.selectable) return false;
                    adapter.selectItem(viewPager.getCurrentItem());
                    return false;
                }
            });
            // Inflated only on the first call; later calls return the cached root.
            root = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tuner_card_layout, parent, false);
            FlatButton title = root.findViewById(R.id.title);
            title.setText(R.string.setup_tire_size_title);
            ImageView icon = root.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.icon_indicator_m_tire);
            FlatButton description = root.findViewById(R.id.message);
            description.setText(R.string.setup_tire_size_description);
            viewPager = root.findViewById(R.id.view_pager);

            int screen_width = Utils.getScreenWidth(context);
            // Side padding centers one card and lets neighbours peek in: a 1080 px screen with an
            // 800 px card gives 140 px on each side.
            int width = (screen_width - context.getResources().getDimensionPixelSize(R.dimen.setup_tuner_card_width)) / 2;
            viewPager.setPadding(width, 0, width, 0);
            viewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    // Returning false leaves the touch to the pager, so swipes still page while
                    // the detector watches for taps.
                    return false;
                }
            });

            adapter = new DashboardModeAdapter();
            this.adapter.setItemListener(new DashboardModeAdapter.ModeItemListener() {
                @Override
                public boolean canSelect(int position) {
                    boolean bUnlockedConnected = ScooterServiceBinder.getInstance().isScooterUnlockedConnect();
                    boolean bEanbleAutoUpload = AppConfig.getInstance().isAutoUploadBt();

                    // Selection is refused only when both are false; either one alone allows it.
                    if (!bUnlockedConnected && !bEanbleAutoUpload) {
                        if (toast != null) {
                            toast.cancel();
                        }
                        toast = Toast.makeText(context, R.string.tuner_select_fail_no_bt, Toast.LENGTH_LONG);
                        toast.show();
                        return false;
                    } else {
                        AppLog.debug("canItemSelected: canItemSelected is true bUnlockedConnected=" + bUnlockedConnected + ", bEanbleAutoUpload=" + bEanbleAutoUpload);
                    }

                    return true;
                }

                @Override
                public void onItemClicked(int position) {
                    AppLog.debug("[TunerTireSize] onItemClicked:" + position);
                    DashboardModeAdapter.PatternItem mItemSelected = adapter.getItem(position);
                    // Cards marked unselectable are ignored even if a click reaches here.
                    if (!mItemSelected.selectable) {
                        AppLog.warn("[TunerTireSize] onItemClicked:" + position + "," + mItemSelected.selectable);
                        return;
                    }

                    ScooterSettings scooterSettings = getHost().getVehicleSettings();
                    if (scooterSettings == null) {
                        AppLog.error("[TunerTireSize] mItemSetting is null ");
                        return;
                    }

                    ScooterSettings.IntArraySetting arr = scooterSettings.getSetting5();
                    if (arr == null) {
                        AppLog.error("[TunerTireSize] arr is null ");
                        return;
                    }

                    // The item value is the ScooterTireData that bindTires passed to addItem.
                    ScooterTireData tire = (ScooterTireData) adapter.getItem(position).value;
                    arr.setPendingValues(new int[]{tire.Width, tire.Ratio, tire.RimSize});
                    // Sends with a null array; the choice is held only in setting5's pending
                    // values set above.
                    getHost().sendCommand(getPageId(), 0, null);
                }
            });

            viewPager.setAdapter(adapter);
        }
        return root;
    }

    @Override
    public void releaseView() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onRefresh() {
        // Bit 2 of the connection flags marks a Bluetooth connection.
        boolean bConnected = (connection & 2) != 0;

        // bConnected is only logged; the cards are rebuilt whatever the connection state.
        AppLog.debug("[TunerTireSize] onUpdate:" + bConnected + ", connection=" + connection + "(NONE=0, INTERNET=1, BT=2, BOTH=3), autoUpdate=" + AppConfig.getInstance().isAutoUploadBt());

        updateAdapter();
    }

    private void updateAdapter() {
        if (adapter == null) {
            AppLog.error("[TunerTireSize] updateAdapter() mAdapter is null");
            return;
        }

        GetScooterTireListOutData res;
        if (AppConfig.getInstance().getScooterTireList() != null) {
            String scooterTireList = AppConfig.getInstance().getScooterTireList();
            // A JSON string that fails to parse leaves the current cards and only logs an error.
            res = GetScooterTireListOutData.fromJson(scooterTireList);
            if (res != null) {
                bindTires(res.ScooterTireList);
            } else {
                AppLog.error("[TunerTireSize] updateAdapter GetScooterTireListOutData is null:" + scooterTireList);
            }
        } else {
            AppLog.error("[TunerTireSize] updateAdapter getScooterTireList is null");
        }
    }

    private void bindTires(ScooterTireData tireList[]) {
        if (tireList == null) {
            AppLog.error("[TunerTireSize] updateAdapter tireList is null");
            return;
        }

        if (adapter == null) {
            AppLog.error("[TunerTireSize] updateAdapter mAdapter is null");
            return;
        }

        ScooterSettings settings = getHost().getVehicleSettings();
        int selected[] = null;
        int cardIndex = 0;

        // Without host settings nothing is preselected, but the cards are still listed.
        if (settings != null && settings.getSetting5() != null) {
            selected = settings.getSetting5().getPendingValues();
        }

        for (int i = 0; i < tireList.length; i++) {
            // Clearing happens only on the first element, so an empty array leaves the old cards
            // in place.
            if (i == 0) adapter.clearItems();
            ScooterTireData tire = tireList[i];
            if (tire == null) {
                AppLog.error("ScooterTireData data is null" + i);
                // cardIndex is not advanced for null entries, so it stays equal to the adapter
                // position of the card just added.
                continue;
            }
            String subtitle = formatTireSize(tire.Width, tire.Ratio, tire.RimSize);
            adapter.addItem(subtitle, R.drawable.setup_card_bg, tire);

            // If several tires match, the last one wins; a pending array shorter than 3 selects
            // nothing.
            if (selected != null && selected.length >= 3 && selected[0] == tire.Width && selected[1] == tire.Ratio && selected[2] == tire.RimSize) {
                adapter.setSelectedIndex(cardIndex);
            }
            cardIndex++;
        }

        adapter.notifyDataSetChanged();
    }

    // Formats a tire size such as 74/82 R15
    protected String formatTireSize(int w, int r, int s) {
        return String.format("%d/%d R%d", w, r, s);
    }

    public void onDataChanged(GetScooterTireListOutData res) {
        AppLog.debug("TireSizeonDataChage+" + res);
        if (res == null) {
            AppLog.error("onDataChage is null res:" + res);
            return;
        }

        boolean bChanged = false;
        if (res != null) {
            String result = res.toJson();
            String cached = AppConfig.getInstance().getScooterTireList();
            // An identical list skips the rebuild. When the adapter does not exist yet, only the
            // cache is updated, and the cards are built on the next onRefresh.
            if (result != null && !result.equals(cached)) {
                AppConfig.getInstance().setScooterTireList(result);
                bChanged = true;
            }
        }

        if (bChanged == true) {
            if (adapter != null) {
                AppLog.debug("TireSizeonDataChage updateAdapter");
                this.updateAdapter();
            } else {
                AppLog.debug("TireSizeonDataChage mAdapter is null");
            }
        }
    }
}
