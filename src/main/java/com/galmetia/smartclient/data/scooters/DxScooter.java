/*
 * Singleton "dx" series whose tyre-pressure figures are constants in one shared TpmsInfo. It
 * returns that object for both default and enhancement lookups, so BaseScooter gets the same
 * values whichever it asks for.
 */
package com.galmetia.smartclient.data.scooters;

import com.galmetia.smartclient.data.scooters.tpms.TpmsInfo;

import range.SetupRange;

import logging.Logger;

public class DxScooter extends BaseScooter {
    private static DxScooter sInstance;

    /**
     * Inflating suggestions are front 32 and rear 36, warning suggestions front 24 and rear 26.
     * Both setup ranges span 20 to 40.
     */
    private TpmsInfo tpmsInfo = new TpmsInfo() {
        @Override
        public float getFrontInflatingSuggestionValue() {
            return 32;
        }

        @Override
        public float getRearInflatingSuggestionValue() {
            return 36;
        }

        @Override
        public float getFrontWarningSuggestionValue() {
            return 24;
        }

        @Override
        public float getRearWarningSuggestionValue() {
            return 26;
        }

        @Override
        public SetupRange getFrontSetupRange() {
            return new SetupRange(20, 40);
        }

        @Override
        public SetupRange getRearSetupRange() {
            return new SetupRange(20, 40);
        }
    };

    private DxScooter() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards. The private
     * constructor leaves this as the only way to obtain one.
     */
    static DxScooter getInstance() {
        if (sInstance == null) {
            Logger.d(TAG, "XxScooter");
            synchronized (DxScooter.class) {
                sInstance = new DxScooter();
            }
        }
        return sInstance;
    }

    @Override
    public String getSeriesName() {
        return "dx";
    }

    @Override
    protected TpmsInfo getDefaultTpmsInfo() {
        return tpmsInfo;
    }

    @Override
    protected TpmsInfo getEnhancementTpmsInfo() {
        return tpmsInfo;
    }
}
