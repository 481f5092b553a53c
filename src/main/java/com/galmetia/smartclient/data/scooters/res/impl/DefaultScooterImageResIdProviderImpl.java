/*
 * Chooses the set of default scooter image resource ids for the current variant. One immutable
 * DefaultScooterImageResId per variant is built when the provider is created, and each provide
 * override returns the matching set. Every call on one provider therefore shares the same objects.
 */
package com.galmetia.smartclient.data.scooters.res.impl;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.data.scooters.BaseScooterPramDataProvider;
import com.galmetia.smartclient.data.scooters.res.DefaultScooterImageResIdProvider;
import com.galmetia.smartclient.customize.CustomizeMgr;

import app.log.AppLog;

public class DefaultScooterImageResIdProviderImpl extends BaseScooterPramDataProvider<DefaultScooterImageResIdProvider> {
    private final String TAG = "DefScooterImgResIdPImpl";
    /**
     * Arguments follow the constructor order: alert image, front 45-degree image, side image.
     */
    private final DefaultScooterImageResId ax = new DefaultScooterImageResId(
            R.drawable.scooter_alert_ax,
            R.drawable.ax_front45_default,
            R.drawable.ax_side_default);
    private final DefaultScooterImageResId bx = new DefaultScooterImageResId(
            R.drawable.scooter_alert_bx,
            R.drawable.bx_front45_default,
            R.drawable.bx_side_default);
    private final DefaultScooterImageResId fx = new DefaultScooterImageResId(
            R.drawable.scooter_alert_fx,
            R.drawable.fx_front45_default,
            R.drawable.fx_side_default);
    private final DefaultScooterImageResId px = new DefaultScooterImageResId(
            R.drawable.scooter_alert_px,
            R.drawable.px_front45_default,
            R.drawable.px_side_default);
    private final DefaultScooterImageResId pvx = new DefaultScooterImageResId(
            R.drawable.scooter_alert_pvx,
            R.drawable.pvx_front45_default,
            R.drawable.pvx_side_default);
    private final DefaultScooterImageResId jx = new DefaultScooterImageResId(
            R.drawable.scooter_alert_jx,
            R.drawable.jx_front45_default,
            R.drawable.jx_side_default);
    /**
     * Every image is -1, which is not a drawable id from R, so the undefined case carries no real
     * image.
     */
    private final DefaultScooterImageResId undefine = new DefaultScooterImageResId(
            -1, -1, -1);


    @Override
    public DefaultScooterImageResIdProvider provideAx(CustomizeMgr cMgr) {
        return ax;
    }

    @Override
    public DefaultScooterImageResIdProvider provideAxVave(CustomizeMgr cMgr) {
        // AxVave reuses the Ax images and has no set of its own.
        return ax;
    }

    @Override
    public DefaultScooterImageResIdProvider provideBx(CustomizeMgr cMgr) {
        // Returns the Bx images without checking isTypeBy, so the By variant also gets them.
        return bx;
    }

    @Override
    public DefaultScooterImageResIdProvider provideFx(CustomizeMgr cMgr) {
        return fx;
    }

    @Override
    public DefaultScooterImageResIdProvider provideJx(CustomizeMgr cMgr) {
        return jx;
    }

    @Override
    public DefaultScooterImageResIdProvider providePVx(CustomizeMgr cMgr) {
        return pvx;
    }

    @Override
    public DefaultScooterImageResIdProvider providePx(CustomizeMgr cMgr) {
        return px;
    }

    @Override
    public DefaultScooterImageResIdProvider provideUndefine(CustomizeMgr cMgr) {
        // Logs at debug level each time the undefined case is chosen.
        AppLog.debugTagged(TAG, "provideUndefine");
        return undefine;
    }
}
