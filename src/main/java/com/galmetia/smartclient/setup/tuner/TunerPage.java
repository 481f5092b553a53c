/*
 * Base class for tuner pages. Each page keeps the host given to its constructor and uses it for
 * vehicle settings and for sending commands. Subclasses supply the page id, build and release
 * their view, and react to show, hide, resume and refresh calls. canShow lets a page decline a
 * device id and shows the page by default.
 */
package com.galmetia.smartclient.setup.tuner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.galmetia.smartclient.control.ImagePlayer;
import com.galmetia.smartclient.model.ScooterSettings;
import com.galmetia.smartclient.setup.DashboardMask;
import com.galmetia.smartclient.setup.ScenePlayer;

abstract public class TunerPage {
    public static interface TunerPageHost {
        DashboardMask getDashboardMask();
        Activity getHostActivity();
        ScenePlayer getSetupFlow();
        /**
         * Pages in this package pass their page id as msgType, 0 as msgId and the new value as
         * param.
         */
        void sendCommand(int msgType, int msgId, Object param);
        void refreshHost();
        void navigateBack();
        ImagePlayer getImagePlayer();
        ScooterSettings getVehicleSettings();
    }

    private TunerPageHost host;
    public TunerPage(TunerPageHost _host) {
        host = _host;
    }

    public TunerPageHost getHost() {
        return host;
    }

    public boolean canShow(int deviceId) {
        return true;
    }
    public abstract void onShow();
    public abstract void onHide();

    public abstract int getPageId();

    public abstract View createView(ViewGroup _root);
    public abstract void releaseView();
    public abstract void onResume();

    public abstract void onRefresh();
}
