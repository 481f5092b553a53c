/*
 * Picks the Scooter object that fits the current customization. getScooter builds a throwaway
 * factory and hands the shared CustomizeMgr instance to the inherited getData. The provide
 * overrides each return the Scooter for one variant, mostly through that class's getInstance.
 */
package com.galmetia.smartclient.data.scooters;

import com.galmetia.smartclient.customize.CustomizeMgr;

public class ScooterFactory extends BaseScooterPramDataProvider<Scooter> {
    /**
     * Private, so a factory exists only for the length of a getScooter call.
     */
    private ScooterFactory() {
        super();
    }
    
    public static Scooter getScooter() {
        return (new ScooterFactory()).getData(CustomizeMgr.getInstance());
    }

    @Override
    public Scooter provideAx(CustomizeMgr cMgr) {
        return AxScooter.getInstance();
    }

    @Override
    public Scooter provideAxVave(CustomizeMgr cMgr) {
        return AxVaveScooter.getInstance();
    }

    @Override
    public Scooter provideBx(CustomizeMgr cMgr) {
        // The Bx variant is the only one that branches, on isTypeBy, between the By and Bx
        // scooters.
        if (cMgr.isTypeBy()) {
            return ByScooter.getInstance();
        } else {
            return BxScooter.getInstance();
        }
    }

    @Override
    public Scooter provideFx(CustomizeMgr cMgr) {
        return FxScooter.getInstance();
    }

    @Override
    public Scooter provideJx(CustomizeMgr cMgr) {
        return JxScooter.getInstance();
    }

    @Override
    public Scooter providePVx(CustomizeMgr cMgr) {
        return PVxScooter.getInstance();
    }

    @Override
    public Scooter providePx(CustomizeMgr cMgr) {
        return PxScooter.getInstance();
    }

    @Override
    public Scooter provideUndefine(CustomizeMgr cMgr) {
        // Builds a new BaseScooter on each call, unlike the other cases, which return getInstance
        // results.
        return new BaseScooter();
    }
}
