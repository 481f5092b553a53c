package com.galmetia.smartclient.data.scooters;

import com.galmetia.smartclient.data.scooters.tpms.TpmsInfo;

import range.SetupRange;

import logging.Logger;

public class PUxScooter extends BaseScooter {
    private static PUxScooter sInstance;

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

    private PUxScooter() {
    }

    static PUxScooter getInstance() {
        if (sInstance == null) {
            Logger.d(TAG, "XxScooter");
            synchronized (PUxScooter.class) {
                sInstance = new PUxScooter();
            }
        }
        return sInstance;
    }

    @Override
    public String getSeriesName() {
        return "pux";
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
