/*
 * Turns the asynchronous callback of a web API task into a blocking call. A thread calls
 * awaitResponse, which waits on a one-count latch until onFail or onSuccess stores a
 * GetMsgScooterResponse and counts the latch down. Each instance serves one task run. After the
 * first release, awaitResponse returns at once with whatever response was stored last.
 */
package com.galmetia.smartclient.task;

import com.galmetia.smartclient.data.repository.GetMsgScooterResponse;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.GetMsgScooterOutData;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import app.log.AppLog;

public class GetMsgScooterCallback implements WebApiTask2.Callback {

    private static final String TAG = "n";
    private CountDownLatch latch;
    private GetMsgScooterResponse response;

    public GetMsgScooterCallback() {
        latch = new CountDownLatch(1);
        response = GetMsgScooterResponse.none();
    }

    /**
     * If the waiting thread is interrupted, the stack trace is printed and the current response is
     * returned. That is the none() value when no callback has arrived yet.
     */
    public GetMsgScooterResponse awaitResponse() {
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
            response = GetMsgScooterResponse.fail(errorData.getMessage());
        } finally {
            if (latch != null) latch.countDown();
        }
    }

    @Override
    public void onSuccess(Object dataObj) {
        AppLog.errorTagged(TAG, "onSuccess");
        GetMsgScooterOutData data = (GetMsgScooterOutData) dataObj;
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
            // A null payload and a null entities array both give a success with an empty list
            // rather than a failure.
            if (dataObj == null || data.entities == null) {
                response = GetMsgScooterResponse.success(Collections.emptyList());
            } else {
                response = GetMsgScooterResponse.success(Arrays.asList(data.entities));
            }
        } finally {
            if (latch != null) latch.countDown();
        }
    }
}
