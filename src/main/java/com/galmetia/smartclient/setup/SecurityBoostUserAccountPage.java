/*
 * An account screen in the security boost setup that collects a user name and password.
 * onCreateView registers the page as active, hides the action bar, finds the two fields and two
 * buttons, and wires their clicks. Dismiss reopens the setup wizard. Next runs its checks in
 * order: non-empty name, non-empty password, network available, then a connected and unlocked
 * scooter. Only when all pass are the two strings handed to
 * NaviUtils.openSecurityBoostWithAccount.
 */
package com.galmetia.smartclient.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.FontEditText;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.Utils;

import app.log.AppLog;

public class SecurityBoostUserAccountPage extends HostedFragment {

    protected FontEditText userNameField;
    protected FontEditText passwordField;

    protected FlatButton dismissButton;
    protected FlatButton nextButton;

    public static SecurityBoostUserAccountPage newInstance() {
        SecurityBoostUserAccountPage fragment = new SecurityBoostUserAccountPage();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        NaviUtils.setActivePage(this);
        ActionBar.getInstance().hide();

        View rootView = inflater.inflate(R.layout.security_boost_user_account, container, false);
        userNameField = rootView.findViewById(R.id.user_name);
        passwordField = rootView.findViewById(R.id.user_password);
        nextButton = rootView.findViewById(R.id.button_next);
        dismissButton = rootView.findViewById(R.id.btn_dismiss);

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Dismiss goes back to the setup wizard, passing false.
                NaviUtils.openSetupWizard(host, false);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // An empty name or password only writes a log entry and stops; no dialog is shown
                // for these two cases.
                if (userNameField != null && userNameField.getText().length() <= 0) {
                    AppLog.error("Login UserName is empty");
                    return;
                }
                if (passwordField != null && passwordField.getText().length() <= 0) {
                    AppLog.error("Login Passwd is empty");
                    return;
                }

                // The network is checked before the scooter connection, so when both fail only one
                // dialog appears. Both failures use the same message string.
                if (!Utils.isNetworkAvailable(host)) {
                    AppLog.error("SecuBost SecurityBoostUserAccountPage:next() is fail");
                    DialogHelper.showSecurityBoostDialogById(host, R.string.security_boost_dlg_no_internet_or_bt_description, null);
                    return;
                }

                if (!ScooterServiceBinder.getInstance().isScooterUnlockedConnect()) {
                    AppLog.error("SecuBost SecurityBoostUserAccountPage:next() is fail");
                    DialogHelper.showSecurityBoostDialogById(host, R.string.security_boost_dlg_no_internet_or_bt_description, null);
                    return;
                }

                // The text is read only after every check has passed.
                String userName = userNameField.getText().toString();
                String passwd = passwordField.getText().toString();
                AppLog.debug("SecurityBoostUserAccountPage:onClick:");
                NaviUtils.openSecurityBoostWithAccount(host, userName, passwd);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
