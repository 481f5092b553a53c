/*
 * Shows a full-screen message passed in at creation, with one button that opens the Play Store
 * through Utils.openPlayStore; pressing back finishes the hosting activity.
 */
package com.galmetia.smartclient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.analytics.AnalyticsEvent;
import com.galmetia.smartclient.analytics.AnalyticsLogger;

public class ForceUpdateFragment extends HostedFragment {

  private TextView messageView = null;

  private FlatButton actionButton = null;


  /**
   * The text is stored under the "message" argument key, which onCreateView reads back.
   */
  public static ForceUpdateFragment newInstance(String text) {
    ForceUpdateFragment f = new ForceUpdateFragment();

    Bundle args = new Bundle();
    args.putString("message", text);
    f.setArguments(args);

    return f;
  }

  @Override
  public boolean shouldSkipBack() {
    // Finishes the activity first and then returns whatever the base class decides.
    getActivity().finish();
    return super.shouldSkipBack();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Before the layout is inflated, open dialogs are closed, this page is marked active and the
    // action bar is hidden.
    DialogHelper.dismissAllDialogs();
    NaviUtils.setActivePage(this);
    ActionBar.getInstance().hide();
    View rootView = inflater.inflate(R.layout.force_update, container, false);

    Bundle args = getArguments();

    String message = null;
    // Without arguments the message stays null.
    if (args != null) {
      message = args.getString("message");
    }

    messageView = (TextView)rootView.findViewById(R.id.message);
    messageView.setText(message);

    actionButton = (FlatButton)rootView.findViewById(R.id.action);
    actionButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Utils.openPlayStore(getActivity());
          }
        });

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The tracking URL and the analytics landing event are both sent on every resume, not only the
    // first.
    TrackHelper.openTrackUrl(getActivity(), "FORCE_UPDATE");
    AnalyticsLogger.logPageLanding(AnalyticsEvent.FORCE_UPDATE);
  }

}
