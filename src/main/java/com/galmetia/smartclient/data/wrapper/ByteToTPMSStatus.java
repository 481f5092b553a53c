package com.galmetia.smartclient.data.wrapper;

import scooter.convert.BaseSummaryConverter;
import app.maintenance.TpmsStatus;

/**
 * Hands all decoding to TpmsStatus.parse; this class checks neither null nor length.
 */
public class ByteToTPMSStatus extends BaseSummaryConverter<byte[]> {

    @Override
    public TpmsStatus wrap(byte[] bytes) {
        return TpmsStatus.parse(bytes);
    }
}
