/*
 * Lets objects expose a version code and supplies a comparator that puts entries lacking one
 * first, then orders the rest by isMoreThen.
 */
package com.galmetia.smartclient.device;

import com.galmetia.smartclient.data.firmwares.VersionCode;

import java.util.Comparator;

/**
 * 需要比較版本之物件必須支援此公開介面。
 */
public interface Versioned {
    VersionCode getVersionCode();

    class VersionCodeComparator implements Comparator<Versioned> {
        @Override
        public int compare(Versioned x, Versioned y) {
            VersionCode xVersion = x.getVersionCode();
            VersionCode yVersion = y.getVersionCode();

            // With both versions present, x goes first (-1) only when it is more than y; otherwise
            // the result falls through to 1.
            if (xVersion != null && yVersion != null) {
                if (xVersion.isMoreThen(yVersion))
                    return yVersion.isMoreThen(xVersion) ? 0 : -1;
            } else if (xVersion == null) {
                if (yVersion != null)
                    return -1;
                return 0;
            }
            return 1;
        }

        @Override
        public boolean equals(Object obj) {
            return false;
        }
    }
}
