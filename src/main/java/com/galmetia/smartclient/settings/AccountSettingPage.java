/*
 * Settings page with a single row that opens the delete-account dialog, guarded by a one-second
 * debounce held in lastClickTime.
 */
package com.galmetia.smartclient.settings;

import android.os.SystemClock;
import android.view.View;

import com.galmetia.smartclient.R;

import java.util.ArrayList;
import java.util.List;

import accountdialog.ScooterStatus;

public class AccountSettingPage extends SettingsBasePage{
    /**
     * Starts at 0, so the first tap always passes the check, because elapsedRealtime is normally
     * well past 1000 ms.
     */
    private Long lastClickTime = 0L;

    @Override
    protected String getActionLabel() {
        return getString(R.string.account_setting_button);
    }

    @Override
    protected List<SettingItem> getItems() {
        List<SettingItem> items = new ArrayList<>();
        items.add(SettingItem.create(R.id.account_settings_delete
                , getString(R.string.account_setting_delete_account_button)
                , (v,i)->onDeleteClicked(v,i)));
        return items;
    }

    @Override
    protected String getDescription() {
        return getString(R.string.settings_account_settings_content_text);
    }

    private void onDeleteClicked(View view, SettingItem item){
        showDeleteDialog();

    }

    private void showDeleteDialog(){
        // ignore repeated taps within one second
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
            return;
        // Example: a tap at 5000 ms opens the dialog and stores 5000; a tap at 5600 gives 600,
        // which is under 1000 and is ignored.
        lastClickTime = SystemClock.elapsedRealtime();
        ScooterStatus.show(getChildFragmentManager());
    }
}
