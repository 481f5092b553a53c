/*
 * Lets a thread wait synchronously for a message-service web API task. awaitResponse blocks on a
 * latch of count one that onFail or onSuccess releases after storing a GetMsgServiceResponse, so
 * the waiter sees the stored value. One instance covers one run, since the latch cannot be reset.
 */
package com.galmetia.smartclient.task;

import com.galmetia.smartclient.data.repository.GetMsgServiceResponse;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.GetMsgServiceOutData;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import app.log.AppLog;

public class GetMsgServiceCallback implements WebApiTask2.Callback {
    private static final String TAG = "p";
    private CountDownLatch latch;
    private GetMsgServiceResponse response;

    public GetMsgServiceCallback() {
        latch = new CountDownLatch(1);
        response = GetMsgServiceResponse.none();
    }

    /**
     * An interrupt ends the wait early and returns the response as it stands, which is the none()
     * placeholder if neither callback has run.
     */
    public GetMsgServiceResponse awaitResponse() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public void onFail(ErrorData errorData) {
        AppLog.errorTagged(TAG, "onFail");
        // set the response before releasing the waiting thread
        try {
            response = GetMsgServiceResponse.fail(errorData.getMessage());
        } finally {
            // Counting down in finally releases the waiter even when building the failure response
            // throws, for example on a null errorData.
            if (latch != null) latch.countDown();
        }
    }

    @Override
    public void onSuccess(Object dataObj) {
        AppLog.errorTagged(TAG, "onSuccess");
        GetMsgServiceOutData data = (GetMsgServiceOutData) dataObj;
        if (dataObj == null) {
            AppLog.errorTagged(TAG, "Success but data is null");
        }
        else {
            if (data.entities == null) {
                AppLog.debugTagged(TAG, "Messages list is null");
            }
        }
        // set the response before releasing the waiting thread
        try {
            // Missing data and missing entities are both reported as success with an empty list.
            // Otherwise the array is wrapped as a fixed-size list view.
            if (data == null || data.entities == null) {
                response = GetMsgServiceResponse.success(Collections.emptyList());
            } else {
                response = GetMsgServiceResponse.success(Arrays.asList(data.entities));
            }
        } finally {
            if (latch != null) latch.countDown();
        }
    }
}
