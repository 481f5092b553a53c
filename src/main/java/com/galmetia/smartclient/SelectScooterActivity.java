/*
 * Hosts the scooter selection page in a frame and acts on its result. Confirming opens the main
 * screen with switchPage set to 24 and closes this activity, while cancelling only closes it. The
 * other lifecycle methods only log.
 */
package com.galmetia.smartclient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galmetia.smartclient.settings.SelectScooterPage;
import com.galmetia.smartclient.util.Utils;

import app.log.AppLog;

public class SelectScooterActivity extends FragmentActivity {

    private final static String TAG = "SelectScooterActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debugTagged(TAG, "onCreate() " + this);

        // Init ui
        setContentView(R.layout.activity_select_scooter);
        FragmentManager fm = getSupportFragmentManager();
        // Add Frag Once
        if (fm.findFragmentById(R.id.sel_scooter_frame) == null) {
            SelectScooterPage fragment = new SelectScooterPage();
            // The listener is attached only here, to a fragment created in this branch.
            fragment.setListener(new SelectScooterPage.SelectScooterListener() {
                @Override
                public void onConfirm() {
                    try {
                        Context context = getApplicationContext();
                        Intent intent = new Intent(context, MainActivity.class);
                        // NEW_TASK is required because the start uses the application context;
                        // SINGLE_TOP reuses a MainActivity that is already at the top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("switchPage", 24);
                        getApplicationContext().startActivity(intent);
                        // Finishing happens only after a successful start; if startActivity
                        // throws, the error is logged and this screen stays open.
                        SelectScooterActivity.this.finish();
                    } catch (Exception e) {
                        AppLog.error("SelectScooterActivity onNaviToHome()" + e + "," + Utils.getStackTrace(e));
                    }
                }

                @Override
                public void onCancel() {
                    SelectScooterActivity.this.finish();
                }
            });

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.sel_scooter_frame, fragment);
            ft.commit();
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.debugTagged(TAG, "onDestroy() " + this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.debugTagged(TAG, "onPause() " + this);
    }


    @Override
    protected void onStop() {
        super.onStop();
        AppLog.debugTagged(TAG, "onStop() " + this);
    }
}
