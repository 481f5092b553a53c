/*
 * Shows a page telling the user an update is required, with text passed in through the "message"
 * argument and one button that opens the app store. newArguments builds the argument Bundle under
 * the same key that onCreateView reads. Callers should use it so the key stays in step.
 */
package com.galmetia.smartclient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmetia.smartclient.control.BaseFragment;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.helper.AnalyticsTracker;
import com.galmetia.smartclient.helper.DialogHelper;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.galmetia.smartclient.helper.NetworkUtils;
import com.galmetia.smartclient.helper.analystic.Analytics;
import com.galmetia.smartclient.helper.analystic.AnalyticsScreen;

public class ForceUpdatePage extends BaseFragment {
    private TextView messageView = null;
    private FlatButton actionButton = null;

    public static Bundle newArguments(String message) {
        Bundle args = new Bundle();
        args.putString("message", message);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Any open dialogs are closed first so none stays on top of this page.
        DialogHelper.dismissAll();
        NavigationHelper.onPageCreated(this);

        View view = inflater.inflate(R.layout.force_update, container, false);
        String message = null;
        // With no arguments set, message stays null and the text view is given null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            message = bundle.getString("message");
        }
        messageView = view.findViewById(R.id.message);
        messageView.setText(message);

        actionButton = view.findViewById(R.id.action);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkUtils.openAppStore(getActivity());
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is logged to both analytics helpers on every resume, not only when the view
        // is first created.
        AnalyticsTracker.trackScreen(getActivity(), "FORCE_UPDATE");
        Analytics.logScreen(AnalyticsScreen.FORCE_UPDATE);
    }
}
