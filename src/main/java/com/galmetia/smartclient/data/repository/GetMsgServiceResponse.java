/*
 * Carries the result of a service-message request as an ApiResponse holding a status, an optional
 * message, an optional error text resource id and a list of MsgServiceEntity. Callers choose one
 * of three factories, each of which sets the status and the fields that go with it.
 */
package com.galmetia.smartclient.data.repository;

import com.galmetia.common.ui.message.response.ApiResponse;
import com.galmetia.common.ui.message.response.ResponseStatus;
import com.galmetia.uilibgtc.message.MsgServiceEntity;

import java.util.List;

public class GetMsgServiceResponse extends ApiResponse<List<MsgServiceEntity>> {
    private final List<MsgServiceEntity> MsgServiceEntityList;

    /**
     * Package-private, so callers outside the package use the factories; the status is written to
     * the inherited field, the message and error id through setters.
     */
    GetMsgServiceResponse(ResponseStatus responseStatus, List<MsgServiceEntity> list, String message, Integer errorTextResId) {
        this.responseStatus = responseStatus;
        setResponseMessage(message);
        setResponseErrorTextResId(errorTextResId);
        MsgServiceEntityList = list;
    }

    public static GetMsgServiceResponse fail(String message) {
        // The failure case stores the message and a null list, so getResponseData yields null.
        return new GetMsgServiceResponse(ResponseStatus.FAIL, null, message, null);
    }

    public static GetMsgServiceResponse none() {
        // NONE carries no message, error id or list; all three stay null.
        return new GetMsgServiceResponse(ResponseStatus.NONE, null, null, null);
    }

    public static GetMsgServiceResponse success(List<MsgServiceEntity> list) {
        // Success stores an empty string as the message, not null, together with the list.
        return new GetMsgServiceResponse(ResponseStatus.SUCCESS, list, "", null);
    }

    @Override
    public List<MsgServiceEntity> getResponseData() {
        return MsgServiceEntityList;
    }
}
