/*
 * Gives fragment pages access to a ScooterConnection supplied by their hosting activity. The
 * activity is held through a weak reference, so the fragment never keeps it alive. The reference
 * is set in onActivityCreated and read by getPageManager. onDestroyView uses it again to drop the
 * intent's "switchPage" extra, and onResume shows or hides the footer view according to
 * footerVisible.
 */
package com.galmetia.smartclient.control;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.device.DeviceProvider;
import com.galmetia.smartclient.device.ScooterConnection;

import java.lang.ref.WeakReference;

import app.log.AppLog;

/**
 * Fragment whose hosting activity provides the scooter connection.
 */
public abstract class HostedFragment extends BaseFragment {

    private WeakReference<DeviceProvider> hostRef;
    protected boolean footerVisible = true;

    /**
     * Yields null before onActivityCreated, when the activity is not a DeviceProvider, or once the
     * activity has been collected, so callers must check the result.
     */
    protected final ScooterConnection getPageManager()
    {
        if (hostRef == null)
            return null;

        DeviceProvider target = hostRef.get();
        if (target != null)
            return target.getConnection();

        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        if (activity instanceof DeviceProvider)
        {
            hostRef = new WeakReference<>((DeviceProvider)activity);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if (hostRef != null)
        {
            // The cast holds because the reference is only ever filled from an Activity.
            Activity host = (Activity) hostRef.get();
            if (host != null && host.getIntent() != null)
                host.getIntent().removeExtra("switchPage");
        }
        else
            AppLog.debug("[ErrorsMapping] onDestroyView:(mControlHostRef is nul)");
    }

    @Override
    public void onResume() {
        super.onResume();

        View footer = host.findViewById(R.id.footer);
        if (footer != null)
        {
            if (footerVisible)
                footer.setVisibility(View.VISIBLE);
            else
                footer.setVisibility(View.GONE);
        }
    }

}
