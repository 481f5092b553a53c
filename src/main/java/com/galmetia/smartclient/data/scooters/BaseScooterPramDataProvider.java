/*
 * Picks a per-model value of type T from the model type CustomizeMgr reports. getData tests the
 * types in a fixed order and calls the first matching provide method, so a manager matching
 * several types gets the earliest one. Subclasses implement one method per model plus a fallback.
 */
package com.galmetia.smartclient.data.scooters;

import com.galmetia.smartclient.customize.CustomizeMgr;

public abstract class BaseScooterPramDataProvider<T> {

    public T getData(CustomizeMgr mgr) {
        // A null manager and a manager of no listed type both end in provideUndefine, which must
        // therefore accept null.
        if (mgr == null) return provideUndefine(null);

        if (mgr.isTypeAx0()) {
            return provideAx(mgr);
        } else if (mgr.isTypeAx2()) {
            return provideAxVave(mgr);
        } else if (mgr.isTypeB()) {
            return provideBx(mgr);
        } else if (mgr.isTypeF()) {
            return provideFx(mgr);
        } else if (mgr.isTypePv()) { // checked before Px
            return providePVx(mgr);
        } else if (mgr.isTypeP()) {
            return providePx(mgr);
        } else if (mgr.isTypeJ()) {
            return provideJx(mgr);
        }
        return provideUndefine(mgr);
    }

    public abstract T provideUndefine(CustomizeMgr input);

    public abstract T provideAx(CustomizeMgr input);

    public abstract T provideAxVave(CustomizeMgr input);

    public abstract T provideJx(CustomizeMgr input);

    public abstract T provideBx(CustomizeMgr input);

    public abstract T provideFx(CustomizeMgr input);

    public abstract T providePx(CustomizeMgr input);

    public abstract T providePVx(CustomizeMgr input);
}
