/*
 * Tab control for the main page. It reports content key "MainPageControl" with index 0 and creates
 * a MainPage as its content fragment. On resume it shows the logo header only when the activity
 * exists, no battery jam is pending in MainActivity, and the launching intent carries no
 * switchPage request.
 */
package com.galmetia.smartclient.dashboard;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.MainPage;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.PageTabControl;

public class MainPageControl extends PageTabControl {

    public static MainPageControl newInstance(String title, int pageId) {
        MainPageControl muc = new MainPageControl();
        muc.setTitle(title);
        muc.setPageId(pageId);
        return muc;
    }

    /* ******************
     * Properties
     * ****************** */
    @Override
    public String getContentKey() {
        return "MainPageControl";
    }

    @Override
    public int getContentIndex() {
        // Index 0; MainMapControl uses 3.
        return 0;
    }


    @Override
    public Fragment createContentFragment() {
        return MainPage.newInstance();
    }

    /* ******************
     *  Events
     * ****************** */
    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        final Activity activity = getActivity();
        // Resuming without an activity leaves the header untouched.
        if (activity == null) {
            return;
        }
        // While MainActivity reports a pending battery jam, the header is left as it is.
        if (activity instanceof MainActivity && ((MainActivity) activity).isBatteryJamPending()) {
            return;
        }
        final Intent intent = activity.getIntent();
        // A null intent and a missing extra both read as -1. Any other switchPage value skips the
        // logo header.
        int switchPage = intent != null ? intent.getIntExtra("switchPage", -1) : -1;
        if (switchPage == -1 && ActionBar.getInstance() != null) {
            // Sets a logo-only header (no title text) on the shared action bar.
            ActionBar.getInstance()
                    .setTitleSceneNoTitle(
                            R.drawable.header_gogorologo,
                            0,
                            0,
                            true
                    );
        }
    }

}
